/*
 * Second step of the forgot-password flow, where the user enters a six-digit OTP to confirm a new
 * password. The screen receives userId, otpId and password as intent extras and spreads the OTP
 * over six single-digit fields. Text watchers move focus forward after typing and back after
 * deleting. verifyOTP and reSendOTP each set the static pendingRequest and start a
 * WebServiceFetchCmob task with this activity as its callback. onResponse parses the JSON reply
 * and branches on wsErrorFlag and pendingRequest. The resend button is locked for 5 seconds when
 * the screen opens and again after each successful resend.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.mobile.kseb.webservice.SessionManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives the server replies through ResponseCallback.onResponse.
 */
public class forgetPasswordActivate extends AppCompatActivity implements ResponseCallback {

    /**
     * The six OTP boxes, in order. Their watchers read each other's fields, so all six must be
     * found before any text changes.
     */
    TextInputEditText otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;
    TextView message;
    Button reSend;
    SessionManager webService;
    /**
     * Progress dialog shown during a request. It is null until reSendOTP or verifyOTP first runs,
     * and onResponse dismisses it.
     */
    ProgressDialog dialog;
    String password = "";
    /**
     * otpId is the server's uniqueId for the current OTP. It is sent with both verify and resend,
     * and is replaced when a forgotPassword reply brings a new one.
     */
    String user = "", otpId = "";

    /**
     * Labels for the two states of the step progress bar.
     */
    String mStepsNames[] = new String[]{"Password", "Activation"};

    String otpReceived = "";

    String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_activate);

        // SessionManager is a shared instance, initialised with the application context rather
        // than the activity.
        webService = SessionManager.getInstance();
        webService.init(getApplicationContext());

        reSend = findViewById(R.id.resend);
        reSend.setEnabled(false);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            userId = extras.getString("userId");
            otpId = extras.getString("otpId");
            password = extras.getString("password");
        }


        StateProgressBar stateProgressBar = (StateProgressBar) findViewById(R.id.your_state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(mStepsNames);

        reSend.setEnabled(false);
        // The Timer runs its task once, 5000 ms later, on its own thread. cancel() ends that
        // thread, and runOnUiThread is needed because the button may only be changed on the UI
        // thread.
        Timer buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                buttonTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reSend.setEnabled(true);
                    }
                });
            }
        }, 5000);

        otpDigit1 = findViewById(R.id.otp1);
        otpDigit2 = findViewById(R.id.otp2);
        otpDigit3 = findViewById(R.id.otp3);
        otpDigit4 = findViewById(R.id.otp4);
        otpDigit5 = findViewById(R.id.otp5);
        otpDigit6 = findViewById(R.id.otp6);
        message = findViewById(R.id.txtMsg);

        message.setText("OTP has been sent to your mobile.Please enter it below");

        otpDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Focus moves forward both here and in afterTextChanged once the field is
                // non-empty. The first field has no earlier box, so its watcher only moves
                // forward.
                if (s.length() > 0) {
                    otpDigit2.setFocusable(true);
                    otpDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit2.setFocusable(true);
                    otpDigit2.requestFocus();
                }
            }
        });
        otpDigit2.addTextChangedListener(new TextWatcher() {
            // prevL holds the field length before the current edit, so afterTextChanged can tell a
            // deletion from an insertion.
            private int prevL = 0;
            private boolean isBack = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    otpDigit3.setFocusable(true);
                    otpDigit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit3.setFocusable(true);
                    otpDigit3.requestFocus();
                }
                // A drop in length is treated as a deletion and sends focus one box back. For
                // example, prevL 1 with a new length of 0 moves focus to otpDigit1, while typing
                // (0 to 1) moves it forward to otpDigit3.
                isBack = prevL > s.length();
                if (isBack) {
                    otpDigit1.setFocusable(true);
                    otpDigit1.requestFocus();
                }
            }
        });
        otpDigit3.addTextChangedListener(new TextWatcher() {
            private int prevL = 0;
            private boolean isBack = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = s.length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    otpDigit4.setFocusable(true);
                    otpDigit4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit4.setFocusable(true);
                    otpDigit4.requestFocus();
                }
                isBack = prevL > s.length();
                if (isBack) {
                    otpDigit2.setFocusable(true);
                    otpDigit2.requestFocus();
                }
            }
        });
        otpDigit4.addTextChangedListener(new TextWatcher() {
            private int prevL = 0;
            private boolean isBack = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    otpDigit5.setFocusable(true);
                    otpDigit5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit5.setFocusable(true);
                    otpDigit5.requestFocus();
                }
                isBack = prevL > s.length();
                if (isBack) {
                    otpDigit3.setFocusable(true);
                    otpDigit3.requestFocus();
                }

            }
        });
        otpDigit5.addTextChangedListener(new TextWatcher() {
            private int prevL = 0;
            private boolean isBack = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    otpDigit6.setFocusable(true);
                    otpDigit6.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit6.setFocusable(true);
                    otpDigit6.requestFocus();
                }
                isBack = prevL > s.length();
                if (isBack) {
                    otpDigit4.setFocusable(true);
                    otpDigit4.requestFocus();
                }

            }
        });
        // The last box has nowhere to move forward to, so its watcher only moves back on a
        // deletion.
        otpDigit6.addTextChangedListener(new TextWatcher() {
            private int prevL = 0;
            private boolean isBack = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isBack = prevL > s.length();
                if (isBack) {
                    otpDigit5.setFocusable(true);
                    otpDigit5.requestFocus();
                }

            }
        });

    }


    /**
     * Every reply is parsed as JSON, and both wsErrorFlag and wsDisplayMessage must be present, or
     * the catch shows a connection error. A flag of "0" means success, and the branch that runs is
     * chosen by pendingRequest, not by the reply itself.
     */
    @Override
    public final void onResponse(String responseJSON) {
        try {
            final JSONObject jsonObject = new JSONObject(responseJSON);

            String errorStatus = (jsonObject.getString("wsErrorFlag"));
            String errorMsg = (jsonObject.getString("wsDisplayMessage"));
            if (errorStatus.equalsIgnoreCase("0")) {

                if (pendingRequest.equals("verifyForgotPassOTP")) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // showSuccessThenNavigate is an instance method, hence new DialogHelper(). Its
                    // close button opens Main and finishes this activity's task affinity.
                    new DialogHelper().showSuccessThenNavigate(this, errorMsg, new Intent(forgetPasswordActivate.this, Main.class));

                } else if (pendingRequest.equals("resendOtp")) {

                    Snackbar snackbar = Snackbar.make(
                            findViewById(android.R.id.content),
                            "OTP Successfully Resend",
                            Snackbar.LENGTH_SHORT
                    );
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.important));
                    snackbar.show();

                    // Clearing the fields runs their watchers, and each one that empties moves
                    // focus back a box. The requestFocus on otpDigit1 that follows puts focus back
                    // at the start after those moves.
                    otpDigit1.setText("");
                    otpDigit2.setText("");
                    otpDigit3.setText("");
                    otpDigit4.setText("");
                    otpDigit5.setText("");
                    otpDigit6.setText("");
                    otpDigit1.setFocusable(true);
                    otpDigit1.requestFocus();
                    // After a successful resend the button is locked again for 5 seconds, using
                    // the same one-shot Timer pattern as onCreate.
                    reSend.setEnabled(false);
                    Timer buttonTimer = new Timer();
                    buttonTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            buttonTimer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reSend.setEnabled(true);
                                }
                            });
                        }
                    }, 5000);

                } else if (pendingRequest.equals("forgotPassword")) {

                    // resultData is turned into a string and parsed again, so this works whether
                    // the server sends it as a nested object or as a JSON string.
                    JSONObject obj = new JSONObject(jsonObject.get("resultData").toString());
                    if (obj.getString("uniqueId") == null) {
                        DialogHelper.showWarning(this, "OTP Sending Failed");
                    } else {
                        // The new uniqueId replaces otpId, so the next verify or resend refers to
                        // the freshly sent OTP.
                        otpId = obj.getString("uniqueId");
                        Log.d("otpId", "processFinish: " + otpId);
                        Toast.makeText(getApplicationContext(), "OTP Successfully Resend", Toast.LENGTH_SHORT).show();
                        otpDigit1.setText("");
                        otpDigit2.setText("");
                        otpDigit3.setText("");
                        otpDigit4.setText("");
                        otpDigit5.setText("");
                        otpDigit6.setText("");
                        otpDigit1.setFocusable(true);
                        otpDigit1.requestFocus();
                        reSend.setEnabled(false);
                        Timer buttonTimer = new Timer();
                        buttonTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                buttonTimer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reSend.setEnabled(true);
                                    }
                                });
                            }
                        }, 5000);
                    }
                }
            } else {

                // Flag "75" opens Main directly, without a dialog, and this activity is not
                // finished.
                if (errorStatus.equalsIgnoreCase("75")) {
                    Intent intent = new Intent(getApplicationContext(), Main.class);
                    startActivity(intent);
                } else if ((errorStatus.equalsIgnoreCase("8001")) || (errorStatus.equalsIgnoreCase("8111"))) {
                    DialogHelper.showWarningThenNavigate(this, errorMsg, new Intent(forgetPasswordActivate.this, Main.class));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if ((errorStatus.equalsIgnoreCase("8007"))) {
                    DialogHelper.showWarningThenNavigate(this, "Service is temporarily down", new Intent(forgetPasswordActivate.this, Main.class));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    // Any other non-zero flag shows the server's message, and the user stays on
                    // this screen.
                    DialogHelper.showWarning(this, errorMsg);
                }
            }
        } catch (Exception e) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            DialogHelper.showWarning(this, "Connection Error: Can not Connect to Server");
        }

        // Runs after every branch and after the catch, so the progress dialog is closed whichever
        // path was taken.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Static, so it is shared by every instance of this activity and keeps its value while the
     * process lives. It reads "forgotPassword" until reSendOTP or verifyOTP sets it, and
     * onResponse reads it to interpret the reply.
     */
    private static String pendingRequest = "forgotPassword";

    public void reSendOTP(View view) {

        try {
            // The progress dialog cannot be cancelled, so it blocks input until onResponse
            // dismisses it.
            dialog = new ProgressDialog(this);
            dialog.setTitle("Please Wait...");
            dialog.setCancelable(false);
            dialog.setMessage("Resending OTP...");
            dialog.show();


            // The "auth" and "url" values are stored in the shared SessionManager before the
            // request starts.
            webService.put("auth", "0");
            webService.put("url", "auth/");
            // pendingRequest is set before execute, so the reply is labelled resendOtp when it
            // reaches onResponse.
            pendingRequest = "resendOtp";

            final JSONObject postDataParams = new JSONObject();
            postDataParams.put("userId", userId);
            // The current otpId is sent so the server can resend the OTP that belongs to this
            // reset.
            postDataParams.put("uniqueId", otpId);

            Log.v("PARAMLIST", postDataParams.toString());

            WebServiceFetchCmob wsfg = new WebServiceFetchCmob();
            wsfg.taskName = "resendOtp";
            wsfg.callback = this;
            wsfg.execute(postDataParams);

        } catch (Exception e) {
            DialogHelper.showWarning(this, "Connection Error: Can not Connect to Server");
        }

    }

    String enteredOtp = "";

    public void verifyOTP(View view) {
        try {

            // If any box is empty, a warning is shown and no request is sent.
            if (otpDigit1.getText().length() == 0 || otpDigit2.getText().length() == 0 || otpDigit3.getText().length() == 0 || otpDigit4.getText().length() == 0 || otpDigit5.getText().length() == 0 || otpDigit6.getText().length() == 0) {
                DialogHelper.showWarning(this, "Invalid Otp");
            } else {
                // The boxes are joined in order 1 to 6. For example, 4,0,7,1,9,2 gives "407192".
                enteredOtp = otpDigit1.getText().toString() + otpDigit2.getText().toString() + otpDigit3.getText().toString() + otpDigit4.getText().toString()
                        + otpDigit5.getText().toString() + otpDigit6.getText().toString();

                dialog = new ProgressDialog(this);
                dialog.setTitle("Please Wait...");
                dialog.setCancelable(false);
                dialog.setMessage("Verifying OTP...");
                dialog.show();

                webService.put("auth", "0");
                webService.put("url", "auth/");

                final JSONObject j = new JSONObject();
                j.put("userId", userId);
                j.put("uniqueId", otpId);
                // The new password from the previous step travels with the OTP, so checking the
                // OTP and setting the password happen in a single request.
                j.put("password", password);
                j.put("otp", enteredOtp);

                WebServiceFetchCmob wsfg = new WebServiceFetchCmob();
                // pendingRequest is set before execute, so the reply is labelled
                // verifyForgotPassOTP when it reaches onResponse.
                pendingRequest = "verifyForgotPassOTP";
                wsfg.taskName = "verifyForgotPassOTP";
                wsfg.callback = this;
                wsfg.execute(j);

            }
        } catch (Exception e) {
            DialogHelper.showWarning(this, "Connection Error: Can not Connect to Server");
        }

    }
}
