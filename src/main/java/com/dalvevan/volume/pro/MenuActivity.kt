/*
 * Menu screen with two routes, ListaCancionesActivity and VolumeBosterActivity, each opened as the
 * only activity of a cleared task. On API 23 and up it requires notification policy (Do Not
 * Disturb) access. It sends the user to that settings page when it opens, and until access is
 * granted the volume button reopens that page instead of the booster. As in InformacionActivity,
 * the shared ENABLE_EXTERNAL_SETTINGS flag makes it skip all layout, then clear the flag and close
 * on pause.
 */
package com.dalvevan.volume.pro

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.revsdk.pub.ActivityRevSDK
import com.revsdk.pub.RevSDK
import com.revsdk.pub.settings.GlobalSettings

class MenuActivity : ActivityRevSDK() {

    /**
     * Lateinit and assigned only in the normal branch of onCreate, so reading it after the
     * external-settings branch throws.
     */
    lateinit var   prefe: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(!GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setContentView(R.layout.activity_menu)

            setBanner(R.id.hueco_banner)

            val notificationManager =
                this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            prefe = PreferenceManager.getDefaultSharedPreferences(this)
            // isNotificationPolicyAccessGranted exists only from API 23, so older devices skip the
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!notificationManager.isNotificationPolicyAccessGranted) {
                    // Opens the system page without waiting for a result, and this activity stays
                    // underneath.
                    val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    startActivity(intent)
                }
            }

            findViewById<ImageView>(R.id.speakers).setOnClickListener {
                val intent = Intent(this@MenuActivity, ListaCancionesActivity::class.java)
                // The target becomes the only activity in a new task, and finish closes the menu.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }

            findViewById<ImageView>(R.id.volumebooster).setOnClickListener {
                // The check runs again on each tap because access may have been granted in
                // settings while this screen stayed open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager.isNotificationPolicyAccessGranted) {
                        val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@MenuActivity, VolumeBosterActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    // Below API 23 there is no policy access to check, so the booster opens
                    // directly.
                    val intent = Intent(this@MenuActivity, VolumeBosterActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                }
            }
        }else{
            setTheme(R.style.AppTheme_Transparent)
        }
    }


    override fun onBackPressed() {
        // Normally RevSDK handles back with InformacionActivity as the target class; with the
        // external-settings flag set, the screen just closes.
        if (!GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            RevSDK.onBackActivity(this, InformacionActivity::class.java, null)
        } else {
            finish()
        }
    }


    override fun onPause() {
        super.onPause()
        // The flag is cleared before finish, so the next activity created builds its normal
        // layout.
        if(GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            GlobalSettings.ENABLE_EXTERNAL_SETTINGS = false
            finish()
        }
    }
}
