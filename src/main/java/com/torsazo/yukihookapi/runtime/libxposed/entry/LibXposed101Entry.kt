package com.torsazo.yukihookapi.runtime.libxposed.entry

import com.torsazo.yukihookapi.runtime.libxposed.entry.base.LibXposedBaseEntry

/** Bridges libxposed API 101 callbacks into YukiHookAPI lifecycle entrypoints. */
abstract class LibXposed101Entry : LibXposedBaseEntry()
