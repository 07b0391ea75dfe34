/*
 * Runs a quick-pay screen where the user enters a consumer number, a mobile number and an optional
 * email, then passes through a chain of web requests before moving to the next payment screen. On
 * creation it checks the device with RootBeer and reads per-device timestamps from the
 * quick_access preferences, and it may fetch a fresh signature. The two buttons validate input and
 * send validateQuickUser; its reply leads to an OTP screen or, when it carries a token, to
 * fetchProfile or findConsumers. Every request is a WebServiceFetchCmob task with this activity as
 * its callback. onResponse decides what to do from the reply's wsErrorFlag together with the
 * static currentRequest, which each sender sets just before executing. The isGetConsumers flag,
 * set by the button that was pressed, decides whether a token leads to a profile lookup or a
 * consumer search.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.mobile.kseb.adapters.ImageDateUtils;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;
import com.mobile.kseb.model.ConsumerByMobileNum;
import com.scottyab.rootbeer.RootBeer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseCallback so that each WebServiceFetchCmob task below can be given this
 * activity as its callback, with the server text arriving in onResponse.
 */
public class QuickPay extends AppCompatActivity implements ResponseCallback {
    /**
     * Name of the request in flight. It is static, so every instance of this activity shares it.
     * onResponse compares it against the same string literals assigned in this class. The retry
     * after flags 8004 and 8005 stores getQuickSigReCheck here while the task name stays
     * getQuickSig, so that reply takes its own flag-0 branch.
     */
    static String currentRequest = "getQuickSig";
    final Context context = this;
    /**
     * Set only by the attestation success listeners below and cleared by onResume and the failure
     * listener. The validate requests send it as nickName when it is non-empty, and the number 0
     * otherwise.
     */
    String accessToken = null;
    /**
     * Set true in onCreate only when a saved access date is within the validity window and
     * RootBeer reports no root.
     */
    private boolean rootCheckPassed = false;
    String consumerNumber;
    EditText consumerNumberField;
    EditText emailField;
    EditText phoneField;
    String email;
    String mobile;
    Button submitButton;
    Button popupButton;
    TextView consumerNameView;
    ShimmerFrameLayout shimmerLayout;
    LinearLayout quickLayout;
    SessionManager sessionStore;
    /**
     * isGetConsumers decides what follows a token reply: true leads to findConsumers and false to
     * fetchProfile. It starts true in onCreate; the submit button sets it false and the popup
     * button sets it true. isForOthers is true when the activity was started with any extras, and
     * it is passed on to every later screen.
     */
    Boolean isGetConsumers, isForOthers;
    /**
     * Stays null until a button sends a validate request, which is why most dismiss calls check it
     * for null first.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from Settings.Secure.ANDROID_ID in onCreate. It prefixes every quick_access
     * preference key and is sent as userId in each request.
     */
    String androidId = "";
    private int defaultMode = Toast.LENGTH_LONG;
    /**
     * Whole days an access date stays valid. With 6, an access date 6 days old still counts as
     * current, while one 7 or more days old sends onCreate down the signature re-check path.
     */
    private Integer accessValidityDays = 6;
    /**
     * Builds a new RootBeer checker on each call and returns its isRooted result. Each branch of
     * onCreate calls this at most once.
     */
    private static boolean isDeviceRooted(Context context) {
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }

    // Native library holding the app's keys
    static {
        System.loadLibrary("keys");
    }

    /**
     * Searches for consumers registered to the entered mobile number, using a token from a
     * validate or 8084 reply. An empty token does nothing. It swaps the form for the shimmer
     * placeholder, which onResponse undoes when currentRequest is findConsumers. It stores the
     * token with auth 1 and url quick/ in the session store, then sends userId, a fixed mobileCode
     * and the mobile.
     */
    private void findConsumers(String postAccessKey) {
        try {
            if (!TextUtils.isEmpty(postAccessKey))
            {shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                quickLayout.setVisibility(View.GONE);
                // Kept true so that a later token reply leads back here rather than to
                // fetchProfile.
                isGetConsumers = true;
                sessionStore = SessionManager.getInstance();
                sessionStore.init(getApplicationContext());
                sessionStore.put("token", postAccessKey);
                sessionStore.put("auth", "1");
                sessionStore.put("url", "quick/");
                JSONObject params = new JSONObject();
                params.put("userId", androidId);
                params.put("mobileCode", "0091");
                params.put("mobile", mobile);
                WebServiceFetchCmob getWS = new WebServiceFetchCmob();
                getWS.taskName = "findConsumers";
                // currentRequest is set before execute so that onResponse picks the findConsumers
                // branch when the reply arrives.
                currentRequest = "findConsumers";
                getWS.callback = this;
                getWS.execute(params);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request ends in this generic connection
            // alert.
            AlertHelper.showAlert(QuickPay.this,"Connection Error"," Cannot Connect to Server");

        }
    }
    /**
     * Requests the profile of the entered consumer number with a token, sending the mobile number
     * in the billNum field. An empty token is ignored. The reply goes to the getProfile branch of
     * onResponse, which either refuses payment or opens Quickpay2. Unlike findConsumers, it shows
     * no shimmer and leaves the form visible.
     */
    private void fetchProfile(String postAccessKey) {
        try {
            if (!TextUtils.isEmpty(postAccessKey))
            { isGetConsumers = false;
                sessionStore = SessionManager.getInstance();
                sessionStore.init(getApplicationContext());
                sessionStore.put("token", postAccessKey);
                sessionStore.put("auth", "1");
                sessionStore.put("url", "quick/");
                JSONObject params = new JSONObject();
                params.put("consumerNum", consumerNumber);
                params.put("billNum", mobile);
                WebServiceFetchCmob getWS = new WebServiceFetchCmob();
                getWS.taskName = "getProfile";
                currentRequest = "getProfile";
                getWS.callback = this;
                getWS.execute(params);
            }
        } catch (Exception e) {
            AlertHelper.showAlert(QuickPay.this,"Connection Error"," Cannot Connect to Server");
        }
    }
    /**
     * Asks the auth/ endpoint for a signature for the given device id, with auth 0 and no token in
     * the session store. A flag-0 reply while currentRequest is still getQuickSig is stored by
     * saveSignature. onCreate calls this when no signature date is saved, or when the helper's
     * check on the saved date returns true.
     */
    private void fetchQuickSignature(String andId) {
        try {
            sessionStore = SessionManager.getInstance();
            sessionStore.init(getApplicationContext());
            sessionStore.put("auth", "0");
            sessionStore.put("url", "auth/");
            JSONObject params = new JSONObject();
            params.put("userId", andId);
            WebServiceFetchCmob getWS = new WebServiceFetchCmob();
            currentRequest = "getQuickSig";
            getWS.taskName = "getQuickSig";
            getWS.callback = this;
            getWS.execute(params);
        } catch (Exception e) {
            // The progress dialog may not exist yet when this runs from onCreate, hence the null
            // check before dismissing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
        }
            AlertHelper.showAlert(QuickPay.this,"Connection Error"," Cannot Connect to Server");
        }
    }

    /**
     * Accepts exactly 10 digits whose first digit is not 0, and rejects null. For example,
     * 9876543210 passes, while 0123456789 and 98765 fail.
     */
    private static boolean isValidMobileNumber(String mobile) {
        if (mobile == null)
            return false;
        Pattern pattern = Pattern.compile("^[1-9][0-9]{9}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }
    /**
     * Stores the signature under androidId_qksig and the current local time, as yyyy-MM-dd
     * HH:mm:ss, under androidId_sig_date. onCreate reads that date later to decide whether to
     * fetch again. Empty or null input leaves both keys unchanged. commit writes synchronously, so
     * both keys are on disk before the method returns.
     */
    private void saveSignature(String signature) {
        if (TextUtils.isEmpty(signature) || signature == null) {
            return;
        }
        SharedPreferences sp = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String timestamp = dateFormat.format(date);
        String db = androidId + "_sig_date";
        Ed.putString(db, timestamp);
        db = androidId + "_qksig";
        Ed.putString(db, signature);
        Ed.commit();
    }
    /**
     * Writes the token under androidId_access_token with a synchronous commit. No access date is
     * written here.
     */
    private void saveAccessToken(String toke) {
        SharedPreferences sp = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        String db = androidId + "_access_token";
        Ed.putString(db, toke);
        Ed.commit();
    }
    /**
     * Formats the current time in the same pattern that saveSignature stores, so onCreate can
     * parse the saved and current values with a single format.
     */
    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
    /**
     * SafetyNet attestation success handler. It dismisses the progress dialog if it is showing and
     * keeps the JWS result as accessToken, which the validate requests then send as nickName.
     */
    private com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse> fetchListener = new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse>() {
        @Override
        public final void onSuccess(com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse sReadResponse) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            accessToken = sReadResponse.getJwsResult();
        }
    };
    /**
     * Same as fetchListener, except that it leaves the progress dialog alone.
     */
    private com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse> tokenListener = new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse>() {
        @Override
        public final void onSuccess(com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse accessTokenResponse) {
            accessToken = accessTokenResponse.getJwsResult();
        }
    };
    /**
     * On attestation failure it clears accessToken, so validate requests fall back to nickName 0.
     * It also removes the access_date entry from quick_access and dismisses the progress dialog if
     * one exists.
     */
    private com.google.android.gms.tasks.OnFailureListener logoutListener = new com.google.android.gms.tasks.OnFailureListener() {
        @Override
        public final void onFailure(Exception e) {
            accessToken = null;
            SharedPreferences mSharedPreferences = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove("access_date");
            editor.commit();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Handles every reply. It first dismisses the progress dialog, stops the shimmer for
     * findConsumers and shows the form again, then reads wsErrorFlag and wsDisplayMessage.
     * Malformed JSON or a missing field throws into the outer catch, which shows a generic retry
     * alert. The flag chooses the action. Only flag 0 splits further on currentRequest. Flags 8080
     * and 8006 act only for validateQuickUser and leave the screen unchanged otherwise.
     */
    @Override
    public void onResponse(String data) {
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (currentRequest == "findConsumers") {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
            // The form is shown again for every reply, so a search that ends in a warning returns
            // the user to editable fields.
            quickLayout.setVisibility(View.VISIBLE);
            JSONObject obj = new JSONObject(data);
            String errorCode = obj.getString("wsErrorFlag");
            String errormsg = obj.getString("wsDisplayMessage");

            // Flag 75 opens Main without showing any message.
            if (errorCode.equalsIgnoreCase("75")) {
                Intent mIntent = new Intent(getApplicationContext(), Main.class);
                startActivity(mIntent);

            } else if (errorCode.equalsIgnoreCase("76")) {
                DialogHelper.showWarning(QuickPay.this, errormsg);

            } else if (errorCode.equalsIgnoreCase("1000")) {
                DialogHelper.showWarning(QuickPay.this, errormsg);

            } else if (errorCode.equalsIgnoreCase("-1")) {
                DialogHelper.showWarningWithTitle(QuickPay.this, "Warning", errormsg);

            } else if (errorCode.equalsIgnoreCase("8001") || errorCode.equalsIgnoreCase("8111")) {
                // Flags 8001 and 8111 show the server message and then move to Main through
                // DialogHelper.
                DialogHelper.showWarningThenNavigate(this, errormsg, new Intent(QuickPay.this, Main.class));

            } else if (errorCode.equalsIgnoreCase("8007")) {
                DialogHelper.showWarningThenNavigate(this, "Service is temporarily down", new Intent(QuickPay.this, Main.class));

            } else if (errorCode.equalsIgnoreCase("8112") || errorCode.equalsIgnoreCase("8113") || errorCode.equalsIgnoreCase("8114") || errorCode.equalsIgnoreCase("8002") || errorCode.equalsIgnoreCase("8115")) {
                // These flags only show the server message, leaving the user on the form to try
                // again.
                DialogHelper.showWarning(QuickPay.this, errormsg);

            } else if (errorCode.equalsIgnoreCase("8004") || errorCode.equalsIgnoreCase("8005")) {
                // Signature rejected: request a new one
                String  userId = androidId;
                try {
                    sessionStore = SessionManager.getInstance();
                    sessionStore.init(getApplicationContext());
                    sessionStore.put("auth", "0");
                    sessionStore.put("url", "auth/");
                    JSONObject params = new JSONObject();
                    params.put("userId", userId);
                    WebServiceFetchCmob getWS = new WebServiceFetchCmob();
                    // The same signature request as fetchQuickSignature, but tagged
                    // getQuickSigReCheck in currentRequest. The success reply is still stored by
                    // saveSignature.
                    currentRequest = "getQuickSigReCheck";
                    getWS.taskName = "getQuickSig";
                    getWS.callback = this;
                    getWS.execute(params);
                } catch (Exception e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertHelper.showAlert(QuickPay.this, "Connection Error", " Cannot Connect to Server");
                }

            } else if (errorCode.equalsIgnoreCase("8011") || errorCode.equalsIgnoreCase("8012")) {
                DialogHelper.showWarningThenNavigate(this, errormsg, new Intent(QuickPay.this, Main.class));

            } else if (errorCode.equalsIgnoreCase("8084")) {
                // A token in this reply is handled like a successful validateQuickUser: the token
                // is saved, and isGetConsumers chooses between consumer search and profile lookup.
                String token = obj.getString("token");
                saveAccessToken(token);
                if(!isGetConsumers)
                { fetchProfile(token);}
                else if (isGetConsumers)
                { findConsumers(token); }

            } else if (errorCode.equalsIgnoreCase("0")) {
                // Flag 0 means success, and what to do with resultData or token depends on which
                // request was sent last.
                if (currentRequest == "getQuickSig") {
                    String signature = obj.getString("resultData");
                    saveSignature(signature);
                } else if (currentRequest == "getQuickSigReCheck") {
                    String signature = obj.getString("resultData");
                    saveSignature(signature);
                } else if (currentRequest == "validateQuickUser") {
                    // A validated user gets a token straight away, with no OTP step. The flag set
                    // by the pressed button then chooses the next request.
                    String token = obj.getString("token");
                    saveAccessToken(token);
                    if(!isGetConsumers)
                    {
                        fetchProfile(token);
                    }
                    else if (isGetConsumers)
                    { findConsumers(token); }

                } else if (currentRequest == "findConsumers") {
                    // resultData is a JSON string whose consumerPayByMobileHistoryList field is
                    // itself a JSON array string, hence the two extra parse steps.
                    String resultData = obj.getString("resultData");
                    JSONObject obj2 = new JSONObject(resultData);
                    String consumerList = obj2.getString("consumerPayByMobileHistoryList");
                    JSONArray array = new JSONArray(consumerList);
                    List<String> servicesName = new ArrayList<String>();
                    List<ConsumerByMobileNum> servicesList = new ArrayList<ConsumerByMobileNum>();
                    // With exactly one match, the form is filled in place and the user presses
                    // submit next. Any other count, zero included, opens QuickPayConsumers with
                    // the list as Gson JSON, so an empty array yields an empty list on that
                    // screen.
                    if(array.length()==1){
                        JSONObject cobj = array.getJSONObject(0);
                        String consumerNo = cobj.getString("consumerNumber");
                        String mailId = cobj.getString("emailId");
                        String consumerName = cobj.getString("firstName");
                        // org.json's getString returns the text null for a JSON null, so that
                        // value is skipped to keep the email field blank.
                        if(!mailId.equalsIgnoreCase("null"))
                        { emailField.setText(mailId);}
                        consumerNumberField.setText(consumerNo);
                        consumerNameView.setText(consumerName);
                    }else{
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject cobj = array.getJSONObject(i);
                            String consumerNo = cobj.getString("consumerNumber");
                            String mailId = cobj.getString("emailId");
                            String consumerName = cobj.getString("firstName");
                            String phone = cobj.getString("mobileNumber");
                            String regType = cobj.getString("regType");
                            // Each entry carries isForOthers so that the next screen keeps the
                            // pay-for-others mode.
                            ConsumerByMobileNum cObj = new ConsumerByMobileNum(consumerNo, phone, consumerName, regType, mailId, isForOthers);
                            servicesList.add(cObj);
                        }
                        Gson gson = new Gson();
                        String jsoncList = gson.toJson(servicesList);
                        Intent gotoCnriq = new Intent(QuickPay.this, QuickPayConsumers.class);
                        gotoCnriq.putExtra("jsonconsList", jsoncList);
                        gotoCnriq.putExtra("isgetcons", isGetConsumers);
                        gotoCnriq.putExtra("mobile", mobile);
                        startActivity(gotoCnriq);
                    }
                } else if (currentRequest == "getProfile") {
                    // tariffCode, tariffName, firstName and sourceSystemFlag are read with
                    // getString and throw into the outer catch when absent. The other fields use
                    // optString and become empty text.
                    String resultatData = obj.getString("resultData");
                    JSONObject obj3 = new JSONObject(resultatData);
                    String sourceSystemFlag = obj3.getString("sourceSystemFlag");
                    String consumerName = obj3.getString("firstName");
                    String industryName = obj3.optString("industryName");
                    String connectedLoad = obj3.optString("connectedLoad");
                    String connectedLoadUom = obj3.optString("connectedLoadUom");
                    String connStatus = obj3.optString("connStatus");
                    String connCatSubgroupId = obj3.optString("connCatSubgroupId");
                    String tariffCode = obj3.getString("tariffCode");
                    String tariffName = obj3.getString("tariffName");
                    String tariffId = obj3.optString("tariffCode");
                    String sectionName = obj3.optString("sectionName");
                    // Removes the words Electrical Section from the name. For example, X
                    // Electrical Section with code 123 is later shown as X -123.
                    sectionName = sectionName.replace("Electrical Section", "");
                    String sectionCode = obj3.optString("sectionCode");
                    // The connection status and category are checked only when sourceSystemFlag is
                    // 1. Any other flag goes straight to Quickpay2.
                    if (sourceSystemFlag.equalsIgnoreCase("1")) {
                        // Statuses 1, 2 and 3 allow payment. For any other status the text starts
                        // as Not Connected. for 0 or Not Active, and statuses 4 to 7 then replace
                        // it. For example, 5 gives Under R R Action. and 9 stays Not Active.
                        if ((!connStatus.equalsIgnoreCase("1")) && (!connStatus.equalsIgnoreCase("2")) && (!connStatus.equalsIgnoreCase("3"))) {
                            String statusText;
                            if (connStatus.equalsIgnoreCase("0"))
                                statusText = "Not Connected.";
                            else
                                statusText = "Not Active";
                            if (connStatus.equalsIgnoreCase("4"))
                                statusText = "Dismantled.";
                            if (connStatus.equalsIgnoreCase("5"))
                                statusText = "Under R R Action.";
                            if (connStatus.equalsIgnoreCase("6"))
                                statusText = "Account Closed.";
                            if (connStatus.equalsIgnoreCase("7"))
                                statusText = "Fully Settled.";
                            DialogHelper.showWarningWithTitle(QuickPay.this, "Online Not Allowed", "Consumer status is " + statusText);
                        } else if (connCatSubgroupId.equalsIgnoreCase("305")) {
                            DialogHelper.showWarningWithTitle(QuickPay.this, "Online Not Allowed", "Krishi Bhavan consumer Warning payment is not allowed");
                        } else {
                            // Quickpay2 receives the consumer number, mobile and email as entered
                            // on this screen, plus name, tariff, section and load from the reply.
                            // The tariff is shown as the name, two spaces, then the code in
                            // parentheses. The load joins value and unit with no space, so 5 and
                            // kW give 5kW.
                            Intent gotoQuickpay2 = new Intent(QuickPay.this, Quickpay2.class);
                            gotoQuickpay2.putExtra("code", consumerNumber);
                            gotoQuickpay2.putExtra("name", consumerName);
                            gotoQuickpay2.putExtra("phn", mobile);
                            gotoQuickpay2.putExtra("mail", email);
                            gotoQuickpay2.putExtra("tariff", tariffName + "  (" + tariffCode + ")");
                            gotoQuickpay2.putExtra("section", sectionName + "-" + sectionCode);
                            gotoQuickpay2.putExtra("load", connectedLoad + connectedLoadUom);
                            gotoQuickpay2.putExtra("is_foa", isForOthers);
                            gotoQuickpay2.putExtra("isgetcons", isGetConsumers);
                            startActivity(gotoQuickpay2);
                        }
                    } else {

                        // Same extras as above, reached without the status and category checks.
                        Intent gotoQuickpay2 = new Intent(QuickPay.this, Quickpay2.class);
                        gotoQuickpay2.putExtra("code", consumerNumber);
                        gotoQuickpay2.putExtra("name", consumerName);
                        gotoQuickpay2.putExtra("phn", mobile);
                        gotoQuickpay2.putExtra("mail", email);
                        gotoQuickpay2.putExtra("tariff", tariffName + "  (" + tariffCode + ")");
                        gotoQuickpay2.putExtra("section", sectionName + "-" + sectionCode);
                        gotoQuickpay2.putExtra("load", connectedLoad + connectedLoadUom);
                        gotoQuickpay2.putExtra("is_foa", isForOthers);
                        gotoQuickpay2.putExtra("isgetcons", isGetConsumers);
                        startActivity(gotoQuickpay2);
                    }
                }
            } else if (errorCode.equalsIgnoreCase("8080")) {
                // An 8080 reply to validateQuickUser carries an OTP id in resultData. The OTP
                // screen gets the entered values and both mode flags so it can continue the same
                // flow.
                if (currentRequest == "validateQuickUser") {
                    String otpId = obj.getString("resultData");
                    Intent in = new Intent(this, otpActivity.class);
                    in.putExtra("cons_no", consumerNumber);
                    in.putExtra("email", email);
                    in.putExtra("mobile", mobile);
                    in.putExtra("otpId", otpId);
                    in.putExtra("is_foa", isForOthers);
                    in.putExtra("isgetcons", isGetConsumers);
                    startActivity(in);
                }
            } else if (errorCode.equalsIgnoreCase("8006")) {
                if (currentRequest == "validateQuickUser") {
                    // For validateQuickUser, flag 8006 shows the server message and then returns
                    // to Main.
                    DialogHelper.showWarningThenNavigate(this, errormsg, new Intent(QuickPay.this, Main.class));
                }
            } else {
                // Flags not listed above show the server message under a connection-failure title.
                AlertHelper.showAlert(QuickPay.this, "Cannot connect to the Server", errormsg);
            }
        } catch (Exception e) {
            // Covers parse errors and failures inside any branch, including a missing required
            // field in a reply.
            AlertHelper.showAlert(QuickPay.this, "Something went wrong", "Please Try Again");
        }
    }

    /**
     * Closes only this screen when back is pressed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Wires the views and sets the title and isForOthers from the launch extras. It then decides
     * on access and signature state before installing the button handlers. With no saved access
     * date, a rooted device is sent to Main; otherwise a signature is fetched if none is saved or
     * the saved one is old enough. With a saved date within accessValidityDays, only the root
     * check runs. Past that window, the no-date path is repeated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_quick_pay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        quickLayout = (LinearLayout) findViewById(R.id.lv_quick);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.setVisibility(View.GONE);
        // Starts in consumer-search mode until one of the buttons chooses.
        isGetConsumers = true;
        androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        sessionStore = SessionManager.getInstance();
        sessionStore.init(getApplicationContext());
        consumerNumberField=(EditText) findViewById(R.id.Qconsno);
         Bundle in=getIntent().getExtras();
        isForOthers = false;
        // Any extras at all, whatever their keys, switch the screen to Pay for Others mode.
        if(in!=null) {
            getSupportActionBar().setTitle("Pay for Others");
            isForOthers=true;
        }
        else{
            getSupportActionBar().setTitle("Quick Pay");
        }
        emailField = findViewById(R.id.Qemail);
        phoneField = findViewById(R.id.Qphone);
        consumerNameView=(TextView) findViewById(R.id.ConsName);
        submitButton=(Button) findViewById(R.id.Qsubmit);
        popupButton=(Button) findViewById(R.id.btn_pop);
        SharedPreferences sp = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
        String db = "";
        // The access date decides both which checks run here and whether the buttons ask for OTP
        // confirmation.
        db = androidId + "_access_date";
        String saveTime = sp.getString(db, null);
        Date date = null;

        if (saveTime == null) {
            // A rooted device gets an alert and Main is started, and no signature is requested.
            if (isDeviceRooted(getApplicationContext())) {

                AlertHelper.showAlert(getApplicationContext(), "Device is Rooted", "We found indication of root");
                Intent mIntent = new Intent(this, Main.class);
                startActivity(mIntent);
            } else {
                {

                    db = androidId + "_sig_date";
                    String savesTime = sp.getString(db, null);
                    String currenTime = currentTimestamp();
                    // Request a new signature only when the stored one is old enough
                    if (savesTime != null) {
                        ImageDateUtils imageDateUtils = new ImageDateUtils();

                        try {

                            // Both times go through the same pattern, so the comparison has
                            // one-second precision. A stored date that fails to parse is only
                            // printed, and no signature is fetched.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date saveDate = format.parse(savesTime);
                            Date currentDate = format.parse(currenTime);
                            boolean isOneHourApart = imageDateUtils.isAtLeastOneHourApart(saveDate, currentDate);
                            if (isOneHourApart) {
                                fetchQuickSignature(androidId);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        fetchQuickSignature(androidId);
                    }
                }

            }
        } else {
            // The access date is parsed as yyyy-MM-dd only. Text after the date, such as a time,
            // is ignored, because DateFormat.parse(String) need not consume the whole string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = sdf.parse(saveTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date currentDate = new Date();
            int validity = accessValidityDays;
            long diff = currentDate.getTime() - date.getTime();
            // Whole days since midnight of the saved date, truncated. For example, 6 days and 23
            // hours gives 6, which passes the check below with validity 6, while exactly 7 days
            // gives 7 and falls to the re-check branch.
            int days = (int) (diff / (1000 * 60 * 60 * 24));
            int valday = validity;
            if (days <= valday) {
                // Inside the window, accessToken is cleared. When RootBeer finds nothing, only
                // rootCheckPassed is set, and no signature is requested.
                accessToken = null;
                if (!isDeviceRooted(getApplicationContext())) {
                    rootCheckPassed = true;
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertHelper.showAlert(getApplicationContext(), "Device is Rooted", "We found indication of root");
                    Intent mIntent = new Intent(this, Main.class);
                    startActivity(mIntent);
                }
            } else {
                // Past the window, the same root check and signature refresh as the no-date path
                // run.
                if (isDeviceRooted(getApplicationContext())) {

                    AlertHelper.showAlert(getApplicationContext(), "Device is Rooted", "We found indication of root");
                    Intent mIntent = new Intent(this, Main.class);
                    startActivity(mIntent);
                } else {
                    {

                        db = androidId + "_sig_date";
                        String savesTime = sp.getString(db, null);
                        String currenTime = currentTimestamp();
                        if (savesTime != null) {
                            ImageDateUtils imageDateUtils = new ImageDateUtils();

                            try {

                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date saveDate = format.parse(savesTime);
                                Date currentDate1 = format.parse(currenTime);
                                boolean isOneHourApart = imageDateUtils.isAtLeastOneHourApart(saveDate, currentDate1);
                                if (isOneHourApart) {
                                    fetchQuickSignature(androidId);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            fetchQuickSignature(androidId);
                        }
                    }

                }
            }
        }
        // Reads all three fields and validates each one, listing every failure in a single
        // warning. For example, a 9-digit mobile and a blank consumer number produce two lines.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consumerNumber = consumerNumberField.getText().toString();
                email = emailField.getText().toString();
                mobile = phoneField.getText().toString();
                Boolean isValid = true;
                String messages = "";
                boolean modCn = isValidMobileNumber(mobile);
                if (!modCn) {
                    messages = messages + "\n Enter valid Mobile Number";
                    isValid = false;
                }

                String conno = consumerNumber;
                // A consumer number is 13 digits: 1, then 1, 2 or 3, then 11 more digits. For
                // example, 1155001234567 passes, while 1455001234567 and any 12-digit value fail.
                if (conno == null || !Pattern.compile("^[1][1-3][0-9]{11}$", Pattern.CASE_INSENSITIVE).matcher(conno).matches()) {
                    messages = messages + "\n Enter valid Consumer Number";
                    isValid = false;
                }

                // Email is optional; only non-empty text is checked against Android's
                // EMAIL_ADDRESS pattern.
                if (!(TextUtils.isEmpty(email))) {
                    String emailId = email;
                    boolean mailSt = !(TextUtils.isEmpty(emailId) || !Patterns.EMAIL_ADDRESS.matcher(emailId).matches());
                    if (!mailSt) {
                        messages = messages + "\n Enter valid Email Id";
                        isValid = false;
                    }

                }

                if (!isValid) {
                    DialogHelper.showWarning(QuickPay.this, messages);

                }

                if (isValid) {
                    // Marks this as a profile lookup, so a token reply leads to fetchProfile for
                    // the entered consumer number.
                    isGetConsumers = false;
                    SharedPreferences sp = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                    String db = "";
                    db = androidId + "_access_date";
                    String saveTime = sp.getString(db, null);
                    // Without a stored access date the user has to confirm sending an OTP
                    if (saveTime == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuickPay.this);
                        builder.setTitle("Confirm");
                        String message="OTP will send to "+mobile+".Do you want to proceed?";
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                        // The dialog is created only after confirmation and is
                                        // dismissed at the start of onResponse. It is not
                                        // cancellable, so the user waits for the reply.
                                        progressDialog = new ProgressDialog(QuickPay.this);
                                        progressDialog.setTitle("Please Wait...");
                                        progressDialog.setCancelable(false);
                                        progressDialog.setMessage("Collecting Information...");
                                        progressDialog.show();
                                        // The mobile number is read again from the field at
                                        // confirmation time, while the mobile field of this class
                                        // still holds the value from when the button was pressed.
                                        String mobileP = phoneField.getText().toString();
                                        try {
                                            sessionStore = SessionManager.getInstance();
                                            sessionStore.init(getApplicationContext());
                                            sessionStore.put("auth", "0");
                                            sessionStore.put("url", "auth/");
                                            JSONObject params = new JSONObject();
                                            params.put("userId", androidId);
                                            // nickName carries the attestation token when one is
                                            // held, and the number 0 otherwise.
                                            if (accessToken != null && !accessToken.isEmpty()) {
                                                params.put("nickName", accessToken);
                                            } else {
                                                params.put("nickName", 0);
                                            }

                                            params.put("mobile", mobileP);
                                            WebServiceFetchCmob getWS = new WebServiceFetchCmob();
                                            // Setting currentRequest before execute sends the
                                            // reply down the validateQuickUser paths. Flag 0 saves
                                            // the token and continues, 8080 opens the OTP screen,
                                            // and 8006 returns to Main.
                                            currentRequest = "validateQuickUser";
                                            getWS.taskName = "validateQuickUser";
                                            getWS.callback = QuickPay.this;
                                            getWS.execute(params);
                                        } catch (Exception e) {
                                            AlertHelper.showAlert(QuickPay.this, "Connection Error", " Cannot Connect to Server");


                                        }
                                        dialog.dismiss();
                                    }

                                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog, final int id) {

                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                    else{
                        // With an access date saved, the confirmation step is skipped and the same
                        // validateQuickUser request is sent at once.
                        progressDialog = new ProgressDialog(QuickPay.this);
                        progressDialog.setTitle("Please Wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Collecting Information...");
                        progressDialog.show();
                        mobile = phoneField.getText().toString();
                        try {
                            sessionStore = SessionManager.getInstance();
                            sessionStore.init(getApplicationContext());
                            sessionStore.put("auth", "0");
                            sessionStore.put("url", "auth/");
                            JSONObject params = new JSONObject();
                            params.put("userId", androidId);
                            if (accessToken != null && !accessToken.isEmpty()) {
                                params.put("nickName", accessToken);
                            } else {
                                params.put("nickName", 0);
                            }
                            params.put("mobile", mobile);
                            WebServiceFetchCmob getWS = new WebServiceFetchCmob();
                            currentRequest = "validateQuickUser";
                            getWS.taskName = "validateQuickUser";
                            getWS.callback = QuickPay.this;
                            getWS.execute(params);
                        } catch (Exception e) {
                            AlertHelper.showAlert(QuickPay.this, "Connection Error", " Cannot Connect to Server");


                        }
                    }
                }
            }
        });
        // Pressing Done in the consumer number field clears the name shown from an earlier
        // single-match search, since it may no longer fit the edited number. Other actions return
        // false and keep their default handling.
        consumerNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    consumerNameView.setText("");
                    return true;
                }
                return false;
            }
        });
        // Searches consumers by mobile number only. The consumer number and email are read but not
        // checked.
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consumerNumber = consumerNumberField.getText().toString();
                email = emailField.getText().toString();
                mobile = phoneField.getText().toString();
                Boolean isValid = true;
                String messages = "";
                boolean modCn = isValidMobileNumber(mobile);
                if (!modCn) {
                    messages = messages + "\n Enter valid Mobile Number";
                    isValid = false;
                }
                if (!isValid) {
                    // Here the warning carries a WARNING title, unlike the submit handler's.
                    DialogHelper.showWarningWithTitle(QuickPay.this, "WARNING", messages);

                }
                if (isValid) {
                    SharedPreferences sp = getSharedPreferences("quick_access", Context.MODE_PRIVATE);
                    String db = "";
                    db = androidId + "_access_date";
                    String saveTime = sp.getString(db, null);
                    if (saveTime == null) {
                        // Set before the dialog so that a token reply, whether it follows
                        // confirmation or an OTP, leads to findConsumers.
                        isGetConsumers=true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuickPay.this);
                        builder.setTitle("Confirm");
                        String message="OTP will send to "+mobile+".Do you want to proceed?";
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                        progressDialog = new ProgressDialog(QuickPay.this);
                                        progressDialog.setTitle("Please Wait...");
                                        progressDialog.setCancelable(false);
                                        progressDialog.setMessage("Collecting Information...");
                                        progressDialog.show();
                                        String mobileP = phoneField.getText().toString();
                                        try {
                                            sessionStore = SessionManager.getInstance();
                                            sessionStore.init(getApplicationContext());
                                            sessionStore.put("auth", "0");
                                            sessionStore.put("url", "auth/");
                                            JSONObject params = new JSONObject();
                                            params.put("userId", androidId);
                                            if (accessToken != null && !accessToken.isEmpty()) {
                                                params.put("nickName", accessToken);
                                            } else {
                                                params.put("nickName", 0);
                                            }

                                            params.put("mobile", mobileP);
                                            WebServiceFetchCmob getWS = new WebServiceFetchCmob();
                                            currentRequest = "validateQuickUser";
                                            getWS.taskName = "validateQuickUser";
                                            getWS.callback = QuickPay.this;
                                            getWS.execute(params);
                                        } catch (Exception e) {
                                            AlertHelper.showAlert(QuickPay.this, "Connection Error", " Cannot Connect to Server");


                                        }
                                        dialog.dismiss();
                                    }

                                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog, final int id) {

                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                    else {
                        isGetConsumers =true;
                        progressDialog = new ProgressDialog(QuickPay.this);
                        progressDialog.setTitle("Please Wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Collecting Information...");
                        progressDialog.show();
                        // This path sends the mobile captured when the button was pressed, while
                        // the confirmed path rereads the field.
                        String mobileP = mobile;
                        try {
                            sessionStore = SessionManager.getInstance();
                            sessionStore.init(getApplicationContext());
                            sessionStore.put("auth", "0");
                            sessionStore.put("url", "auth/");
                            JSONObject params = new JSONObject();
                            params.put("userId", androidId);
                            if (accessToken != null && !accessToken.isEmpty()) {
                                params.put("nickName", accessToken);
                            } else {
                                params.put("nickName", 0);
                            }
                            params.put("mobile", mobileP);
                            WebServiceFetchCmob getWS = new WebServiceFetchCmob();
                            currentRequest = "validateQuickUser";
                            getWS.taskName = "validateQuickUser";
                            getWS.callback = QuickPay.this;
                            getWS.execute(params);
                        } catch (Exception e) {
                            AlertHelper.showAlert(QuickPay.this, "Connection Error", " Cannot Connect to Server");


                        }
                    }
                }
            }
        });

    }
    /**
     * Every return to the screen drops the attestation token. Validate requests then send nickName
     * 0 unless a success listener sets a new token afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();
        accessToken = null;
    }
}
