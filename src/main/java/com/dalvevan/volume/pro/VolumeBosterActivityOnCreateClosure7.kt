package com.dalvevan.volume.pro

import android.view.View

object VolumeBosterActivityOnCreateClosure7 : View.OnClickListener {

    override fun onClick(view: View?) {}
}
