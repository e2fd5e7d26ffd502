package com.torsazo.yukihookapi.extension.kavaref;

public final class R {
    private R() {
    }
}
