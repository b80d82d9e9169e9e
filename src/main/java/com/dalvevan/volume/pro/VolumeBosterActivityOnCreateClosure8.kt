package com.dalvevan.volume.pro

import android.view.View

object VolumeBosterActivityOnCreateClosure8 : View.OnClickListener {

    override fun onClick(view: View?) {}
}
