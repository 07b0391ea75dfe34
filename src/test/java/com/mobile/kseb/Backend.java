package com.mobile.kseb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        return signIn("consumer01", "Secret@123");
    }

    static Intent signIn(String user, String password) throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        type(main, R.id.login_uname, user);
        type(main, R.id.login_pword, password);
        tap(main.findViewById(R.id.login_login_btn));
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
     * posts the screen's form to the gateway, follows the gateway page's form on to the return URL
     * and hands that URL to the screen. Returns the return URL's page.
     */
    static String payAtGateway(Intent pay, payment[] screen) throws Exception {
        screen[0] = Robolectric.buildActivity(payment.class, pay).setup().get();
        Matcher form = Pattern.compile("name=\"txnId\" value=\"([^\"]*)\"").matcher(post(System.getProperty("kseb.wssfrom"), pay.getStringExtra("code")));
        assertTrue("the gateway's page has no form to the return URL", form.find());
        String page = post(System.getProperty("kseb.wssto"), "txnId=" + form.group(1));
        shadowOf(screen[0].webView).getWebViewClient().onPageStarted(screen[0].webView, System.getProperty("kseb.wssto"), null);
        return page;
    }

    /** Posts the form to the URL; returns the page. */
    static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
        type((EditText) screen.findViewById(id), text);
    }

    static void type(EditText box, String text) {
        assertTrue("typing into a box that is not shown", box.isShown());
        box.setText(text);
    }

    /** Waits until the OTP screen's Resend button may be used (it is held back a while), then taps it. */
    static void tapResend(Activity screen) throws InterruptedException {
        View resend = screen.findViewById(R.id.resend);
        await(resend::isEnabled);
        tap(resend);
    }

    /** Taps the up arrow that the screen's toolbar shows. */
    static void tapUp(Activity screen) {
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("the toolbar shows no up arrow");
    }

    /** Taps the screen's view that shows the text (a button without an id, a list's row). */
    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Taps the view within that shows the text, or is described by it (an icon). */
    static void tap(View within, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        within.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("nothing shows " + text, !found.isEmpty());
        tap(found.get(0));
    }

    /**
     * Taps the view as a finger does: touches its window at the view's centre, so the tap goes to
     * whatever takes touches there. Fails unless the view is shown and its centre is on the screen.
     */
    static void tap(View view) {
        drag(view, 0);
    }

    /**
     * Puts a finger on the view's centre and moves it up by the distance (pixels) before lifting
     * it, as a user scrolls what is below into view; a distance of 0 is a tap.
     */
    static void drag(View view, int distance) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("touching a view that is not shown", view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue("touching a view outside the screen", x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10 && distance != 0; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * step, MotionEvent.ACTION_MOVE, x, y - distance * step / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 250, MotionEvent.ACTION_UP, x, y - distance, 0));
        frames(window);
    }

    /**
     * Pulls the list down as a user does to refresh it. The layout's spinner only calls its
     * listener when its animation ends while being drawn, and nothing is drawn here, so the
     * listener is then called as that would.
     */
    static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) throws Exception {
        drag(swipe, -300);
        assertTrue("the pull did not start a refresh", swipe.isRefreshing());
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Lets the screen run its next frames: the main looper's time moves on by 16 ms a frame, and
     * each view settles its scroll as drawing the frame would (nothing is drawn here).
     */
    private static void frames(View view) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            settleScroll(view);
        }
    }

    private static void settleScroll(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            settleScroll(((ViewGroup) view).getChildAt(i));
        }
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
