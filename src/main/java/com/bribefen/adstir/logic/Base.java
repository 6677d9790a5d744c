package com.bribefen.adstir.logic;

import android.content.Context;

/**
 * Base of the AdStir logic classes: the context they work in.
 */
public class Base {
    /**
     * Not set here; it stays null until a subclass assigns it.
     */
    protected Context context;
}
