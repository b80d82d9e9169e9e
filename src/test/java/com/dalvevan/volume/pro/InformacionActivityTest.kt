/*
 * Robolectric tests for InformacionActivity and MenuActivity. They cover the permission request
 * and its result, the OK button, the maker warnings, back navigation, notification policy access
 * and the external settings mode. Each test reads what a screen started from the shadow's queue of
 * started intents.
 */
package com.dalvevan.volume.pro

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.widget.ImageView
import com.revsdk.pub.settings.GlobalSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/** Jobs 2 and 3: the permissions screen and the menu. */
@RunWith(RobolectricTestRunner::class)
class InformacionActivityTest {

    /**
     * The exact permissions, in order, that InformacionActivity must request; the first test
     * compares the requested list with this one.
     */
    private val perms = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    )
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * GlobalSettings.ENABLE_EXTERNAL_SETTINGS is static, so it is reset after every test to keep a
     * true value from reaching other tests.
     */
    @After
    fun reset() {
        GlobalSettings.ENABLE_EXTERNAL_SETTINGS = false
    }

    private fun grantAll() = shadowOf(app).grantPermissions(*perms)

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next one and gets
     * null once none is left; some calls exist only to drain earlier intents.
     */
    private fun started(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun asksForPermissionsThenOkOpensTheMenuOnceGranted() {
        val activity = Robolectric.buildActivity(InformacionActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(perms.toList(), request.requestedPermissions.toList())

        grantAll()
        val granted = IntArray(perms.size) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, perms, granted)
        activity.findViewById<ImageView>(R.id.ok1).performClick()

        assertEquals(MenuActivity::class.java.name, started(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun okStaysWhileDeniedAndOpensAtOnceWhenGrantedBefore() {
        val denied = Robolectric.buildActivity(InformacionActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(perms[0])
        val request = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(request.requestCode, perms,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // Drains every intent started so far, so the null check below sees only what the OK click
        // starts.
        while (started(denied) != null) { }
        denied.findViewById<ImageView>(R.id.ok1).performClick()
        assertNull(started(denied))
        assertFalse(denied.isFinishing)

        grantAll()
        // This screen is created after every permission was granted, so it needs no result
        // callback before OK opens the menu.
        val granted = Robolectric.buildActivity(InformacionActivity::class.java).setup().get()
        granted.findViewById<ImageView>(R.id.ok1).performClick()
        assertEquals(MenuActivity::class.java.name, started(granted).component!!.className)
    }

    @Test
    fun warnsOnlyOnHuaweiAndXiaomiDevices() {
        grantAll()
        // "HUAWEI" in capitals must still warn, so the maker check cannot be case sensitive;
        // "Google" must not warn.
        for ((maker, warned) in listOf("HUAWEI" to true, "Xiaomi" to true, "Google" to false)) {
            // Clears the last shown dialog so that one maker's warning is not counted for the
            // next.
            ShadowAlertDialog.reset()
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
            Robolectric.buildActivity(InformacionActivity::class.java).setup()
            assertEquals(maker, warned, ShadowAlertDialog.getLatestAlertDialog() != null)
        }
    }

    @Test
    fun backGoesOneScreenUp() {
        grantAll()
        val info = Robolectric.buildActivity(InformacionActivity::class.java).setup().get()
        info.onBackPressed()
        assertEquals(MainActivity::class.java.name, started(info).component!!.className)
        assertTrue(info.isFinishing)

        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // Drains whatever the menu starts on creation, so the next read is the intent sent by
        // back.
        started(menu)
        menu.onBackPressed()
        assertEquals(InformacionActivity::class.java.name, started(menu).component!!.className)
    }

    @Test
    fun menuSendsToAccessSettingsUntilAccessIsGranted() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).setNotificationPolicyAccessGranted(false)
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // Without notification policy access, the menu sends the user to the access settings as
        // soon as it is created, and the volumebooster button does so again instead of opening the
        // booster.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started(menu).action)
        menu.findViewById<ImageView>(R.id.volumebooster).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started(menu).action)
        assertFalse(menu.isFinishing)

        shadowOf(nm).setNotificationPolicyAccessGranted(true)
        menu.findViewById<ImageView>(R.id.volumebooster).performClick()
        assertEquals(VolumeBosterActivity::class.java.name, started(menu).component!!.className)

        val again = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // Access is still granted from above, so a fresh menu starts nothing on creation.
        assertNull(started(again))
        again.findViewById<ImageView>(R.id.speakers).performClick()
        assertEquals(ListaCancionesActivity::class.java.name, started(again).component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun externalSettingsBuildNoLayoutAndCloseOnPause() {
        for (screen in listOf(InformacionActivity::class.java, MenuActivity::class.java)) {
            // Set inside the loop because pausing the previous screen cleared it.
            GlobalSettings.ENABLE_EXTERNAL_SETTINGS = true
            val controller = Robolectric.buildActivity(screen).create().start().resume()
            // hueco_banner is absent, since the screen builds no layout in this mode.
            assertNull(controller.get().findViewById(R.id.hueco_banner))
            controller.pause()
            assertFalse(GlobalSettings.ENABLE_EXTERNAL_SETTINGS)
            assertTrue(controller.get().isFinishing)
        }
    }
}
