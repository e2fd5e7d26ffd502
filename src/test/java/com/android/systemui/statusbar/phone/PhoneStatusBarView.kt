// Fake of SystemUI's status bar view, for the status bar hook tests (the app is absent here).
package com.android.systemui.statusbar.phone

import android.content.Context
import android.widget.FrameLayout

class PhoneStatusBarView(context: Context) : FrameLayout(context) {
    override fun onFinishInflate() = super.onFinishInflate()
}
