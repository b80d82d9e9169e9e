/*
 * Same reset as BoosterFinishRunnable, but it reaches the activity through a BoosterButtonListener
 * instead of a timer.
 */
package com.dalvevan.volume.pro

class BoosterResetRunnable(private val listener: BoosterButtonListener) : Runnable {

    override fun run() {
        listener.activity.esta_animando_20 = false
        listener.activity.esta_animando_50 = false
        listener.activity.esta_animando_90 = false
        listener.activity.esta_animando_extra_mov = false
        // Called only after every flag is cleared.
        listener.activity.establece_nivel_display()
    }
}
