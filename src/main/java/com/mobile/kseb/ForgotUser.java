/*
 * Sends a user their user ID once they enter a consumer number and an email. UpdateProfile checks
 * both fields, sendUserId sends them through a WebServiceFetchCmob task, and onResponse, called
 * back through ResponseCallback, shows the result. pendingAction carries the request name from
 * sendUserId to onResponse. The progress dialog opened in sendUserId is closed in onResponse or in
 * the catch blocks. Success and several error flags lead back to Main.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.mobile.kseb.webservice.SessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotUser extends AppCompatActivity implements ResponseCallback {

    //Define UI elements
    TextInputEditText consumerNumberField, emailField;
    TextView titleView;
    //String variables to store error messages/ response data
    String errorMessage, pendingAction;
    //Progress dialog, web service task and session preferences
    ProgressDialog progressDialog;
    WebServiceFetchCmob WebServiceTask;
    SessionManager appPrefs;
    Snackbar snackbar;

    //Method to call web service to send user id
    private boolean sendUserId(String consumerNo, String mailID) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sending User ID to User Registered Mobile Number....");
            progressDialog.show();
            // This request writes "0" and "auth/" to the session store, where EditProfile writes
            // "1" and "user/".
            appPrefs.put("auth", "0");
            appPrefs.put("url", "auth/");
            JSONObject wsData = new JSONObject();
            wsData.put("consumerNo", consumerNo);
            wsData.put("emailId", mailID);
            WebServiceTask = new WebServiceFetchCmob();
            pendingAction = "sendUserId";
            WebServiceTask.taskName = "sendUserId";
            WebServiceTask.callback = this;
            WebServiceTask.execute(wsData);
            return true;
        } catch (Exception e) {
            // The null check covers an exception thrown before the dialog was created.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, "Connection Error: Cannot Connect to Server");
            return false;
        }
    }

    //Validates the input and requests the user id
    public void UpdateProfile(View view) {
        Pattern pattern;
        Matcher matcher;

        errorMessage = "";
        boolean flag = true;

        String consumerNumber = consumerNumberField.getText().toString();
        // getText().toString() gives a non-null string, so in practice the regex below always
        // decides this check.
        boolean consCheckFlag = (consumerNumber != null);
        if (consCheckFlag) {
            // Exactly 13 digits: the first must be 1 and the second 1, 2 or 3. "1234567890123"
            // passes; "1434567890123" fails on its second digit.
            final String consNumberRegex = "^[1][1-3][0-9]{11}$";
            pattern = Pattern.compile(consNumberRegex, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(consumerNumber);
            consCheckFlag = matcher.matches();
        }
        if (!consCheckFlag) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid consumer number";
        }

        String emaild = emailField.getText().toString();
        // The email is rejected when empty or when it does not match the platform email pattern.
        // Both errors can appear together in one warning.
        boolean emailCheckFlag = !(TextUtils.isEmpty(emaild) || !Patterns.EMAIL_ADDRESS.matcher(emaild).matches());
        if (!emailCheckFlag) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid Mail";
        }

        if (!flag) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, errorMessage);
        }
        if (flag) {
            // The field text is read again here, and it is the same text that was just validated.
            if (sendUserId(consumerNumberField.getText().toString(), emailField.getText().toString())) {
                Toast.makeText(this, "User ID send to User Registerd Mobile successfully", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_send_user);
        appPrefs = SessionManager.getInstance();
        appPrefs.init(getApplicationContext());

        titleView = findViewById(R.id.reg);
        titleView.setText("Forgot User Id");
        // Unlike the hint in EditProfile, this indefinite snackbar is shown as soon as the screen
        // opens, and it stays until it is dismissed.
        snackbar = Snackbar.make(findViewById(android.R.id.content), "User Id will be send to User's Registered Mobile number and Email", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_info_color));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_black_24dp, 0, 0, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.space_16));
        snackbar.show();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Forgot User Id");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The toolbar back arrow only finishes this activity and does not start another screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        consumerNumberField = findViewById(R.id.cons_num);
        emailField = findViewById(R.id.email);

        // Returning false lets the field handle the touch as usual, so focus and cursor placement
        // still happen after focusability is turned on.
        consumerNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                consumerNumberField.setFocusable(true);
                consumerNumberField.setFocusableInTouchMode(true);
                return false;
            }
        });

        emailField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailField.setFocusable(true);
                emailField.setFocusableInTouchMode(true);
                return false;
            }
        });

    }

    @Override
    public final void onResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String errorFlag = obj.getString("wsErrorFlag");
            String message = obj.getString("wsDisplayMessage");
            // The dialog is closed first, before any branch, so every reply path leaves it closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (errorFlag.equalsIgnoreCase("0")) {
                // Only a success reply for sendUserId is acted on; a success with any other
                // pendingAction shows nothing.
                if (pendingAction == "sendUserId") {
                    final DialogHelper dialogHelper = new DialogHelper();
                    Intent intent = new Intent(this, Main.class);
                    // The helper shows the message and, on OK, opens Main and closes this screen.
                    dialogHelper.showSuccessThenNavigate(this, message, intent);
                    return;
                }
            }
            // For Error flags
            else {
                // Flag "75" opens Main without showing a message and without finishing this
                // screen.
                if (errorFlag.equalsIgnoreCase("75")) {
                    startActivity(new Intent(getApplicationContext(), Main.class));
                } else if (errorFlag.equalsIgnoreCase("8001") || errorFlag.equalsIgnoreCase("8111")) {
                    // For these two flags the server's message is shown and the helper then opens
                    // Main.
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showWarningThenNavigate(this, message, new Intent(this, Main.class));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Service Not Available
                else if (errorFlag.equalsIgnoreCase("8007")) {
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showWarningThenNavigate(this, "Service is temporarily down", new Intent(this, Main.class));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (errorFlag.equalsIgnoreCase("-1")) {
                    // For "-1" the server's own message is shown and the user stays on this screen
                    // to try again.
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showWarning(this, message);
                    errorMessage = "";
                } else {
                    // Any other flag gets a fixed generic message instead of the server text.
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showWarning(this, "Something went wrong,Try after sometime");
                    errorMessage = "";
                }
            }

        } catch (Exception e) {
            // Reached when the reply cannot be parsed or lacks either key. The stack trace is
            // logged and a connection warning is shown.
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, "Connection Error: Cannot Connect to Server");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared session values and cancels a request that is still running, so its
        // reply does not reach this destroyed screen.
        appPrefs.clear();
        if (WebServiceTask != null && !WebServiceTask.isCancelled()) {
            WebServiceTask.cancel(true);
            Log.d("asyncTask", "onDestroy: ");
        }
    }
}
