/*
 * Runnable that calls establece_nivel_display on the listener's activity, then clears
 * esta_animando_booster.
 */
package com.dalvevan.volume.pro

class ProgressDelayRunnable(private val listener: BoosterSliderListener) : Runnable {

    override fun run() {
        listener.activity.establece_nivel_display()
        listener.activity.esta_animando_booster = false
    }
}
