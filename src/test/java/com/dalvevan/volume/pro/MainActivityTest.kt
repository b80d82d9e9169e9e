/*
 * Checks the app's entry path with Robolectric: the manifest's launch intent, the start button and
 * the static counter that start sets.
 */
package com.dalvevan.volume.pro

import android.content.Intent
import android.widget.ImageView
import com.dalvevan.volume.pro.utils.StaticValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** The launcher entry opens the start screen; start opens the permissions screen as a fresh task. */
    @Test
    fun launcherOpensStartScreenAndStartLeadsOn() {
        val app = RuntimeEnvironment.getApplication()
        // Resolved from the package manager, so the assertion checks the manifest's launcher entry
        // rather than a class the test picks.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        activity.findViewById<ImageView>(R.id.start).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InformacionActivity::class.java.name, next.component!!.className)
        val fresh = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking with fresh lets other flags be present while requiring both NEW_TASK and
        // CLEAR_TASK.
        assertEquals(fresh, next.flags and fresh)
        assertTrue(activity.isFinishing)
        assertEquals(1, StaticValues.ADD_COUNTER)
    }
}
