package com.mobile.kseb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the backend replacement for a test and points the app's URL setting at it. */
final class Backend {
    static BackendServer start() throws Exception {
        BackendServer server = new BackendServer();
        String url = server.start(0);
        System.setProperty("kseb.url", url);
        System.setProperty("kseb.wssfrom", url + "gateway/pay");
        System.setProperty("kseb.wssto", url + "gateway/return");
        return server;
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seed user in through the login screen; returns the intent that opens Home. */
    static Intent signIn() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.login_uname)).setText("consumer01");
        ((EditText) main.findViewById(R.id.login_pword)).setText("Secret@123");
        main.findViewById(R.id.login_login_btn).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The text that the list's row at the position shows in the view with the id. */
    @SuppressWarnings("unchecked")
    static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Opens the payment screen and plays the browser's part, which the WebView has none of here:
     * posts the screen's form to the gateway, then hands it the return URL. Returns the gateway's page.
     */
    static String payAtGateway(Intent pay, payment[] screen) throws Exception {
        screen[0] = Robolectric.buildActivity(payment.class, pay).setup().get();
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("kseb.wssfrom")).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(pay.getStringExtra("code").getBytes(StandardCharsets.UTF_8));
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(screen[0].webView).getWebViewClient().onPageStarted(screen[0].webView, System.getProperty("kseb.wssto"), null);
        return page;
    }

    /**
     * As on a device: storage permission granted, and one external storage holding the public
     * Downloads folder for the whole run (FileProvider keeps the root it first saw).
     */
    static void allowDownloads() throws IOException {
        Path storage = Files.createDirectories(Paths.get("target", "external-storage", Environment.DIRECTORY_DOWNLOADS)).getParent().toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Waits for a dialog showing a text in the view with the id (content: success, customInfoMessageTextView: warning); returns it and forgets the dialog. */
    static String dialogText(int id) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) instanceof TextView);
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
        ShadowDialog.reset();
        return text;
    }

    static final int[] OTP_BOXES = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the digits, one into each box. */
    static void typeDigits(Activity screen, String digits, int... boxes) {
        for (int i = 0; i < boxes.length; i++) {
            type(screen, boxes[i], digits.substring(i, i + 1));
        }
    }

    /** The OTP in the server's newest message, its first digit changed when a wrong one is wanted. */
    static String lastOtp(BackendServer server, boolean wrong) {
        String sms = server.outbox.get(server.outbox.size() - 1);
        String otp = sms.substring(sms.length() - 6);
        return wrong ? (char) ('0' + (otp.charAt(0) - '0' + 1) % 10) + otp.substring(1) : otp;
    }
}
