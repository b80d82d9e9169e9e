/*
 * Click listener whose onClick does nothing with the tapped view.
 */
package com.dalvevan.volume.pro

import android.view.View

internal object ListaCancionesEmergenteWriteListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
