/*
 * Entry point of the SDK: the host app calls init from Application.onCreate, and helpers that get
 * no context, such as CommonUtil.getAppName, read the application from here.
 */
package com.bridador.sdk.core;

import android.app.Application;

public class CoreSdk {
    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
