/*
 * Click listener with an empty onClick, so taps have no effect.
 */
package com.dalvevan.volume.pro

import android.view.View

internal object ListaCancionesEmergenteAddListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
