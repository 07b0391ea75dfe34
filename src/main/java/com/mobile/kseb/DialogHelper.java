/*
 * Builds and shows custom Android dialogs, with warnings drawn from dialog_alert_custom_layout and
 * success messages from dialog_information. Each public method creates a fresh Dialog, fills in
 * its title, icon and message views, wires up the single button and shows it, and nothing is kept
 * between calls. The button either just cancels the dialog or, in the ThenNavigate variants,
 * cancels it, starts the given Intent and finishes the caller's activities. Those variants cast
 * the context to Activity. The warning methods are static, while the success methods are instance
 * methods and need a DialogHelper object.
 */
package com.mobile.kseb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public final class DialogHelper {

    Integer defaultWidth = 400;
    Integer defaultHeight = 100;

    /**
     * Click handler for the navigating warning. It cancels first, then starts the target, then
     * calls finishAffinity, which closes the calling activity and the ones below it in the task
     * that share its affinity. If the context is not an Activity, the cast throws when the button
     * is pressed.
     */
    private static void dismissAndNavigate(Dialog dialog, Context context, Intent intent, View v) {
        dialog.cancel();
        context.startActivity(intent);
        ((Activity) context).finishAffinity();
    }

    /**
     * Click handler used by showWarningWithTitle, while showWarning uses closeDialog. Both only
     * cancel, and the View argument lets them be used as method references in the listener
     * lambdas.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Shows a warning with the fixed title "Warning" and a single OK button that only closes the
     * dialog. The message text is set to 16 sp, because setTextSize with one argument takes scaled
     * pixels.
     */
    public static void showWarning(Context context, String message) {
        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_custom_layout);
        LinearLayout customInfoTitleLayout = dialog.findViewById(R.id.customInfoTitleLayout);
        // The title bar background and the OK text share colorAccent, so the header and the button
        // match.
        customInfoTitleLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        ImageView customInfoIconImageView = dialog.findViewById(R.id.customInfoIconImageView);
        customInfoIconImageView.setImageResource(R.drawable.baseline_warning_white_24);
        TextView customInfoTitleTextView = dialog.findViewById(R.id.customInfoTitleTextView);
        customInfoTitleTextView.setText("Warning");
        TextView customInfoMessageTextView = dialog.findViewById(R.id.customInfoMessageTextView);
        customInfoMessageTextView.setText(message);
        final Button okButton = dialog.findViewById(R.id.customInfoPositiveButton);
        okButton.setText("OK");
        okButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        customInfoMessageTextView.setTextSize(16);
        okButton.setOnClickListener(v -> closeDialog(dialog, v));
        dialog.show();
    }

    /**
     * Same layout and texts as showWarning, but the message keeps the layout's default text size.
     * Pressing OK leaves the screen through dismissAndNavigate.
     */
    public static void showWarningThenNavigate(Context context, String message, Intent intent) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_custom_layout);
        LinearLayout customInfoTitleLayout = dialog.findViewById(R.id.customInfoTitleLayout);
        customInfoTitleLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        ImageView customInfoIconImageView = dialog.findViewById(R.id.customInfoIconImageView);
        customInfoIconImageView.setImageResource(R.drawable.baseline_warning_white_24);
        TextView customInfoTitleTextView = dialog.findViewById(R.id.customInfoTitleTextView);
        customInfoTitleTextView.setText("Warning");
        TextView customInfoMessageTextView = dialog.findViewById(R.id.customInfoMessageTextView);
        customInfoMessageTextView.setText(message);
        final Button okButton = dialog.findViewById(R.id.customInfoPositiveButton);
        okButton.setText("OK");
        okButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        okButton.setOnClickListener(v -> dismissAndNavigate(dialog, context, intent, v));
        dialog.show();

    }

    /**
     * Like showWarning, but with a caller-supplied title and the message at 18 sp.
     */
    public static void showWarningWithTitle(Context context, String title, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_custom_layout);
        LinearLayout customInfoTitleLayout = dialog.findViewById(R.id.customInfoTitleLayout);
        customInfoTitleLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        ImageView customInfoIconImageView = dialog.findViewById(R.id.customInfoIconImageView);
        customInfoIconImageView.setImageResource(R.drawable.baseline_warning_white_24);
        TextView customInfoTitleTextView = dialog.findViewById(R.id.customInfoTitleTextView);
        // TextUtils.isEmpty is true for both null and "", so either one gets the default title
        // "Warning".
        customInfoTitleTextView.setText(TextUtils.isEmpty(title) ? "Warning" : title);
        TextView customInfoMessageTextView = dialog.findViewById(R.id.customInfoMessageTextView);
        customInfoMessageTextView.setText(message);
        final Button okButton = dialog.findViewById(R.id.customInfoPositiveButton);
        okButton.setText("OK");
        okButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        customInfoMessageTextView.setTextSize(18);
        okButton.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private static void closeDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Success dialog with the fixed title "Success", whose close button only cancels it. The
     * dialog can also be dismissed with back, because setCancelable(true) is set.
     */
    public final void showSuccess(Context context, String message) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_information);
        dialog.setCancelable(true);

        // The window's current attributes are copied and changed to WRAP_CONTENT in both
        // directions, so the dialog is only as large as its content.
        WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        lParams.copyFrom(dialog.getWindow().getAttributes());
        lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText("Success");
        TextView text_dialog = dialog.findViewById(R.id.content);
        text_dialog.setText(message);

        AppCompatButton bt_close = dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
        // The copied parameters are applied after show(), once the window is displayed, so the
        // WRAP_CONTENT size replaces the one the window was given.
        dialog.getWindow().setAttributes(lParams);

    }
    /**
     * Same as showSuccess, except that closing the dialog also starts the given Intent and
     * finishes the caller's task affinity. Like dismissAndNavigate, this needs the context to be
     * an Activity.
     */
    public final void showSuccessThenNavigate(Context context, String message, Intent intent) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_information);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        lParams.copyFrom(dialog.getWindow().getAttributes());
        lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText("Success");
        TextView text_dialog = dialog.findViewById(R.id.content);
        text_dialog.setText(message);

        AppCompatButton bt_close = dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                context.startActivity(intent);
                ((Activity) context).finishAffinity();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lParams);

    }
}
