package com.mobile.kseb.webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows a titled message: as a dialog over a running Activity, else (an application context has
 * no window for a dialog) as a toast.
 */
public class AlertHelper {

    public static void showAlert(Context context, String title, String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showError(Context context, String title, String message) {
        showAlert(context, title, message);
    }
}
