/*
 * Shows payment instructions from a bundled HTML asset in a WebView. Both the back key and the
 * on-screen back button finish this screen and start a new Home.
 */
package com.mobile.kseb;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentInstructions extends AppCompatActivity {

    Button backButton;
    WebView instructionsView;

    /**
     * Back finishes this screen and starts Home again instead of returning through the back stack,
     * the same as the on-screen button does.
     */
    @Override
    public void onBackPressed() {
       this.finish();
        Intent  fd = new Intent(this,Home.class);
        startActivity(fd);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_payment_instructions);

        backButton = (Button) findViewById(R.id.pi_back_btn);
        instructionsView = (WebView) findViewById(R.id.instructions);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                Intent in= new Intent(PaymentInstructions.this,Home.class);
                startActivity(in);
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing
        // links to an external browser.
        instructionsView.setWebViewClient(new WebViewClient());
        instructionsView.loadUrl("file:///android_asset/index.html");


    }


}
