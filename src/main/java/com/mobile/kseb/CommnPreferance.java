/*
 * Lets a user view and change the mobile number, email and bill and outage alert settings for one
 * consumer. onCreate takes the consumer and user ids from the intent extras, shows a progress
 * dialog and sends a getCommnPref request through WebServiceFetchCmob with this activity as
 * callback. UpdateProfile checks the form and sends a registerBillAlert request the same way. Both
 * replies come back to onResponse, which reads the shared requestType field and the reply's
 * wsErrorFlag code to fill the form, show a summary snackbar, or warn and move to Home or Main.
 * Each request first puts auth and url entries on the SessionManager singleton, which back
 * navigation and onDestroy clear.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.mobile.kseb.webservice.SessionManager;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommnPreferance extends androidx.appcompat.app.AppCompatActivity implements ResponseCallback {
    String consumerId;
    String countryCode;
    String email;
    TextInputEditText emailField;
    String errorMessage;
    SessionManager apiManager;
    /**
     * The latest request task; onBackPressed and onDestroy cancel it if it is still running.
     */
    WebServiceFetchCmob fetchTask;
    AppCompatCheckBox mailBillCheckBox;
    String mobile;
    TextInputEditText mobileField;
    AppCompatCheckBox outageCheckBox;
    /**
     * Replaced for each request and dismissed at the start of onResponse, so a reply or an error
     * is what closes it.
     */
    ProgressDialog progressDialog;
    /**
     * Name of the last request sent; onResponse branches on it, so it is set before execute.
     */
    String requestType;
    AppCompatCheckBox smsBillCheckBox;
    Snackbar snackbar;
    String userId;

    /**
     * Sends the chosen contact details and alert codes and returns true once the task has started,
     * not when the server confirms; the real outcome arrives later in onResponse. If building or
     * starting the request throws, it closes the dialog, shows a connection warning and returns
     * false.
     */
    private boolean sendBillAlertRegistration(String consumerNumber, String email, String mobile, String billAlert, String omsAlert) {
        try {
            // The same two SessionManager entries that onCreate puts before its own request.
            apiManager.put("auth", "1");
            apiManager.put("url", "user/");
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle("Please Wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Bill Alert and OMS updating ....");
            this.progressDialog.show();
            JSONObject params = new JSONObject();
            params.put("consumerNum", consumerNumber);
            params.put("mobile", mobile);
            params.put("email", email);
            // The bill alert code goes out under the key otp and the outage flag under uniqueId;
            // keep these keys if the request body must keep its format.
            params.put("otp", billAlert);
            params.put("uniqueId", omsAlert);
            params.put("userId", this.userId);
            this.fetchTask = new WebServiceFetchCmob();
            // Set before execute so that onResponse, which may run as soon as the task finishes,
            // sees this request's name.
            this.requestType = "registerBillAlert";
            this.fetchTask.taskName = this.requestType;
            this.fetchTask.callback = this;
            this.fetchTask.execute(new JSONObject[]{params});
            return true;
        } catch (Exception e) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            DialogHelper.showWarning(this, "Connection Error: Can not Connect to Server");
            return false;
        }
    }

    /**
     * Shows msg in a snackbar with up to five lines, the info colour and a check icon padded by
     * space_12; each call replaces the stored snackbar reference.
     */
    private void showSnackbar(String msg) {
        // An indefinite snackbar stays up until it is dismissed, so the summary stays readable.
        this.snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        this.snackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_info_color));
        TextView textView = (TextView) this.snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_black_24dp, 0, 0, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.space_12));
        this.snackbar.show();
    }

    /**
     * Takes a View so it can serve as a click handler. Reads both fields, turns the checkboxes
     * into codes, validates, then sends. For example, SMS and outage checked with mail unchecked
     * gives billAlert "1" and omsAlert "1"; nothing checked sends "0" and "0".
     */
    public void UpdateProfile(View v) {
        String billAlert = "0";
        String omsAlert = "0";
        this.email = this.emailField.getText().toString();
        this.countryCode = "0091";
        this.mobile = this.mobileField.getText().toString();
        // Bill alert channel: 1 = SMS, 2 = mail, 3 = both
        if (this.mailBillCheckBox.isChecked() && this.smsBillCheckBox.isChecked()) {
            billAlert = "3";
        } else if (this.smsBillCheckBox.isChecked()) {
            billAlert = "1";
        } else if (this.mailBillCheckBox.isChecked()) {
            billAlert = "2";
        }
        if (this.outageCheckBox.isChecked()) {
            omsAlert = "1";
        }
        // Both checks always run, so one warning can list every failed field, each on its own
        // line.
        boolean isValid = true;
        this.errorMessage = "";
        if (this.emailField.getText() != null) {
            if (TextUtils.isEmpty(this.emailField.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(this.emailField.getText().toString()).matches()) {
                this.errorMessage += "\n Enter valid Mail";
                isValid = false;
            }
        }
        String mobileNumber = this.mobileField.getText().toString();
        // The number must be exactly ten digits with no leading zero: 9876543210 passes, while
        // 0876543210 and 987654321 fail.
        if (mobileNumber == null || !Pattern.compile("^[1-9][0-9]{9}$", Pattern.CASE_INSENSITIVE).matcher(mobileNumber).matches()) {
            this.errorMessage += "\n Enter valid Mobile Number";
            isValid = false;
        }
        // On a validation failure only the warning is shown and no request is sent.
        if (!isValid) {
            DialogHelper.showWarning(this, this.errorMessage);
        }
        if (isValid && sendBillAlertRegistration(this.consumerId, this.email, this.mobile, billAlert, omsAlert)) {
            Toast.makeText(this, "Updated successfully", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onResponse(String response) {
        String resultData = "";
        try {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            JSONObject jsonResponse = new JSONObject(response);
            String wsErrorFlag = jsonResponse.getString("wsErrorFlag");
            String wsDisplayMessage = jsonResponse.getString("wsDisplayMessage");
            // Flag 75 opens Main; 8101 and 1000 show a warning and then go to Home.
            if (wsErrorFlag.equalsIgnoreCase("75")) {
                startActivity(new Intent(getApplicationContext(), Main.class));
            } else if (wsErrorFlag.equalsIgnoreCase("8101")) {
                Intent myIntent = new Intent(getApplicationContext(), Home.class);
                DialogHelper.showWarningThenNavigate(this, "Consumer not mapped to user,Please Re-login", myIntent);
            } else if (wsErrorFlag.equalsIgnoreCase("1000")) {
                Intent myIntent2 = new Intent(getApplicationContext(), Home.class);
                DialogHelper.showWarningThenNavigate(this, wsDisplayMessage, myIntent2);
            } else if (wsErrorFlag.equalsIgnoreCase("0")) {
                if (this.requestType == "registerBillAlert") {
                    new DialogHelper().showSuccess(this, "Consumer Communication Details Updated successfully");
                    String MobilePrf = "";
                    String MailPrf = "";
                    String ExamsAlert = "";
                    if (TextUtils.isEmpty(this.mobileField.getText().toString())) {
                        MobilePrf = "Mobile Number is not Given";
                    } else {
                        MobilePrf = "Mobile Number:  " + this.mobileField.getText().toString();
                    }
                    if (TextUtils.isEmpty(this.emailField.getText().toString())) {
                        MailPrf = "Email ID is not Given";
                    } else {
                        MailPrf = "Email Id:  " + this.emailField.getText().toString();
                    }
                    // The SMS and mail boxes count as one bill switch: outage on with only mail on
                    // gives 1 and 1, so the summary reads "Outage,Bill Enabled".
                    int omsSwitch = this.outageCheckBox.isChecked() ? 1 : 0;
                    int billAlertSwitch = (this.smsBillCheckBox.isChecked() || this.mailBillCheckBox.isChecked()) ? 1 : 0;
                    // The four combinations of the two switches each set exactly one text.
                    if (omsSwitch == 0 && billAlertSwitch == 0) {
                        ExamsAlert = "Alerts - Outage,Bill Disabled.";
                    }
                    if (omsSwitch == 1 && billAlertSwitch == 1) {
                        ExamsAlert = "Alerts - Outage,Bill Enabled.";
                    } else if (omsSwitch == 1 && billAlertSwitch == 0) {
                        ExamsAlert = "Alerts -Outage Enabled,Bill Disabled.";
                    } else if (omsSwitch == 0 && billAlertSwitch == 1) {
                        ExamsAlert = "Alerts -Outage Disabled,Bill Enabled.";
                    }
                    showSnackbar(MobilePrf + "\n " + MailPrf + "\n " + ExamsAlert);
                }
            } else if (this.requestType == "getCommnPref" && wsErrorFlag.equalsIgnoreCase("100")) {
                if (jsonResponse.getString("resultData") != null) {
                    resultData = jsonResponse.getString("resultData");
                }
                // The summary and form update happen only when resultData is not empty.
                if ((this.requestType != "getCommnPref" || !TextUtils.isEmpty(resultData)) && resultData != null && resultData.length() != 0) {
                    JSONObject resJsonData = new JSONObject(resultData);
                    // All three boxes are cleared first, so only the codes in the reply end up
                    // checked.
                    this.outageCheckBox.setChecked(false);
                    this.mailBillCheckBox.setChecked(false);
                    this.smsBillCheckBox.setChecked(false);
                    String MobilePrf2 = "";
                    String MailPrf2 = "";
                    String ExamsAlert2 = "";
                    // The literal text "null" counts as no mobile number.
                    if (resJsonData.getString("mobile").equalsIgnoreCase("null") || resJsonData.getString("mobile") == null) {
                        MobilePrf2 = "Mobile Number is not Given";
                    } else {
                        MobilePrf2 = "Mobile Number:  " + resJsonData.getString("mobile").toString();
                        // The form field is filled only when the reply holds a real number, so a
                        // missing value leaves whatever the field already shows.
                        this.mobileField.setText(resJsonData.getString("mobile").toString());
                    }
                    if (resJsonData.getString("email").equalsIgnoreCase("null") || resJsonData.getString("email") == null) {
                        MailPrf2 = "Email ID is not Given";
                    } else {
                        this.emailField.setText(resJsonData.getString("email").toString());
                        MailPrf2 = "Email Id:  " + resJsonData.getString("email").toString();
                    }
                    // oms_alert "1" checks the outage box; any other value leaves it unchecked.
                    int omsSwitch2 = 0;
                    if (resJsonData.getString("oms_alert").equalsIgnoreCase("1")) {
                        this.outageCheckBox.setChecked(true);
                        omsSwitch2 = 1;
                    }
                    int billAlertSwitch2 = 0;
                    // bill_alert maps back the same way UpdateProfile builds it: 1 checks SMS, 2
                    // checks mail, 3 checks both. Any other value leaves both unchecked and the
                    // bill switch at 0. For example, bill_alert "3" with oms_alert "0" gives
                    // "Alerts - Bill Enabled,Outage Disabled."
                    if (resJsonData.getString("bill_alert").equalsIgnoreCase("1")) {
                        this.smsBillCheckBox.setChecked(true);
                        billAlertSwitch2 = 1;
                    }
                    if (resJsonData.getString("bill_alert").equalsIgnoreCase("2")) {
                        this.mailBillCheckBox.setChecked(true);
                        billAlertSwitch2 = 1;
                    }
                    if (resJsonData.getString("bill_alert").equalsIgnoreCase("3")) {
                        this.smsBillCheckBox.setChecked(true);
                        this.mailBillCheckBox.setChecked(true);
                        billAlertSwitch2 = 1;
                    }
                    if (omsSwitch2 == 0 && billAlertSwitch2 == 0) {
                        ExamsAlert2 = "Alerts - Outage,Bill Disabled.";
                    }
                    if (omsSwitch2 == 1 && billAlertSwitch2 == 1) {
                        ExamsAlert2 = "Alerts - Outage,Bill Enabled.";
                    } else if (omsSwitch2 == 1 && billAlertSwitch2 == 0) {
                        ExamsAlert2 = "Alerts - Outage Enabled,Bill Disabled.";
                    } else if (omsSwitch2 == 0 && billAlertSwitch2 == 1) {
                        ExamsAlert2 = "Alerts - Bill Enabled,Outage Disabled.";
                    }
                    // The server's display message heads the summary, followed by the mobile,
                    // email and alert lines.
                    showSnackbar(jsonResponse.getString("wsDisplayMessage") + "\n " + MobilePrf2 + "\n " + MailPrf2 + "\n " + ExamsAlert2);
                }
            } else {
                // Flag 1 only warns and keeps the user on this screen; every other code shows the
                // server message and then moves to Home.
                if (wsErrorFlag.equalsIgnoreCase("1001")) {
                    DialogHelper.showWarningThenNavigate(this, wsDisplayMessage, new Intent(this, Home.class));
                } else if (wsErrorFlag.equalsIgnoreCase("1000")) {
                    DialogHelper.showWarningThenNavigate(this, wsDisplayMessage, new Intent(this, Home.class));
                } else if (wsErrorFlag.equalsIgnoreCase("1")) {
                    DialogHelper.showWarning(this, "No data Updated");
                } else {
                    DialogHelper.showWarningThenNavigate(this, wsDisplayMessage, new Intent(this, Home.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Intent myIntent4 = new Intent(this, Home.class);
            DialogHelper.showWarningThenNavigate(this, "Connection Error: Can not Connect to Server", myIntent4);
        }
    }

    @Override
    public void onBackPressed() {
        this.apiManager.clear();
        WebServiceFetchCmob webServiceFetchCmob = this.fetchTask;
        if (webServiceFetchCmob != null && !webServiceFetchCmob.isCancelled()) {
            this.fetchTask.cancel(true);
        }
        finish();
        startActivity(new Intent(this, Home.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commn_preferance);
        this.apiManager = SessionManager.getInstance();
        this.apiManager.init(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle("Bill & Outage Alert");
        // The toolbar's navigation icon closes this screen and opens Home.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CommnPreferance.this.finish();
                Intent myIntent = new Intent(CommnPreferance.this, Home.class);
                CommnPreferance.this.startActivity(myIntent);
            }
        });
        // Id is the consumer number, used as the toolbar title and sent as consumerNum; userId is
        // kept for the later update request.
        Bundle myData = getIntent().getExtras();
        if (myData != null) {
            this.consumerId = myData.getString("Id");
            this.userId = myData.getString("userId");
        }
        getSupportActionBar().setTitle(this.consumerId);
        this.mobileField = (TextInputEditText) findViewById(R.id.editMob);
        this.emailField = (TextInputEditText) findViewById(R.id.editMail);
        this.mailBillCheckBox = (AppCompatCheckBox) findViewById(R.id.mail_bill_chk);
        this.smsBillCheckBox = (AppCompatCheckBox) findViewById(R.id.sms_bill_chk);
        this.outageCheckBox = (AppCompatCheckBox) findViewById(R.id.sms_outage_chk);
        // Shown before the fetch and dismissed in onResponse when the reply arrives.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("Please Wait...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        String id = this.consumerId.toString();
        try {
            this.apiManager.put("auth", "1");
            this.apiManager.put("url", "user/");
            JSONObject params = new JSONObject();
            params.put("consumerNum", id);
            this.fetchTask = new WebServiceFetchCmob();
            // Set before execute so that onResponse treats the reply as the initial load.
            this.requestType = "getCommnPref";
            this.fetchTask.taskName = this.requestType;
            this.fetchTask.callback = this;
            this.fetchTask.execute(new JSONObject[]{params});
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.apiManager.clear();
        WebServiceFetchCmob webServiceFetchCmob = this.fetchTask;
        if (webServiceFetchCmob != null && !webServiceFetchCmob.isCancelled()) {
            this.fetchTask.cancel(true);
        }
    }
}
