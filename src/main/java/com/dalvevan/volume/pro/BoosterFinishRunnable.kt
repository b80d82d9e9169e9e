/*
 * Runnable that clears four flags on the timer's activity.
 */
package com.dalvevan.volume.pro

class BoosterFinishRunnable(private val timer: BoosterCountDownTimer) : Runnable {

    override fun run() {
        timer.activity.esta_animando_20 = false
        timer.activity.esta_animando_50 = false
        timer.activity.esta_animando_90 = false
        timer.activity.esta_animando_extra_mov = false
        // Called last, so it sees all four flags already false.
        timer.activity.establece_nivel_display()
    }
}
