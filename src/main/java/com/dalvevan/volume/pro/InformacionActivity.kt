/*
 * Screen that asks for three runtime permissions (storage write, coarse location and fine
 * location) before the user can move on to MenuActivity. onCreate builds the layout and calls
 * checkPermissions, which puts a new Permissions holder in pers. onRequestPermissionsResult then
 * stores, through setBoolean, whether all three are granted, and the ok1 button reads that value
 * through getBoolean. When the shared ENABLE_EXTERNAL_SETTINGS flag is set, the screen shows no
 * layout, and onPause clears the flag and closes it.
 */
package com.dalvevan.volume.pro

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.dalvevan.volume.pro.utils.Permissions
import com.revsdk.pub.ActivityRevSDK
import com.revsdk.pub.RevSDK
import com.revsdk.pub.settings.GlobalSettings
import pub.devrel.easypermissions.EasyPermissions

class InformacionActivity : ActivityRevSDK() {

    /**
     * Null until checkPermissions first runs, and replaced by a new instance on every later call.
     */
    var pers: Permissions? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the shared flag set, no layout, banner or click handler is set up; only the
        // transparent theme is applied.
        if (!GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            // Must come before setContentView, because Android rejects window feature requests
            // once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setContentView(R.layout.activity_informacion)
            setBanner(R.id.hueco_banner)

            findViewById<ImageView>(R.id.ok1).setOnClickListener {
                val currentPers = pers
                if(currentPers!=null) {
                    checkPermissions()
                    // The result is read from the instance taken before checkPermissions() replaced it
                    if (currentPers.getBoolean()) {
                        val intent =
                            Intent(this@InformacionActivity, MenuActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
            // Runs the check as soon as the screen opens, so pers is set before the alerts below
            // and before any tap on ok1.
            checkPermissions()
            if(pers!=null) {
                pers!!.ifHuaweiAlert(this)
                pers!!.ifXiaomiAlert(this)
            }
        }else{
            setTheme(R.style.AppTheme_Transparent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(pers!=null) {

            // Re-checks all three permissions instead of reading grantResults, so granting only
            // one or two of them still stores false.
            val perms = arrayOf(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            )
            if (EasyPermissions.hasPermissions(this, *perms)) {
                pers!!.setBoolean(true)
            } else {
                pers!!.setBoolean(false)
            }
        }
        // Also hands the result to EasyPermissions, which dispatches it to this activity's
        // permission callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun checkPermissions() {

        val perms = arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
        )
        pers = Permissions(this, perms)
        if(pers!=null) {
            pers!!.hasAllPerms()
        }
    }


    override fun onBackPressed() {
        // The shared flag picks the back action: normally RevSDK handles it with MainActivity as
        // the target class, otherwise the screen just closes.
        if (!GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            RevSDK.onBackActivity(this, MainActivity::class.java, null)
        } else {
            finish()
        }
    }


    override fun onPause() {
        super.onPause()
        // The flag is cleared before finish, so the next activity's onCreate reads false and
        // builds its normal layout.
        if(GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            GlobalSettings.ENABLE_EXTERNAL_SETTINGS = false
            finish()
        }
    }
}
