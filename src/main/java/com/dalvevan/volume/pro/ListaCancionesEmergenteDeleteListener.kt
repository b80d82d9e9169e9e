/*
 * Click listener whose onClick ignores the view and does nothing.
 */
package com.dalvevan.volume.pro

import android.view.View

internal object ListaCancionesEmergenteDeleteListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
