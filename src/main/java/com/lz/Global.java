package com.lz;

import android.app.Activity;

public class Global {
    /** The running main Activity. */
    public static Activity main;
}
