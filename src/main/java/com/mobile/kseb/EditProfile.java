/*
 * Lets the user edit their name, email and mobile number, and change their password, on one screen
 * with two panels switched by two buttons. onCreate opens the encrypted local database with a key
 * from the native library, fills the profile panel from the last row of user_details, and wires up
 * the panel toggles. UpdateProfile and UpdatePwdClick check the input and, only when every check
 * passes, start a WebServiceFetchCmob task through sendProfileUpdate or changePassword. Each of
 * these records its request in pendingAction, so onResponse, called back through ResponseCallback,
 * knows which result it is handling. A successful profile update is added as a new user_details
 * row, which the next onCreate reads back.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.mobile.kseb.webservice.SessionManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class EditProfile extends AppCompatActivity implements ResponseCallback {

    //Define UI elements
    TextInputEditText oldPwdField, newPwdField, confirmPwdField, emailField, mobileField, nameField;
    TextInputLayout oldPwdLayout, newPwdLayout, confirmLayout;
    ListView menuList;
    CountryCodePicker countryCodePicker;
    Button commButton, pwdButton;
    Snackbar snackbar;

    //String variables to store error messages/ response data
    String errorMessage = "", oldPassword, newPassword, confirmPassword, userId, fullName, email, mobile, mobileCode;
    String[] slots = new String[3];

    /**
     * Static, so one value is shared by every EditProfile instance. onResponse compares it with
     * "changePassword" or "updateProfile" to choose the success branch, and it starts as
     * "updateProfile".
     */
    private static String pendingAction = "updateProfile";

    //Progress dialog and web service task
    ProgressDialog progressDialog;
    WebServiceFetchCmob WebServiceTask;

    //Encrypted database
    SQLiteDatabase db;

    static {
        // Loads the "keys" native library when the class loads, before any instance exists, so
        // getDbKey can be called in onCreate to get the database passphrase.
        System.loadLibrary("keys");
    }

    //Declare native methods
    public native String getDbKey();

    /**
     * Session store taken from SessionManager.getInstance() in onCreate. Both request methods
     * write "auth" and "url" into it, and it is cleared on back press and in onDestroy.
     */
    SessionManager appPrefs;

    /**
     * Method to call Web Service to Change user password
     *
     * @param userID      User ID
     * @param oldPassword Old Password
     * @param newPassword New Password
     * @return True/False
     */
    private boolean changePassword(String userID, String oldPassword, String newPassword) {
        try {
            // A new non-cancelable dialog is made for each request and replaces the field.
            // onResponse or the catch below closes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Changing User Password ....");
            progressDialog.show();
            // These two session values are written before the task starts. ForgotUser writes "0"
            // and "auth/" for its own request.
            appPrefs.put("auth", "1");
            appPrefs.put("url", "user/");
            JSONObject wsData = new JSONObject();
            wsData.put("userId", userID);
            wsData.put("oldPassword", oldPassword);
            wsData.put("newPassword", newPassword);
            WebServiceTask = new WebServiceFetchCmob();
            WebServiceTask.taskName = "changePassword";
            WebServiceTask.callback = this;
            // execute returns at once. The server's answer arrives later through onResponse,
            // because callback was set to this activity.
            WebServiceTask.execute(wsData);
            // Tags the request so a later success reply is handled as a password change: fields
            // are cleared and nothing is stored in the database.
            pendingAction = "changePassword";
            return true;
        } catch (Exception e) {
            // Any exception while building the JSON or starting the task ends up here. The dialog
            // is closed, a connection warning is shown, and false is returned.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, "Connection Error: Can not Connect to Server");
            return false;
        }
    }

    /**
     * Method to call Web Service to Update user profile
     *
     * @param userID     User ID
     * @param name       Full Name
     * @param email      Email ID
     * @param mobile     Mobile Number
     * @param mobileCode Mobile Country Code
     * @return True/False
     */
    private boolean sendProfileUpdate(String userID, String name, String email, String mobile, String mobileCode) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Profile Updating ....");
            progressDialog.show();
            appPrefs.put("auth", "1");
            appPrefs.put("url", "user/");
            JSONObject wsData = new JSONObject();
            wsData.put("userId", userID);
            wsData.put("firstName", name);
            wsData.put("mobile", mobile);
            wsData.put("email", email);
            wsData.put("mobileCode", mobileCode);
            WebServiceTask = new WebServiceFetchCmob();
            // Set before execute, so onResponse stores the submitted profile in user_details when
            // the reply succeeds.
            pendingAction = "updateProfile";
            WebServiceTask.taskName = "updateProfile";
            WebServiceTask.callback = this;
            WebServiceTask.execute(wsData);
            return true;
        } catch (Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, "Connection Error: Can not Connect to Server");
            return false;
        }
    }

    //Validate password
    private static boolean isValidPassword(final String password) {
        Pattern pattern;
        Matcher matcher;

        // The whole string must be 8 to 12 characters with no whitespace, and must contain a
        // non-letter, a digit and a character that is not a letter, digit or underscore. For
        // example "abc12345!" (9 characters, digits and '!') matches, but "abcdefgh1" has no
        // symbol and fails.
        final String PASSWORD_PATTERN = "^((?=.*[^a-zA-Z])(?=.*[0-9])(?=.*\\W)(?!.*\\s).{8,12})$";
        pattern = Pattern.compile(PASSWORD_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(password);

        return matcher.matches();
    }

    //Profile update button method
    public void UpdateProfile(View view) {
        fullName = nameField.getText().toString();
        email = emailField.getText().toString();
        mobile = mobileField.getText().toString();
        mobileCode = countryCodePicker.getSelectedCountryCode();
        // The picker gives the code without a prefix, so "91" becomes "0091". onCreate later turns
        // this stored value back into 91 with Integer.parseInt.
        mobileCode = "00" + mobileCode;

        Pattern pattern;
        Matcher matcher;
        errorMessage = "";

        String name = nameField.getText().toString();
        // The name must have at least 3 characters, and the regex below allows only letters and
        // whitespace up to 40, so valid lengths are 3 to 40. "Jo" fails here and "Ann Lee" passes.
        boolean nameCheckFlag = (name != null && name.length() >= 3);
        if (nameCheckFlag) {
            final String nameRegex = "^[a-zA-Z\\s]{1,40}$";
            pattern = Pattern.compile(nameRegex, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(name);
            nameCheckFlag = matcher.matches();
        }
        boolean flag = true;
        if (!nameCheckFlag) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid Name";
        }
        String email = emailField.getText().toString();
        // Empty text or text that does not match the platform email pattern is rejected.
        boolean emailCheckFlag = !(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches());
        if (!emailCheckFlag) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid Mail";
        }
        String mobile = mobileField.getText().toString();
        boolean mobileCheckFlag = (mobile != null);
        if (mobileCheckFlag) {
            // Exactly 10 digits, the first not zero. "9876543210" passes; "0876543210" and
            // "987654321" fail.
            final String mobileNumberRegex = "^[1-9][0-9]{9}$";
            pattern = Pattern.compile(mobileNumberRegex, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(mobile);
            mobileCheckFlag = matcher.matches();
        }
        if (!mobileCheckFlag) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid Mobile Number";
        }
        // Every failed check adds its own line to errorMessage, so one warning lists all problems.
        // The request is sent only when no check failed.
        if (!flag) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, errorMessage);
        }
        if (flag) {
            // The fields set at the top of this method keep the submitted values, and onResponse
            // reads them back to write the database row.
            if (sendProfileUpdate(userId, fullName, email, mobile, mobileCode)) {
                Toast.makeText(this, "User Profile updated successfully", Toast.LENGTH_SHORT);
            }
        }
    }

    //Change password button call method
    public void UpdatePwdClick(View view) {
        errorMessage = "";
        boolean flag = true;
        // All three fields must meet the isValidPassword rule, including the old password. Each
        // failure adds a line to errorMessage.
        if (!isValidPassword(oldPwdField.getText().toString())) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid OldPassword";
            oldPwdField.setFocusable(true);
        }
        if (!isValidPassword(newPwdField.getText().toString())) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid NewPassword";
            newPwdField.setFocusable(true);
        }
        if (!isValidPassword(confirmPwdField.getText().toString())) {
            flag = false;
            errorMessage = errorMessage + "\n Enter valid Confirm Password";
        }
        // Exact, case-sensitive comparison. "Abc@1234" against "abc@1234" counts as a mismatch.
        if (!newPwdField.getText().toString().equals(confirmPwdField.getText().toString())) {
            flag = false;
            errorMessage = errorMessage + "\n New Password-Confirm Password mismatch";
        }
        // These are saved even when validation fails, but they are sent only in the branch below.
        oldPassword = oldPwdField.getText().toString();
        newPassword = newPwdField.getText().toString();
        if (!flag) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, errorMessage);
        }
        if (flag) {
            changePassword(userId, oldPassword, newPassword);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the session values and stops any running request before going back to Home, so a
        // late reply does not reach this closed screen.
        appPrefs.clear();
        if (WebServiceTask != null && !WebServiceTask.isCancelled())
            WebServiceTask.cancel(true);
        finish();
        startActivity(new Intent(this, Home.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { //Method for initial setup when activity is called
        // The whole setup runs inside one try. Any failure, such as a database open error, is
        // shown in the alert built in the catch below.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_edit_profile);
            appPrefs = SessionManager.getInstance();
            appPrefs.init(getApplicationContext());
            menuList = findViewById(R.id.MenuList);
            commButton = findViewById(R.id.home_comm);
            pwdButton = findViewById(R.id.home_pwd);

            nameField = findViewById(R.id.editName);
            mobileField = findViewById(R.id.editMob);
            emailField = findViewById(R.id.editMail);
            countryCodePicker = findViewById(R.id.ccp);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                userId = extras.getString("userId");
            }

            // The SQLCipher native libraries must be loaded before the database can be opened. The
            // file is opened with the passphrase from getDbKey, or created if it does not exist.
            SQLiteDatabase.loadLibs(this);
            File databaseFile = this.getDatabasePath("ksebdb.db");
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, this.getDbKey(), null);
            Cursor c = db.rawQuery("SELECT * from user_details", new String[]{});

            // Only the last row is read. Each successful profile update adds a row, so the most
            // recent one fills the form.
            if (c != null && c.moveToLast()) {
                String Name = c.getString(c.getColumnIndex("Name"));
                String eMail = c.getString(c.getColumnIndex("eMail"));
                String mCode = c.getString(c.getColumnIndex("mCode"));
                String mNum = c.getString(c.getColumnIndex("mNum"));

                // If the last row has an empty mobile number, all fields are left blank and the
                // picker stays on its default.
                if (!mNum.equalsIgnoreCase("")) {
                    nameField.setText(Name);
                    emailField.setText(eMail);
                    mobileField.setText(mNum);

                    // The picker is detached from any carrier number field, then its default
                    // country is set from the stored code and selected. A stored "0091" parses to
                    // 91.
                    countryCodePicker.deregisterCarrierNumberEditText();
                    countryCodePicker.setDefaultCountryUsingPhoneCode(Integer.parseInt(mCode));
                    countryCodePicker.resetToDefaultCountry();
                }
            }
            c.close();

            oldPwdField = findViewById(R.id.editOldPwd);
            newPwdField = findViewById(R.id.editNewPwd);
            confirmPwdField = findViewById(R.id.editConfirmNewPwd);
            // The three fields have just been looked up and are not filled yet. The values used
            // for a request are read again in UpdatePwdClick.
            oldPassword = oldPwdField.getText().toString();
            newPassword = newPwdField.getText().toString();
            confirmPassword = confirmPwdField.getText().toString();
            oldPwdLayout = findViewById(R.id.FLayoutOldPwd);
            newPwdLayout = findViewById(R.id.FLayoutNewPwd);
            confirmLayout = findViewById(R.id.FLayoutConfirm);
            // The password hint is built once with indefinite length and dismissed right away. It
            // appears only when the password panel button is tapped, and it is hidden again by the
            // other button.
            snackbar = Snackbar.make(findViewById(android.R.id.content), "Password -Minimum 8-12 characters\n 1 alphabet,1 character,1 special character\n white spaces are not allowed", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_info_color));
            // Looks up the snackbar's own message view to allow up to 4 lines and to add an info
            // icon with padding to the left of the text.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(4);
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_outline_black_24dp, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.space_16));
            snackbar.dismiss();

            commButton.setBackgroundResource(R.drawable.redrowndedbtn);
            // Shows the Personal panel, hides Communictaion and hides the password hint. The
            // tapped button gets the red background and the other the blue one.
            commButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commButton.setBackgroundResource(R.drawable.redrowndedbtn);
                    pwdButton.setBackgroundResource(R.drawable.selblue);
                    LinearLayout l = findViewById(R.id.Personal);
                    l.setVisibility(View.VISIBLE);
                    l = findViewById(R.id.Communictaion);
                    l.setVisibility(View.GONE);
                    snackbar.dismiss();
                }
            });

            // The reverse of the handler above: it shows the hint, shows Communictaion, hides
            // Personal and swaps the button backgrounds.
            pwdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.show();
                    pwdButton.setBackgroundResource(R.drawable.redrowndedbtn);
                    commButton.setBackgroundResource(R.drawable.selblue);

                    LinearLayout l = findViewById(R.id.Personal);
                    l.setVisibility(View.GONE);
                    l = findViewById(R.id.Communictaion);
                    l.setVisibility(View.VISIBLE);
                }
            });

            oldPwdField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            newPwdField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            confirmPwdField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } catch (Exception e) {
            // If building the alert also fails, a long Toast with that second exception's message
            // is shown instead.
            String ex = e.getMessage();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Exception occured");
                builder.setMessage(ex)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            } catch (Exception ex1) {

                Toast.makeText(this, ex1.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public final void onResponse(String response) {
        try {
            // Both keys must be present. If either is missing, getString throws and the catch
            // below shows the connection warning.
            JSONObject obj = new JSONObject(response);
            String errorFlag = obj.getString("wsErrorFlag");
            String message = obj.getString("wsDisplayMessage");
            // "0" marks success. Any other flag shows the server's message.
            if (errorFlag.equalsIgnoreCase("0")) {
                if (pendingAction == "changePassword") {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showSuccess(this, "User Password Changed successfully");
                    // After a successful change, the three password fields are emptied, error text
                    // on their layouts is reset, and focus is removed.
                    oldPwdField.setText("");
                    newPwdField.setText("");
                    confirmPwdField.setText("");
                    oldPwdLayout.setError("");
                    newPwdLayout.setError("");
                    confirmLayout.setError("");
                    oldPwdField.clearFocus();
                    newPwdField.clearFocus();
                    confirmPwdField.clearFocus();
                }
                if (pendingAction == "updateProfile") {

                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showSuccess(this, "User Profile Updated successfully");

                    // These values come from the fields set in UpdateProfile when the request was
                    // sent. They are not read from the form again.
                    String name = fullName;
                    String mail = email;
                    String mNum = mobile;
                    String country = mobileCode;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Name", name);
                    contentValues.put("eMail", mail);
                    contentValues.put("mCode", country);
                    contentValues.put("mNum", mNum);

                    // Adds a new row rather than changing one, and onCreate later reads the last
                    // row. If the insert throws, the catch shows the connection warning, even
                    // though the server already reported success.
                    db.insertOrThrow("user_details", null, contentValues);
                }
            } else {
                // On a failed reply the dialog is closed before the warning so the two do not
                // overlap.
                progressDialog.dismiss();
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showWarning(this, message);
                // For flag "75", Main is started on top of this screen, and this activity is not
                // finished.
                if (errorFlag.equalsIgnoreCase("75")) {
                    startActivity(new Intent(getApplicationContext(), Main.class));
                }
            }
            // Covers the success paths, which do not close the dialog themselves.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            // Reached when the reply is not valid JSON, a key is missing, or the insert fails.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this, "Connection Error: Cannot Connect to Server");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the session values, stops any running request, and closes the database only if it
        // is still open.
        appPrefs.clear();
        if (WebServiceTask != null && !WebServiceTask.isCancelled())
            WebServiceTask.cancel(true);
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
