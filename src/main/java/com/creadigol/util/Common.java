package com.creadigol.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class Common {

    /**
     * Known route display names and, at the same index, their route codes. DataBaseHelper fills
     * both from the local search data.
     */
    public static ArrayList<String> namelist = new ArrayList<String>();
    public static ArrayList<String> codelist = new ArrayList<String>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An OK dialog; status picks the info icon (true) or the alert icon (false). */
    public static void showAlertDialog(Context context, String title, String message, boolean status, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setCancelable(cancelable)
                .setPositiveButton("OK", null)
                .show();
    }
}
