/*
 * Click listener that swallows taps without any effect.
 */
package com.dalvevan.volume.pro

import android.view.View

object BoosterLoadingEmergenteListener : View.OnClickListener {

    override fun onClick(view: View?) {}
}
