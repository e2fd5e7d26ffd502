// Fake of SystemUI's status icon manager, for the status bar hook tests (the app is absent here).
package com.android.systemui.statusbar.phone

import android.view.ViewGroup

/** Takes the status icons group first, as the real constructor does; the rest is unused here. */
@Suppress("UNUSED_PARAMETER")
class DarkIconManager(group: ViewGroup, a: Any?, b: Any?, c: Any?, d: Any?, e: Any?, f: Any?)
