/*
 * Start screen that shows the main layout with a banner. Its start button opens
 * InformacionActivity as the only screen in a fresh task and then closes this one.
 */
package com.dalvevan.volume.pro

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.dalvevan.volume.pro.utils.StaticValues
import com.revsdk.pub.MainRevSDK

class MainActivity : MainRevSDK() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)
        setBanner(R.id.hueco_banner)
        findViewById<ImageView>(R.id.start).setOnClickListener{
            // Set to 1 on every tap, before this screen is left.
            StaticValues.ADD_COUNTER = 1
            val intent = Intent(this@MainActivity, InformacionActivity::class.java)
            // NEW_TASK together with CLEAR_TASK drops every activity already in the task, and
            // finish closes this one as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

}
