package com.torsazo.yukihookapi.runtime.libxposed;

public final class R {
    private R() {
    }
}
