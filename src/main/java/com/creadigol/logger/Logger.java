/*
 * Sends error messages to the Android log under one fixed tag.
 */
package com.creadigol.logger;

import android.util.Log;

public class Logger {

    public static void errorLog(String message) {
        Log.e("BusService", message);
    }
}
