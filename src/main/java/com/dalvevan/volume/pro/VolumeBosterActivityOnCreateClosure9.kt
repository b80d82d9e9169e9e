package com.dalvevan.volume.pro

import android.view.View

object VolumeBosterActivityOnCreateClosure9 : View.OnClickListener {

    override fun onClick(view: View?) {}
}
