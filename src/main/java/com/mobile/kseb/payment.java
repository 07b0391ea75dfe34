/*
 * Runs an in-app payment page in a WebView. onCreate posts the code extra to a start URL returned
 * by a native method, and PaymentWebClient watches page loads. When a page starts whose URL
 * matches a second native URL, the client closes the screen that launched the payment and reopens
 * QuickPay or PayBill, depending on the Tri extra. A progress dialog covers loading, and the back
 * key asks for confirmation while the WebView has history.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.util.EncodingUtils;

public class payment extends AppCompatActivity {
    /**
     * Both URLs come from the native library loaded in the static block below; each call asks for
     * them again, and nothing caches them.
     */
    public native String getWssFrom();

    public native String getWssTo();

    WebView webView;
    ProgressDialog progressDialog;
    String code;
    String tri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_payment);
        this.webView = (WebView) this.findViewById(R.id.paymentscreen);
        Bundle b = this.getIntent().getExtras();

        // Without extras, code and tri stay null.
        if (b != null) {
            this.code = b.getString("code");
            tri = b.getString("Tri");
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        // Because the dialog can't be cancelled, the user waits until a page finishes or an error
        // closes the activity.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading the payment gateway...");
        progressDialog.show();
        try {

            this.webView.setWebViewClient(new PaymentWebClient());
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // JavaScript is turned on before the first load. The code string, converted to bytes,
            // is sent as the POST body to the start URL.
            this.webView.postUrl(this.getWssFrom(), EncodingUtils.getBytes(this.code, "BASE64"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final class PaymentWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error closes the payment screen.
            payment.this.finish();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finished page, so the dialog closes once the first page is done.
            progressDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The match ignores case but needs the whole URL to be equal. A tri of "Q" takes the
            // QuickPay path, and any other value goes to PayBill.
            if (url.equalsIgnoreCase(getWssTo())) {
                Intent intent;
                if (tri.equalsIgnoreCase("Q")) {
                    // These static instance fields must point to live activities here, since
                    // finish is called on them directly.
                    Quickpay2.activeInstance.finish();

                    intent = new Intent(getApplicationContext(), QuickPay.class);
                } else {
                    PayBill.instance.finish();
                    intent = new Intent(getApplicationContext(), PayBill.class);

                }


                // If the target is already on the back stack, CLEAR_TOP removes the activities
                // above it, and then this activity closes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                payment.this.startActivity(intent);
                payment.this.finish();

            }

            super.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is only caught when the WebView can go back; on the first page, the default back
        // handling closes the activity without a prompt.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {

            AlertDialog.Builder pd = new AlertDialog.Builder(this);
            pd.setTitle("Caution");
            pd.setMessage("Do you want to close the payment session?");
            pd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    payment.this.finish();
                }
            });
            pd.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            // Returning true consumes the key while the dialog waits for an answer.
            pd.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static {
        // Runs when the class is initialised, before onCreate, so the native methods are bound
        // before their first use.
        System.loadLibrary("keys");
    }
}
