package com.mobile.kseb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is this app's host here. Starts the backend replacement on loopback,
 * launches the manifest's launcher activity and prints what its screen shows. Not part of the
 * default test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = Backend.start();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println("Screen: " + main.getClass().getSimpleName() + " - " + main.getTitle()
                + " (backend at " + System.getProperty("kseb.url") + ")");
        print(main.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  field:    " + ((EditText) view).getHint());
        } else if (view instanceof CheckBox) {
            System.out.println("  checkbox: " + ((CheckBox) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  button:   " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text:     " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
