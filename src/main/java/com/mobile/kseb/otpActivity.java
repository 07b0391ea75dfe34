/*
 * Runs the one-time-password screen of a quick-pay flow. It takes the consumer, mobile number and
 * OTP id from the starting Intent, collects six OTP digits and sends them, with the device's
 * ANDROID_ID, to the server. Before the OTP is sent, onCreate reads dated entries in the
 * quick_access SharedPreferences to decide whether a stored access token is still fresh. If it is
 * not, a server-issued signature is fetched or reused as the nonce for a SafetyNet attestation,
 * and the resulting JWS is kept in nickName and sent with the OTP. Every request to the app's
 * server goes through WebServiceFetchCmob with this activity as callback, and the shared
 * currentAction field tells onResponse which request a reply belongs to, so it is set before each
 * task runs. A successful OTP check stores an access token and continues to either a consumer list
 * or a single consumer profile, depending on isGetCons.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import com.mobile.kseb.adapters.ImageDateUtils;
import com.mobile.kseb.model.ConsumerByMobileNum;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseCallback so each WebServiceFetchCmob task can hand its raw JSON reply back
 * through onResponse.
 */
public class otpActivity extends AppCompatActivity
        implements ResponseCallback{
    /**
     * Filled from the starting Intent's extras in onCreate. consumerNumber and email are forwarded
     * to the profile screen, and mobileNumber goes into most requests.
     */
    String consumerNumber, email, mobileNumber;
    /**
     * The six single-character OTP boxes. Their watchers move focus forward on input and backward
     * on deletion, and verification joins their text in order from box 1 to box 6.
     */
    TextInputEditText otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;
    /**
     * Names the request whose reply onResponse expects next. Because it is static, the value
     * belongs to the class rather than to one activity instance, and the initial value only
     * matters if a reply arrives before any request sets it.
     */
    private static String currentAction = "activateUser";
    /**
     * Server id of the OTP that was sent. When it is null, reSendOTP requests a new OTP, and the
     * reply to that request stores the new id here.
     */
    String otpId = "";
    /**
     * Modal spinner used by the profile, signature and resend requests; onResponse and the catch
     * blocks dismiss it only if it is showing.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the SessionManager singleton. Most requests call init on it and write their token,
     * auth and url entries before starting the task.
     */
    SessionManager requestBuilder;
    /**
     * deviceId is the ANDROID_ID. It is sent as userId in requests and prefixes every quick_access
     * preference key.
     */
    String deviceId, otpValue = "";
    Button resendButton;
    LinearLayout quickLayout;
    /**
     * Passed through unchanged to the consumer-list and payment screens.
     */
    Boolean isFoa = false;
    /**
     * Selects findConsumers over fetchProfile after a successful OTP check. It comes from the
     * Intent and is forced to true once findConsumers runs.
     */
    Boolean isGetCons = false;

    /**
     * Implemented in native code; its result is the API key argument of every SafetyNet attest
     * call in this class.
     */
    public native String getApiKey();

    private TextView countdownText;
    /**
     * Holds the SafetyNet JWS result, either fresh or cached. When it is null or empty, the OTP
     * request sends the number 0 in its place.
     */
    private String nickName = null;

    private boolean quickUserValidated = false;
    /**
     * Age limit, in whole days, for the stored access date. onCreate truncates the elapsed time to
     * whole days, so six elapsed days are accepted and seven are not.
     */
    private Integer validityDays = 6;
    /**
     * Loading placeholder that covers the form. onResponse always hides it and reveals
     * quickLayout, and the branches that keep working show it again.
     */
    ShimmerFrameLayout shimmerLayout;



    /**
     * Requests the consumers linked to mobileNumber, using an access token; a null or empty token
     * sends nothing. The token and auth value 1 go into SessionManager, and the quick/ url is used
     * only for token calls, while the auth/ url serves the calls made before a token exists. The
     * reply is parsed in the findConsumers branch of onResponse.
     */
    private void findConsumers(String strToken) {
        try {
            if (!TextUtils.isEmpty(strToken)) {
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);

                // Hides the main form while the list loads; onResponse makes it visible again
                // whatever the reply is.
                quickLayout.setVisibility(View.GONE);
                // Once this is set, a later 8016 reply or a token reply routes back here instead
                // of to fetchProfile.
                isGetCons = true;
                requestBuilder = SessionManager.getInstance();
                requestBuilder.init(getApplicationContext());
                requestBuilder.put("token", strToken);
                requestBuilder.put("auth", "1");
                requestBuilder.put("url", "quick/");
                JSONObject obj = new JSONObject();
                obj.put("userId", deviceId);
                obj.put("mobileCode", "0091");
                obj.put("mobile", mobileNumber);


                WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
                plmPayTask.taskName = "findConsumers";
                // Set before execute so that onResponse parses the reply as a consumer list.
                currentAction = "findConsumers";
                plmPayTask.callback = this;
                plmPayTask.execute(obj);
            }

        } catch (Exception e) {
            if (!TextUtils.isEmpty(strToken)) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            AlertHelper.showAlert(otpActivity.this, "Connection Error", " Cannot Connect to Server");
        }
    }
    /**
     * Asks SafetyNet to attest this device, using signatureBytes as the nonce and the native API
     * key. The listeners are bound to this activity, so Play services removes them when the
     * activity stops. On success, signatureListener caches the JWS and sets nickName; on failure,
     * nickName is cleared. Both paths hide the shimmer.
     */
    private void verifySignature(byte[] signatureBytes) {
        com.google.android.gms.safetynet.SafetyNet.getClient(this)
                .attest(signatureBytes, getApiKey())
                .addOnSuccessListener(this, signatureListener)
                .addOnFailureListener(this, signatureFailureListener);
    }

    /**
     * Sends the OTP again after a re-attestation, building the same validateQuickUser request as
     * verifyOTP from the six boxes, nickName and otpId. It does not start the shimmer, because the
     * recheck branch of onResponse has already started it. An empty box stops it with an Invalid
     * Otp warning before anything is sent.
     */
    private void verifySafetyAndOTP() {
        try {
            if (otpDigit1.getText().length() == 0 || otpDigit2.getText().length() == 0 || otpDigit3.getText().length() == 0
                    || otpDigit4.getText().length() == 0 || otpDigit5.getText().length() == 0 || otpDigit6.getText().length() == 0) {

                DialogHelper.showWarning(otpActivity.this, "Invalid Otp");
                return;

            } else {
                // The first operand is an Editable, but concatenating it with the following String
                // converts it to text. Boxes holding 4, 8, 1, 5, 9, 2 give "481592".
                otpValue = otpDigit1.getText() + otpDigit2.getText().toString() + otpDigit3.getText().toString() + otpDigit4.getText().toString() + otpDigit5.getText().toString() + otpDigit6.getText().toString();

                requestBuilder = SessionManager.getInstance();
                requestBuilder.init(getApplicationContext());
                requestBuilder.put("auth", "0");
                requestBuilder.put("url", "auth/");
                JSONObject obj = new JSONObject();
                obj.put("userId", deviceId);

                // A missing attestation is sent as the number 0, not as an empty string.
                if (nickName != null && !nickName.isEmpty()) {
                    obj.put("nickName", nickName);
                } else {
                    obj.put("nickName", 0);
                }
                obj.put("mobile", mobileNumber);
                obj.put("mobile", mobileNumber);
                obj.put("otp", otpValue);
                // uniqueId ties this guess to the OTP the server issued, using the id received
                // from the Intent or from a sendOtp reply.
                obj.put("uniqueId", otpId);


                Log.d("obj1", "verifySafetyAndOTP: sending request");

                WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
                // With this action, a success reply stores the token, and flags 8004 or 8005 can
                // start another attestation round.
                currentAction = "validateQuickUser";
                plmPayTask.taskName = "validateQuickUser";
                plmPayTask.callback = otpActivity.this;
                plmPayTask.execute(obj);

            }

        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            DialogHelper.showWarning(otpActivity.this, "Connection Error: Cannot Connect to Server");
            return;
        }
    }

    // After a fresh signature check, the OTP is validated right away.
    private com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse> recheckSignatureListener = new com.google.android.gms.tasks.OnSuccessListener() {
        @Override
        public final void onSuccess(Object obj) {
            // Runs on the main thread because the listener was registered with this activity. The
            // JWS and the current time are cached under the device's _qksigts and _sigts_date
            // keys, and the OTP is then sent again. If the JWS is empty, that request carries 0.
            com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse response = (com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse) obj;
            nickName = null;
            try {
                nickName = response.getJwsResult();
                if (!TextUtils.isEmpty(nickName)) {
                    if (nickName != null) {
                        SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // checkCachedSignature later compares this stored timestamp with the
                        // current time to decide whether the cached JWS may be reused.
                        String currentDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        editor.putString(deviceId + "_sigts_date", currentDateAndTime);
                        editor.putString(deviceId + "_qksigts", nickName);
                        // commit writes synchronously, so both values are stored before the OTP
                        // request is built.
                        editor.commit();

                    }
                }

                verifySafetyAndOTP();

            } catch (Exception e) {
                // A failure while caching is only logged, and in that case the OTP is not sent
                // again.
                e.printStackTrace();
            }
        }


    };

    /**
     * Handles the first attestation of the screen. It caches the JWS and its time the same way the
     * recheck listener does, sets nickName for the next verifyOTP and hides the shimmer, but sends
     * no request.
     */
    private com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse> signatureListener = new com.google.android.gms.tasks.OnSuccessListener() {
        @Override
        public final void onSuccess(Object obj) {

            com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse response = (com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse) obj;
            nickName = null;

            nickName = response.getJwsResult();
            if (!TextUtils.isEmpty(nickName)) {
                if (nickName != null) {
                    SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    String currentDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    editor.putString(deviceId + "_sigts_date", currentDateAndTime);
                    editor.putString(deviceId + "_qksigts", nickName);
                    editor.commit();

                }
            }
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);


        }
    };

    /**
     * Asks the auth/ endpoint, without a token, for a signature for userid. The reply is handled
     * under getQuickSig in onResponse: it is cached under _qksig with its time in _sig_date, then
     * Base64-decoded to serve as the SafetyNet nonce. A non-cancelable dialog blocks input until
     * the reply arrives.
     */
    private void fetchQuickSignature(String userid) {

        try {

            progressDialog = new ProgressDialog(otpActivity.this);
            progressDialog.setTitle("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Checking User Signature...");
            progressDialog.show();

            requestBuilder = SessionManager.getInstance();
            requestBuilder.init(getApplicationContext());
            requestBuilder.put("auth", "0");
            requestBuilder.put("url", "auth/");
            JSONObject obj = new JSONObject();
            obj.put("userId", userid);

            WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
            currentAction = "getQuickSig";
            plmPayTask.taskName = "getQuickSig";
            plmPayTask.callback = otpActivity.this;
            plmPayTask.execute(obj);


        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            AlertHelper.showAlert(otpActivity.this, "Connection Error", " Cannot Connect to Server");
        }
    }
    /**
     * On attestation failure, nickName is cleared so a later OTP request sends 0, and the shimmer
     * is hidden so the code can still be typed.
     */
    private com.google.android.gms.tasks.OnFailureListener signatureFailureListener = new com.google.android.gms.tasks.OnFailureListener() {

        @Override
        public final void onFailure(Exception e) {
            nickName = null;

            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);

        }
    };

    /**
     * Decides whether a new attestation is needed for signatureBytes. With no cached attestation
     * time, it attests at once. When isAtLeastOneHourApart returns true for the stored time and
     * now, it attests again. Otherwise, the cached JWS from _qksigts becomes nickName and the
     * shimmer is hidden without contacting Play services. Parse and other errors are only logged.
     */
    private void checkCachedSignature(byte[] signatureBytes) {
        try {

            SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
            String strSignatureDate = sharedPref.getString(deviceId + "_sigts_date", null);
            if (strSignatureDate == null) {
                //Request For Signature
                verifySignature(signatureBytes);
                return;
            } else {
                //CheckExpiryDate
                String booked = sharedPref.getString(deviceId + "_sigts_date", null);
                Date bookingDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(booked);
                // The current time is formatted and then parsed back, which drops its
                // milliseconds, so both Dates have the same second precision.
                String currentDate = currentTimestamp();
                Date todayDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDate);
                ImageDateUtils iDateUtils = new ImageDateUtils();
                Boolean shouldRenew = iDateUtils.isAtLeastOneHourApart(bookingDate, todayDate);
                if (shouldRenew) {
                    // Cleared first, so an OTP submitted before the new attestation returns
                    // carries 0 instead of the old JWS.
                    nickName = null;
                    verifySignature(signatureBytes);
                } else {


                    // getString returns null if the key is missing; the next OTP request then
                    // sends 0.
                    nickName = sharedPref.getString(deviceId + "_qksigts", null);


                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);

                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the profile of consumerNumber with the access token; an empty or null token sends
     * nothing. Auth 1 and the quick/ url mark it as a token call. The getProfile branch of
     * onResponse checks the reply and may refuse payment or open Quickpay2.
     */
    private void fetchProfile(String strToken) {

        try {
            if (!TextUtils.isEmpty(strToken)) {
                progressDialog = new ProgressDialog(otpActivity.this);
                progressDialog.setTitle("Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Collecting Consumer Information");
                progressDialog.show();

                requestBuilder = SessionManager.getInstance();
                requestBuilder.init(getApplicationContext());
                requestBuilder.put("token", strToken);
                requestBuilder.put("auth", "1");
                requestBuilder.put("url", "quick/");
                JSONObject obj = new JSONObject();
                obj.put("consumerNum", consumerNumber);
                obj.put("billNum", mobileNumber);

                WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
                plmPayTask.taskName = "getProfile";
                currentAction = "getProfile";
                plmPayTask.callback = this;
                plmPayTask.execute(obj);
            }

        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            AlertHelper.showAlert(otpActivity.this, "Connection Error", " Cannot Connect to Server");
        }
    }


    /**
     * Current local time in the pattern used for the cached timestamps; callers parse it straight
     * back into a Date.
     */
    private static String currentTimestamp() {
        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return currentDate;
    }

    /**
     * Single handler for every server reply. It first clears the dialog and the shimmer and shows
     * quickLayout, then reads wsErrorFlag and wsDisplayMessage and branches on the flag; for flag
     * 0 it branches again on currentAction. A reply that is not JSON, or that lacks a required
     * field, throws and ends in the Connection Error alert at the bottom.
     */
    @Override
    public void onResponse(String result) {
        try {

            Log.d("output", "processFinish: " + currentAction);

            if(progressDialog!=null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            // stopShimmer is called only while the shimmer is running, but the layout is hidden
            // either way.
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
            }



            shimmerLayout.setVisibility(View.GONE);
            quickLayout.setVisibility(View.VISIBLE);

            JSONObject jsonData = new JSONObject(result);
            String strErrorFlag = jsonData.getString("wsErrorFlag");
            String strDisplayMessage = jsonData.getString("wsDisplayMessage");
            // Flag 75 opens Main without finishing this activity, so Back returns here.
            if (strErrorFlag.equalsIgnoreCase("75")) {
                startActivity(new Intent(getApplicationContext(), Main.class));
                return;

            } else if (strErrorFlag.equalsIgnoreCase("76")) {
                // Flags 76 and 1000 show the server's message and leave the screen as it is.
                DialogHelper.showWarning(this, strDisplayMessage);
                return;
            } else if (strErrorFlag.equalsIgnoreCase("1000")) {
                DialogHelper.showWarning(this, strDisplayMessage);
                return;
            } else if (strErrorFlag.equalsIgnoreCase("-1")) {
                // -1 acts only on a consumer-list reply, showing the message and then moving to
                // QuickPay. For any other action, the flag leaves the screen unchanged.
                if (currentAction == "findConsumers") {
                    DialogHelper.showWarningThenNavigate(this, strDisplayMessage, new Intent(this, QuickPay.class));

                    return;
                }
            } else if (strErrorFlag.equalsIgnoreCase("8004") || strErrorFlag.equalsIgnoreCase("8005")) {


                // Flags 8004 and 8005 restart the attestation. A new signature is requested with
                // task name getQuickSig, but under currentAction getQuickSigReCheck, so its reply
                // takes the recheck branch: it attests through recheckSignatureListener, which
                // then sends the OTP again via verifySafetyAndOTP.
                String strUserId = deviceId;

                try {

                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayout.startShimmer();

                    requestBuilder = SessionManager.getInstance();
                    requestBuilder.init(getApplicationContext());
                    requestBuilder.put("auth", "0");
                    requestBuilder.put("url", "auth/");
                    JSONObject obj = new JSONObject();
                    obj.put("userId", strUserId);


                    WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
                    // The server task name stays getQuickSig; only currentAction selects the
                    // recheck handling in onResponse.
                    currentAction = "getQuickSigReCheck";
                    plmPayTask.taskName = "getQuickSig";
                    plmPayTask.callback = this;
                    plmPayTask.execute(obj);


                } catch (Exception e) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    AlertHelper.showAlert(otpActivity.this, "Connection Error", " Cannot Connect to Server");
                }

            }else if (strErrorFlag.equalsIgnoreCase("8082")||strErrorFlag.equalsIgnoreCase("8015")) {
                // Flags 8082 and 8015 show the server's own message, while 8083, 8081 and 8087
                // below show fixed texts instead.
                DialogHelper.showWarning(this, strDisplayMessage);
                return;

            } else if (strErrorFlag.equalsIgnoreCase("8083")) {
                DialogHelper.showWarning(this, "Please Enter a valid OTP");
                return;

            } else if (strErrorFlag.equalsIgnoreCase("8081")||strErrorFlag.equalsIgnoreCase("8087")) {
                DialogHelper.showWarning(this, "OTP Sending Failed.Please Resend");
                return;

            }  else if (strErrorFlag.equalsIgnoreCase("8001")||strErrorFlag.equalsIgnoreCase("8111")) {
                // Flags 8001 and 8111 show the server message and then navigate to Main.
                DialogHelper.showWarningThenNavigate(this, strDisplayMessage, new Intent(this, Main.class));


            } else if (strErrorFlag.equalsIgnoreCase("8007")) {
                // Flag 8007 shows a fixed service-down text instead of the server message before
                // going to Main.
                DialogHelper.showWarningThenNavigate(this, "Service is temporarily down", new Intent(this, Main.class));


            }  else if (strErrorFlag.equalsIgnoreCase("8008") || strErrorFlag.equalsIgnoreCase("8009") || strErrorFlag.equalsIgnoreCase("8010")
                    || strErrorFlag.equalsIgnoreCase("8011") || strErrorFlag.equalsIgnoreCase("8012") || strErrorFlag.equalsIgnoreCase("8013")) {

                try {
                    SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                    // clear removes every entry in quick_access for all device prefixes, so
                    // tokens, signatures and cached attestations are all deleted. The next
                    // onCreate finds no access or signature date and starts with
                    // fetchQuickSignature.
                    sharedPref.edit().clear().commit();

                    DialogHelper.showWarningThenNavigate(this, strDisplayMessage, new Intent(this, QuickPay.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (strErrorFlag.equalsIgnoreCase("8016")) {

                // 8016 after an OTP check reuses the token saved by an earlier successful check
                // instead of receiving a new one. If no token is stored, nothing happens and the
                // form stays visible.
                if (currentAction == "validateQuickUser") {

                    SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                    String strToken = sharedPref.getString(deviceId + "_access_token", null);
                    if (strToken != null) {
                        // Reads the same key again, so dojson equals strToken.
                        String dojson = sharedPref.getString(deviceId + "_access_token", null);
                        if (!isGetCons) {
                            fetchProfile(dojson);

                        } else {
                            findConsumers(dojson);
                        }

                    }

                }
            }

            else if (strErrorFlag.equalsIgnoreCase("0")) {
                // Flag 0 is success; what is done with resultData depends on which request set
                // currentAction.
                if (currentAction == "getQuickSig") {
                    String strQuickSignatureOne = jsonData.getString("resultData");
                    if (!TextUtils.isEmpty(strQuickSignatureOne)) {
                        if (strQuickSignatureOne != null) {
                            SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            String currentDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                            // Stored under _sig_date and _qksig, separate from the _sigts keys of
                            // the attestation result. This lets onCreate reuse the signature until
                            // isAtLeastOneHourApart reports it old, without asking the server
                            // again.
                            editor.putString(deviceId + "_sig_date", currentDateAndTime);
                            editor.putString(deviceId + "_qksig", strQuickSignatureOne);
                            editor.commit();

                        }

                    }
                    // The signature arrives as Base64 text and is decoded to raw bytes for the
                    // SafetyNet nonce; the result is delivered to signatureListener.
                    verifySignature(Base64.decode(strQuickSignatureOne, Base64.DEFAULT));

                } else if (currentAction == "getQuickSigReCheck") {

                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayout.startShimmer();

                    // The recheck signature is not cached; it goes straight to SafetyNet, and
                    // recheckSignatureListener stores the JWS and sends the OTP again.
                    String strQuickSignatureTwo = jsonData.getString("resultData");
                    byte[] signatureBytesTwo = Base64.decode(strQuickSignatureTwo, Base64.DEFAULT);
                    com.google.android.gms.safetynet.SafetyNet.getClient(this)
                            .attest(signatureBytesTwo, getApiKey())
                            .addOnSuccessListener(this, recheckSignatureListener)
                            .addOnFailureListener(this, signatureFailureListener);

                } else if (currentAction == "validateQuickUser") {

                    // The token is saved with a day-only date under _access_date. On later visits
                    // onCreate counts whole days since that date, so a token saved six days ago
                    // still skips the signature fetch.
                    String strToken = jsonData.getString("token");
                    SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(deviceId + "_access_token", strToken);
                    editor.commit();

                    // A second editor on the same file commits separately; after both commits, the
                    // token and its date are stored together.
                    SharedPreferences sharedPref2 = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPref2.edit();
                    String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                    editor2.putString(deviceId + "_access_date", currentDate);
                    editor2.commit();
                    quickUserValidated = true;

                    // isGetCons, taken from the Intent or set by an earlier findConsumers call,
                    // chooses between the consumer list and a single profile.
                    if (!isGetCons) {
                        fetchProfile(strToken);
                    } else {
                        findConsumers(strToken);
                    }
                } else if (currentAction == "sendOtp") {
                    // The resultData of a sendOtp reply is the new OTP id, which uniqueId carries
                    // in the next verify or resend request.
                    otpId = jsonData.getString("resultData");

                } else if (currentAction == "resendOtp") {
                    // After a resend, all boxes are emptied, focus returns to the first box, and
                    // the resend button is disabled again for 5000 ms, matching the start-up delay
                    // set in onCreate.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "OTP Successfully Resend", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.important));
                    snackbar.show();

                    otpDigit1.setText("");
                    otpDigit2.setText("");
                    otpDigit3.setText("");
                    otpDigit4.setText("");
                    otpDigit5.setText("");
                    otpDigit6.setText("");

                    otpDigit1.setFocusable(true);
                    otpDigit1.requestFocus();

                    resendButton.setEnabled(false);

                    // Timer runs its task on a background thread, so re-enabling the button is
                    // posted back with runOnUiThread; cancel ends the timer thread after this
                    // single run.
                    final Timer buttonTimer = new Timer();
                    buttonTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            buttonTimer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resendButton.setEnabled(true);

                                }
                            });
                        }
                    }, 5000);

                } else if (currentAction == "findConsumers") {

                    // resultData is a JSON string, and inside it consumerPayByMobileHistoryList is
                    // itself a string holding a JSON array, which is why each level is parsed
                    // separately.
                    String jsonresultData = jsonData.getString("resultData");



                    JSONObject jsonObject = new JSONObject(jsonresultData);

                    String strConsumerList = jsonObject.getString("consumerPayByMobileHistoryList");


                    JSONArray jsonArray = new JSONArray(strConsumerList);

                    List<ConsumerByMobileNum> consList = new ArrayList<>();
                    // Every entry must have all five fields; getString throws on a missing one,
                    // and the whole reply then ends in the Connection Error alert. The same isFoa
                    // value is set on every consumer.
                    for (int node = 0; node < jsonArray.length(); node++) {


                        JSONObject jsonUrl = jsonArray.getJSONObject(node);
                        String consumerNumber = jsonUrl.getString("consumerNumber");
                        String strEmailId = jsonUrl.getString("emailId");
                        String strFirstName = jsonUrl.getString("firstName");
                        String strMobileNumber = jsonUrl.getString("mobileNumber");
                        String strRegType = jsonUrl.getString("regType");



                        consList.add(new ConsumerByMobileNum(consumerNumber, strMobileNumber, strFirstName, strRegType,strEmailId,isFoa));

                    }

                    // The list is passed as Gson JSON text in the jsonconsList extra; an empty
                    // array still opens QuickPayConsumers, with "[]".
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String jsonCons = gson.toJson(consList);

                    Intent gotoNextActivity = new Intent(this, QuickPayConsumers.class);
                    gotoNextActivity.putExtra("jsonconsList", jsonCons);
                    gotoNextActivity.putExtra("isgetcons", isGetCons);
                    gotoNextActivity.putExtra("mobile", mobileNumber);
                    startActivity(gotoNextActivity);
                } else if (currentAction == "getProfile")
                {

                    String jsonresultData = jsonData.getString("resultData");
                    JSONObject jsonSelectedObj = new JSONObject(jsonresultData);
                    // Fields read with getString (sourceSystemFlag, firstName, tariffCode,
                    // tariffName) are required, and a missing one throws. Fields read with
                    // optString become empty strings when absent.
                    String strSourceSystemFlag = jsonSelectedObj.getString("sourceSystemFlag");
                    String strConsName = jsonSelectedObj.getString("firstName");
                    String strIndustryName = jsonSelectedObj.optString("industryName");
                    String strSectionName = jsonSelectedObj.optString("sectionName");
                    String strConnectedLoad = jsonSelectedObj.optString("connectedLoad");
                    String strConnectedLoadUom = jsonSelectedObj.optString("connectedLoadUom");
                    String strConnectionStatus = jsonSelectedObj.optString("connStatus");
                    String strSubGroupId = jsonSelectedObj.optString("connCatSubgroupId");
                    String strTariffCode = jsonSelectedObj.getString("tariffCode");
                    String strTariffName = jsonSelectedObj.getString("tariffName");
                    String strSectionCode = jsonSelectedObj.optString("sectionCode");


                    // Status checks apply only when sourceSystemFlag is 1. A connStatus of 1, 2 or
                    // 3 passes; any other value is reported with a label. For example, 5 gives
                    // "Consumer status is Under R R Action.", and an unlisted code such as 9 falls
                    // back to "Not Active".
                    if (strSourceSystemFlag.equalsIgnoreCase("1")) {
                        if (!strConnectionStatus.equalsIgnoreCase("1") && !strConnectionStatus.equalsIgnoreCase("2") && !strConnectionStatus.equalsIgnoreCase("3")) {



                            String strPageAfterValidation = "Not Active";
                            if (strConnectionStatus.equalsIgnoreCase("0")) {
                                strPageAfterValidation = "Not Connected.";
                            }

                            if (strConnectionStatus.equalsIgnoreCase("4")) {
                                strPageAfterValidation = "Dismantled.";
                            }

                            if (strConnectionStatus.equalsIgnoreCase("5")) {
                                strPageAfterValidation = "Under R R Action.";
                            }

                            if (strConnectionStatus.equalsIgnoreCase("6")) {
                                strPageAfterValidation = "Account Closed.";
                            }

                            if (strConnectionStatus.equalsIgnoreCase("7")) {
                                strPageAfterValidation = "Fully Settled.";
                            }


                            DialogHelper.showWarningWithTitle(this, "Online Not Allowed", "Consumer status is " + strPageAfterValidation);
                            return;
                        } else {

                            // A passing status is still refused when connCatSubgroupId is 305. An
                            // absent subgroup reads as an empty string and passes.
                            if (strSubGroupId.equalsIgnoreCase("305")) {
                                DialogHelper.showWarningWithTitle(this, "Warning", "Krishi Bhavan consumer Online payment is not allowed");
                                return;

                            }

                        }
                    }

                    // Builds the display strings for the payment screen. Tariff name X with code Y
                    // becomes "X  (Y)" with two spaces. Section name and code are joined by one
                    // space. Load and its unit are joined with no space, so 5 and kW give "5kW".
                    Intent gotoNextActivity = new Intent(this, Quickpay2.class);
                    gotoNextActivity.putExtra("code", consumerNumber);
                    gotoNextActivity.putExtra("name", strConsName);
                    gotoNextActivity.putExtra("phn", mobileNumber);
                    gotoNextActivity.putExtra("mail", email);
                    gotoNextActivity.putExtra("tariff", strTariffName + "  " + "(" + strTariffCode + ")");
                    gotoNextActivity.putExtra("section", strSectionName + " " + strSectionCode);
                    gotoNextActivity.putExtra("load", strConnectedLoad + strConnectedLoadUom);
                    gotoNextActivity.putExtra("is_foa", isFoa);
                    startActivity(gotoNextActivity);

                }
            } else if (strErrorFlag.equalsIgnoreCase("8080")) {
                // Flag 8080 ends handling with nothing shown, whatever the action.
                if (currentAction == "validateQuickUser") {
                    return;
                }

            } else {
                // Any unlisted flag shows the server message as the alert title, with a retry
                // prompt.
                AlertHelper.showAlert(otpActivity.this, strDisplayMessage, "Please Try Again");
            }
        } catch (Exception e) {
            // JSON parse failures and missing fields land here as well, so they appear to the user
            // as a connection error.
            AlertHelper.showAlert(otpActivity.this, "Connection Error", " Cannot Connect to Server");
            e.printStackTrace();
        }
    }
    /**
     * Sets up the toolbar and reads the Intent extras, then chooses a start-up path while the
     * shimmer covers the form. A stored access token at most validityDays whole days old needs no
     * signature. Otherwise, a server signature is fetched, or a cached one that is still fresh is
     * passed to checkCachedSignature. Finally, it delays the resend button for 5000 ms and wires
     * focus movement across the six OTP boxes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_header);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle((CharSequence) null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow finishes the activity, returning to the screen that started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        TextInputEditText mobile_text = (TextInputEditText) findViewById(R.id.mobile_text);

        quickLayout = findViewById(R.id.lv_quick);
        countdownText = findViewById(R.id.tv_coundown);

        // Used as userId in requests and as the prefix of every quick_access key, which keeps each
        // device ID's entries apart.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // get the intent that started this activity
        Intent i = getIntent();

        // extract the extra-data in the Intent
        Bundle extrasBundle = i.getExtras();
        // getString returns null for an absent key, so an Intent without otpId sets otpId to null,
        // and reSendOTP will then request a fresh OTP. With no extras at all, otpId stays the
        // empty string and reSendOTP resends under that id.
        if (extrasBundle != null) {
            consumerNumber = extrasBundle.getString("cons_no");
            email = extrasBundle.getString("email");
            mobileNumber = extrasBundle.getString("mobile");
            otpId = extrasBundle.getString("otpId");
            isFoa = extrasBundle.getBoolean("is_foa");
            isGetCons = extrasBundle.getBoolean("isgetcons");
            mobile_text.setText(mobileNumber);
            Log.d("otpId", "onCreate: " + otpId);

        }

        // Started before any check, so the form stays covered until a listener,
        // checkCachedSignature or the fresh-token branch hides it.
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();



        ImageDateUtils iDateUtils = new ImageDateUtils();

        Boolean shouldRenew;
        try {
            Date bookingDate;
            SharedPreferences sharedPref = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
            String strAccessDate = sharedPref.getString(deviceId + "_access_date", null);
            // With no access date, no token has been stored for this device, so a device signature
            // is needed first.
            if (strAccessDate == null) {

                String strSignatureDate = sharedPref.getString(deviceId + "_sig_date", null);
                if (strSignatureDate == null) {
                    fetchQuickSignature(deviceId);
                } else {

                    //CheckExpiryDate
                    bookingDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sharedPref.getString(deviceId + "_sig_date", null));
                    String currentDate = currentTimestamp();
                    Date todayDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDate);

                    // When isAtLeastOneHourApart returns true for the stored signature time and
                    // now, a new signature is fetched. Otherwise, the cached _qksig is decoded and
                    // checkCachedSignature decides whether its attestation can also be reused.
                    shouldRenew = iDateUtils.isAtLeastOneHourApart(bookingDate, todayDate);


                    if (shouldRenew) {
                        fetchQuickSignature(deviceId);
                    } else {
                        String strQuickSignature = sharedPref.getString(deviceId + "_qksig", null);
                        byte[] signatureBytes = Base64.decode(strQuickSignature, Base64.DEFAULT);
                        checkCachedSignature(signatureBytes);
                    }


                }


            } else {
                //CheckExpiryDate
                Date date = null;
                try {
                    // The access date holds only yyyy-MM-dd, so it parses as midnight of that day
                    // in the device time zone.
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(sharedPref.getString(deviceId + "_access_date", null));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Integer division truncates to whole days of 86,400,000 ms. Seven days and three
                // hours gives 7, which exceeds validityDays of 6 and forces the signature path;
                // six days and twenty-three hours gives 6 and keeps the token.
                long mills = new Date().getTime() - date.getTime();
                int days = (int) (mills / (1000 * 60 * 60 * 24));

                // A stored access token stays usable for validityDays days.
                if (days <= validityDays) {

                    // With a fresh token, no attestation runs at all; the shimmer is hidden and
                    // the OTP can be entered directly.
                    shimmerLayout.setVisibility(View.GONE);
                    if (shimmerLayout.isShimmerStarted()) {
                        shimmerLayout.stopShimmer();
                    }

                } else {

                    // An expired token falls through to the same signature decision used when no
                    // token exists.
                    String strSignatureDate = sharedPref.getString(deviceId + "_sig_date", null);
                    if (strSignatureDate == null) {
                        fetchQuickSignature(deviceId);
                    } else {

                        //CheckExpiryDate
                        bookingDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sharedPref.getString(deviceId + "_sig_date", null));
                        String currentDate = currentTimestamp();
                        Date todayDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDate);

                        shouldRenew = iDateUtils.isAtLeastOneHourApart(bookingDate, todayDate);


                        if (shouldRenew) {
                            fetchQuickSignature(deviceId);
                        } else {
                            String strQuickSignature = sharedPref.getString(deviceId + "_qksig", null);
                            byte[] signatureBytes = Base64.decode(strQuickSignature, Base64.DEFAULT);
                            checkCachedSignature(signatureBytes);
                        }


                    }
                }
            }
        } catch (ParseException e) {
            // Only ParseException is caught here; it is logged, and start-up continues with the
            // button and OTP setup.
            e.printStackTrace();
        }


        requestBuilder = SessionManager.getInstance();
        requestBuilder.init(getApplicationContext());
        resendButton = (Button) findViewById(R.id.resend);
        // The resend button starts disabled, and a one-shot Timer re-enables it on the UI thread
        // after 5000 ms.
        resendButton.setEnabled(false);

        final Timer buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                buttonTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resendButton.setEnabled(true);

                    }
                });
            }
        }, 5000);

        otpDigit1 = (TextInputEditText) findViewById(R.id.otp1);
        otpDigit2 = (TextInputEditText) findViewById(R.id.otp2);
        otpDigit3 = (TextInputEditText) findViewById(R.id.otp3);
        otpDigit4 = (TextInputEditText) findViewById(R.id.otp4);
        otpDigit5 = (TextInputEditText) findViewById(R.id.otp5);
        otpDigit6 = (TextInputEditText) findViewById(R.id.otp6);


        otpDigit1.requestFocus();

        // Typing a character moves focus to box 2. Box 1 has no backward move, since there is no
        // box before it.
        otpDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        // Boxes 2 to 5 also detect deletion: beforeTextChanged records the old length and
        // afterTextChanged compares it with the new one. Clearing box 3 from 1 character to 0
        // therefore moves focus back to box 2. When text is added, the forward move runs and the
        // backward check is false.
        otpDigit2.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean lengthDecreased;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    otpDigit3.setFocusable(true);
                    otpDigit3.requestFocus();
                }
            }


            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit3.setFocusable(true);
                    otpDigit3.requestFocus();
                }
                lengthDecreased = previousLength > s.length();
                if (lengthDecreased) {
                    otpDigit1.setFocusable(true);
                    otpDigit1.requestFocus();
                }
            }
        });


        otpDigit3.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean lengthDecreased;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    otpDigit4.setFocusable(true);
                    otpDigit4.requestFocus();
                }
            }


            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit4.setFocusable(true);
                    otpDigit4.requestFocus();
                }
                lengthDecreased = previousLength > s.length();
                if (lengthDecreased) {
                    otpDigit2.setFocusable(true);
                    otpDigit2.requestFocus();
                }
            }
        });


        otpDigit4.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean lengthDecreased;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    otpDigit5.setFocusable(true);
                    otpDigit5.requestFocus();
                }
            }


            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit5.setFocusable(true);
                    otpDigit5.requestFocus();
                }
                lengthDecreased = previousLength > s.length();
                if (lengthDecreased) {
                    otpDigit3.setFocusable(true);
                    otpDigit3.requestFocus();
                }
            }
        });

        otpDigit5.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean lengthDecreased;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    otpDigit6.setFocusable(true);
                    otpDigit6.requestFocus();
                }
            }


            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    otpDigit6.setFocusable(true);
                    otpDigit6.requestFocus();
                }
                lengthDecreased = previousLength > s.length();
                if (lengthDecreased) {
                    otpDigit4.setFocusable(true);
                    otpDigit4.requestFocus();
                }
            }
        });
        // Box 6 is the last box, so it never moves forward; deleting its character returns focus
        // to box 5.
        otpDigit6.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean lengthDecreased;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            public void afterTextChanged(Editable s) {

                lengthDecreased = previousLength > s.length();
                if (lengthDecreased) {
                    otpDigit5.setFocusable(true);
                    otpDigit5.requestFocus();
                }
            }
        });


    }

    /**
     * Handles the resend button. With a null otpId, it asks the auth/ endpoint for a new OTP,
     * tracked as sendOtp so the reply's resultData becomes otpId. Otherwise, it asks for the same
     * OTP id to be sent again, tracked as resendOtp so the reply clears the boxes and restarts the
     * 5000 ms button delay. Errors dismiss the dialog and show a connection warning.
     */
    public void reSendOTP(View view) {
        try {

            Log.d("otpId", "reSendOTP: " + otpId);

            progressDialog = new ProgressDialog(otpActivity.this);
            progressDialog.setTitle("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Otp Resending ...");
            progressDialog.show();
            // Set before the branch, so the existing-id path is tracked as resendOtp; the null-id
            // path overwrites it with sendOtp.
            currentAction = "resendOtp";
            if (otpId == null) {

                try {

                    // The first dialog is replaced by one that names the target number.
                    progressDialog.dismiss();
                    progressDialog = new ProgressDialog(otpActivity.this);
                    progressDialog.setTitle("Please Wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Otp Sending to ..." + mobileNumber);
                    progressDialog.show();

                    requestBuilder = SessionManager.getInstance();
                    requestBuilder.init(getApplicationContext());
                    requestBuilder.put("auth", "0");
                    requestBuilder.put("url", "auth/");
                    JSONObject obj = new JSONObject();
                    obj.put("userId", deviceId);
                    obj.put("nickName", 0);
                    obj.put("mobile", mobileNumber);
                    obj.put("mobile", mobileNumber);


                    WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
                    currentAction = "sendOtp";
                    // The server task is validateQuickUser without an otp field, while
                    // currentAction sendOtp sends the reply to the branch that stores the new id.
                    plmPayTask.taskName = "validateQuickUser";
                    plmPayTask.callback = otpActivity.this;
                    plmPayTask.execute(obj);

                } catch (Exception e) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    DialogHelper.showWarning(otpActivity.this, "Connection Error: Cannot Connect to Server");
                    return;
                }





            } else {

                // No SessionManager entries are written in this branch; only userId and the known
                // uniqueId are sent.
                JSONObject obj = new JSONObject();
                obj.put("userId", deviceId);
                obj.put("uniqueId", otpId);


                WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
                plmPayTask.taskName = "resendOtp";
                plmPayTask.callback = otpActivity.this;
                plmPayTask.execute(obj);
            }

        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            DialogHelper.showWarning(otpActivity.this, "Connection Error: Cannot Connect to Server");
            return;
        }
    }

    /**
     * Verify button handler. It requires all six boxes, joins them into otpValue, and sends it
     * with the device id, mobile number, otpId and either the attestation JWS or 0 as nickName.
     * The shimmer covers the form until onResponse hides it, and currentAction validateQuickUser
     * lets a success reply store the token and continue to the list or the profile.
     */
    public void verifyOTP(View view) {
        try {

            Log.d("otpId", "is: " + otpId);

            if (otpDigit1.getText().length() == 0 || otpDigit2.getText().length() == 0 || otpDigit3.getText().length() == 0
                    || otpDigit4.getText().length() == 0 || otpDigit5.getText().length() == 0 || otpDigit6.getText().length() == 0) {

                DialogHelper.showWarning(otpActivity.this, "Invalid Otp");

                return;


            } else {

                otpValue = otpDigit1.getText() + otpDigit2.getText().toString() + otpDigit3.getText().toString() + otpDigit4.getText().toString() + otpDigit5.getText().toString() + otpDigit6.getText().toString();

                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);

                requestBuilder = SessionManager.getInstance();
                requestBuilder.init(getApplicationContext());
                requestBuilder.put("auth", "0");
                requestBuilder.put("url", "auth/");
                JSONObject obj = new JSONObject();
                obj.put("userId", deviceId);
                obj.put("mobile", mobileNumber);
                obj.put("mobile", mobileNumber);
                obj.put("otp", otpValue);
                obj.put("uniqueId", otpId);

                if (nickName != null && !nickName.isEmpty()) {
                    obj.put("nickName", nickName);
                } else {
                    obj.put("nickName", 0);
                }

                Log.d("obj1", "verifyOTP: sending request");

                WebServiceFetchCmob plmPayTask = new WebServiceFetchCmob();
                currentAction = "validateQuickUser";
                plmPayTask.taskName = "validateQuickUser";
                plmPayTask.callback = otpActivity.this;
                plmPayTask.execute(obj);

            }

        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            DialogHelper.showWarning(otpActivity.this, "Connection Error: Cannot Connect to Server");
            return;
        }
    }
}
