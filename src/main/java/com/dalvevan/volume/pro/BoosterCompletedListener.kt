/*
 * Click listener whose onClick ignores the tap and does nothing.
 */
package com.dalvevan.volume.pro

import android.view.View

object BoosterCompletedListener : View.OnClickListener {

    override fun onClick(view: View?) {}
}
