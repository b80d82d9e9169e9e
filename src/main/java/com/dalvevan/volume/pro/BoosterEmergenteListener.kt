/*
 * Click listener with an empty onClick, so taps change nothing.
 */
package com.dalvevan.volume.pro

import android.view.View

object BoosterEmergenteListener : View.OnClickListener {

    override fun onClick(view: View?) {}
}
