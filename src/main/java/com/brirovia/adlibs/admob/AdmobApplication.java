/*
 * Empty Application subclass that adds nothing to the platform's default Application behaviour.
 */
package com.brirovia.adlibs.admob;

import android.app.Application;

public class AdmobApplication extends Application{

}
