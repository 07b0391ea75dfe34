/*
 * Runs the second step of a three-step signup: it collects name, mobile number, user id, email and
 * password, validates them, and sends them to a web service with the consumer and bill numbers
 * taken from the fragment arguments. onCreateView binds the inputs, restores any draft saved in
 * the "user_profile" preferences, and wires the host activity's Next and Prev buttons. Next
 * validates every field, shows a blocking progress dialog and calls submitRegistration, which
 * builds a JSON request and starts WebServiceFetchCmob with this fragment as its callback.
 * onResponse dismisses the dialog and, on success, clears the draft and opens the activation
 * screen. Prev saves a draft and swaps in ConsumerFragment.
 */
package com.mobile.kseb;

import android.os.Bundle;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.mobile.kseb.webservice.SessionManager;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements ResponseCallback so the web task started in submitRegistration can hand its raw
 * response string back to onResponse.
 */
public final class SignupFragment extends Fragment
        implements ResponseCallback {
    /**
     * Stays null until the first valid Next tap, and each valid tap creates a new one.
     * submitRegistration's error path or onResponse dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Session singleton, initialised in onCreateView; submitRegistration writes "auth" and "url"
     * into it before each request.
     */
    SessionManager prefs;

    /**
     * Cleared at the start of each Next tap, then one newline-prefixed line is appended for each
     * failed check, so all problems are reported together.
     */
    String errorMessage = "";

    /**
     * Both numbers come from the fragment arguments, and Prev writes them to the draft
     * preferences.
     */
    String consumerNumber = "";

    String billNumber = "";
    TextInputEditText nameInput;

    TextInputEditText mobileInput;

    TextInputEditText userIdInput;

    TextInputEditText emailInput;

    CountryCodePicker countryCodePicker;

    TextInputEditText passwordInput;

    TextInputEditText confirmPasswordInput;

    /**
     * Three labels for the progress bar, in the same order as the "2 of 3" counter text set for
     * this step.
     */
    String[] stateLabels = {"Consumer", "Personal", "Activation"};
    private View rootView;
    /**
     * Static, so every instance shares it; it is set before each request and checked in
     * onResponse.
     */
    private static String requestType = "signup";

    /**
     * Starts as "91", is read from the picker on each Next tap, and gets a "00" prefix in
     * submitRegistration ("91" becomes "0091"). Prev saves whatever value it holds at that moment.
     */
    String countryCode = "91";

    /**
     * Accepts 8 to 12 characters with no whitespace, at least one digit and at least one non-word
     * character, ignoring case. For example, "abc12345!" passes, "abcdefgh"
     * fails (no digit), and "abc 1234!" fails (contains a space). Null returns false.
     */
    static boolean isValidPassword(String str) {
        if (str == null) {
            return false;
        }
        // The match must cover the whole string, and \W treats underscore as a word character, so
        // "abc12345_" fails while "abc12345#" passes. A digit already satisfies the first
        // lookahead, so that one never rejects anything on its own.
        return Pattern
                .compile("^((?=.*[^a-zA-Z])(?=.*[0-9])(?=.*\\W)(?!.*\\s).{8,12})$",
                        Pattern.CASE_INSENSITIVE).matcher(str).matches();
    }

    /**
     * Reads the "consumer" and "bill" arguments, and uses nextButton, prevButton and
     * imageNoTextView from the host activity, so both the arguments and those views must exist
     * before this runs.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.fragment_user_stepper,
                container, false);

        prefs = SessionManager.getInstance();
        // The singleton is initialised here, before any Next tap can reach submitRegistration and
        // write to it.
        prefs.init(getActivity().getApplicationContext());

        StateProgressBar stateProgressBar = rootView
                .findViewById(R.id.your_state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(stateLabels);

        this.nameInput = rootView.findViewById(R.id.name);

        this.mobileInput = rootView.findViewById(R.id.mobile);

        this.userIdInput = rootView.findViewById(R.id.uid);

        this.emailInput = rootView.findViewById(R.id.email);

        this.countryCodePicker = rootView.findViewById(R.id.ccp);

        // Detaches the picker from any carrier number field, so the mobile field is checked only
        // by the ten-digit regex in the Next handler.
        this.countryCodePicker.deregisterCarrierNumberEditText();

        // Sets 91 as the picker's default; resetToDefaultCountry below then applies it as the
        // current selection.
        countryCodePicker
                .setDefaultCountryUsingPhoneCode(Integer.parseInt("91"));

        this.countryCodePicker.resetToDefaultCountry();

        this.passwordInput = rootView.findViewById(R.id.newPwd);
        this.confirmPasswordInput = rootView.findViewById(R.id.confirmNewPwd);

        // Disable copy/paste on all input fields
        passwordInput.setLongClickable(false);
        passwordInput.setTextIsSelectable(false);
        // All six inputs get the same setup: they are not long-clickable or selectable, and their
        // action-mode callback returns false from onCreateActionMode. The cut, copy and paste bar
        // therefore never opens, and values must be typed in.
        passwordInput.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public final boolean onActionItemClicked(ActionMode mode,
                                                             MenuItem item) {
                        return false;
                    }

                    @Override
                    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Returning false here cancels the action mode, so the callback's other
                        // methods have no menu to act on.
                        return false;
                    }

                    @Override
                    public final void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                });
        confirmPasswordInput.setLongClickable(false);
        confirmPasswordInput.setTextIsSelectable(false);
        confirmPasswordInput.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public final boolean onActionItemClicked(ActionMode mode,
                                                             MenuItem item) {
                        return false;
                    }

                    @Override
                    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public final void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                });
        nameInput.setLongClickable(false);
        nameInput.setTextIsSelectable(false);
        nameInput.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public final boolean onActionItemClicked(ActionMode mode,
                                                             MenuItem item) {
                        return false;
                    }

                    @Override
                    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public final void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                });
        mobileInput.setLongClickable(false);
        mobileInput.setTextIsSelectable(false);
        mobileInput.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public final boolean onActionItemClicked(ActionMode mode,
                                                             MenuItem item) {
                        return false;
                    }

                    @Override
                    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public final void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                });
        userIdInput.setLongClickable(false);
        userIdInput.setTextIsSelectable(false);
        userIdInput.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public final boolean onActionItemClicked(ActionMode mode,
                                                             MenuItem item) {
                        return false;
                    }

                    @Override
                    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public final void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                });
        emailInput.setLongClickable(false);
        emailInput.setTextIsSelectable(false);
        emailInput.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public final boolean onActionItemClicked(ActionMode mode,
                                                             MenuItem item) {
                        return false;
                    }

                    @Override
                    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public final void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                });

        // getArguments() must not be null. A missing "bill" key leaves billNumber null, and
        // billNumber.length() in submitRegistration then throws, which shows up as the
        // connection-error warning.
        consumerNumber = getArguments().getString("consumer");
        billNumber = getArguments().getString("bill");

        // Restores the draft that Prev saved, so returning to this step keeps earlier entries. The
        // passwords are never stored and always start empty.
        SharedPreferences preferences = getActivity()
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        if (preferences.getString("emailId", null) != null) {
            emailInput.setText(
                    preferences.getString("emailId", null));
        }

        if (preferences.getString("mobileNumber", null) != null) {
            mobileInput.setText(
                    preferences.getString("mobileNumber", null));
        }
        if (preferences.getString("userId", null) != null) {
            userIdInput.setText(preferences.getString("userId", null));
        }
        if (preferences.getString("userName", null) != null) {
            nameInput.setText(preferences.getString("userName", null));
        }

        ((TextView) getActivity().findViewById(R.id.imageNoTextView))
                .setText("2 of 3");

        // The buttons belong to the host activity, so these listeners replace whatever the
        // previous step set. nextButton is final so the Prev listener can make it visible again.
        final Button nextButton = getActivity().findViewById(R.id.nextButton);
        final Button prevButton = getActivity().findViewById(R.id.prevButton);

        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Taken fresh from the picker on each tap, so the user's latest country choice is
                // what Prev saves and submitRegistration sends.
                countryCode = countryCodePicker.getSelectedCountryCode();

                errorMessage = "";
                String str = userIdInput.getText().toString();
                boolean userIdValid = false;
                if (str != null) {
                    // User id must be 6 to 40 characters of letters, digits, underscore, dot or @;
                    // "john.d" passes, while "john d" (space) and "jon" (too short) fail.
                    userIdValid = Pattern.compile("^[a-zA-Z0-9_.@]{6,40}$", Pattern.CASE_INSENSITIVE)
                            .matcher(str).matches();
                }
                boolean fieldValid = true;
                if (!userIdValid) {
                    errorMessage += "\n Enter valid User Id";
                    fieldValid = false;
                }
                // allValid is the overall result. fieldValid is reused below for the name check,
                // so its user-id value is copied here first.
                boolean allValid = fieldValid;

                // Password and confirmation are checked separately, so a short pair produces two
                // messages even when the two fields are equal.
                if (!isValidPassword(
                        passwordInput.getText().toString())) {
                    errorMessage += "\n Enter valid password";
                    allValid = false;
                }

                if (!isValidPassword(
                        confirmPasswordInput.getText().toString())) {
                    errorMessage += "\n Enter valid confirm password";
                    allValid = false;
                }

                // Exact, case-sensitive comparison of the two raw texts.
                if (!passwordInput.getText().toString()
                        .equals(confirmPasswordInput.getText()
                                .toString())) {
                    errorMessage += "\n New Password-Confirm Password mismatch";
                    allValid = false;
                }

                String name = nameInput.getText().toString();

                // At least 3 characters, and the regex then allows only letters and whitespace up
                // to 40; "Al" fails on length, "Ann Marie" passes, "O'Neil" fails on the
                // apostrophe.
                if (name == null
                        || name.length() < 3) {
                    fieldValid = false;
                } else {
                    fieldValid = Pattern
                            .compile("^[a-zA-Z\\s]{1,40}$", Pattern.CASE_INSENSITIVE).matcher(name).matches();
                }
                if (!fieldValid) {
                    errorMessage += "\n Enter valid Name";
                    allValid = false;
                }
                String emailIdText = emailInput.getText().toString();

                boolean emailFlag = false;
                // Passes only when the text is non-empty and matches Android's built-in
                // Patterns.EMAIL_ADDRESS.
                if (!(TextUtils.isEmpty(emailIdText) || !Patterns.EMAIL_ADDRESS.matcher(emailIdText).matches()))
                    emailFlag = true;

                if (!emailFlag) {
                    errorMessage += "\n Enter valid Mail";
                    allValid = false;
                }
                String mobileNumberText = mobileInput.getText().toString();

                boolean mobileFlag = true;

                if (mobileNumberText == null) {
                    mobileFlag = false;
                } else {
                    // Exactly ten digits with no leading zero: "9876543210" passes, while
                    // "0987654321" and "+919876543210" fail. The country code comes only from the
                    // picker.
                    mobileFlag = Pattern
                            .compile("^[1-9][0-9]{9}$", Pattern.CASE_INSENSITIVE).matcher(mobileNumberText)
                            .matches();
                }

                if (!mobileFlag) {
                    errorMessage += "\n Enter valid Mobile Number";
                    allValid = false;
                }

                // All collected messages appear in a single warning; nothing is sent while any
                // check fails.
                if (!allValid) {
                    DialogHelper.showWarning(getActivity(),
                            errorMessage);
                }

                if (allValid) {
                    // The dialog cannot be cancelled, which blocks further taps until
                    // submitRegistration's error path or onResponse dismisses it.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Please Wait...");
                    progressDialog.setCancelable(false);
                    progressDialog
                            .setMessage("User Registration & Sending OTP ...");
                    progressDialog.show();

                    // The boolean result is ignored because submitRegistration handles its own
                    // failure by dismissing the dialog and showing a warning.
                    submitRegistration();
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Saves the draft under the keys that onCreateView reads back. consumerNo, billNo
                // and mobileCode are also written, though this fragment never reads them.
                SharedPreferences preferences = getActivity()
                        .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("consumerNo",
                        SignupFragment.this.consumerNumber);

                editor.putString("billNo",
                        SignupFragment.this.billNumber);

                editor.putString("emailId",
                        emailInput.getText().toString());
                editor.putString("mobileNumber",
                        mobileInput.getText().toString());
                editor.putString("userId",
                        userIdInput.getText().toString());
                editor.putString("userName",
                        nameInput.getText().toString());

                editor.putString("mobileCode", countryCode);

                // commit() writes synchronously, so the draft is stored before the fragment is
                // replaced.
                editor.commit();
                nextButton.setVisibility(View.VISIBLE);
                androidx.fragment.app.Fragment consumerFragment = new ConsumerFragment();
                // A failed transaction is only printed, and the user stays on this step.
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, consumerFragment)
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return this.rootView;
    }

    /**
     * Returns true once the request has been handed to the web task, not when signup succeeds; the
     * outcome arrives later in onResponse.
     */
    private boolean submitRegistration() {
        boolean flag = true;

        try {
            // These session values are written before the web task is created, so they are in
            // place when it runs.
            prefs.setValue("auth", "0");
            prefs.setValue("url", "auth/");

            countryCode = countryCodePicker.getSelectedCountryCode();
            // The "00" prefix is written back to the field, so Prev after a submission saves
            // "0091" rather than "91".
            countryCode = "00" + countryCode;

            // Bill numbers shorter than six characters get a leading "1"
            if (billNumber.length() < 6)
                billNumber = "1" + billNumber;

            // The prefixed billNumber is also written back to the field, so a later call sees the
            // longer value: "1234" becomes "11234", then "111234".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("consumerNum", consumerNumber);
            jsonObject.put("billNum", billNumber);
            jsonObject.put("email",
                    emailInput.getText());
            jsonObject.put("mobile",
                    mobileInput.getText());
            jsonObject.put("userId", userIdInput.getText());
            jsonObject.put("firstName", nameInput.getText());

            jsonObject.put("password", passwordInput.getText());
            // The same prefixed code, for example "0091", is sent under both countryCode and
            // mobileCode.
            jsonObject.put("countryCode", countryCode);
            jsonObject.put("mobileCode", countryCode);

            WebServiceFetchCmob webservice = new WebServiceFetchCmob();
            // Set before execute so that onResponse takes the signup branch for this request.
            SignupFragment.requestType = "signup";
            webservice.taskName = "signup";
            webservice.callback = this;
            // The web task reports back through onResponse on this fragment, which is registered
            // as its callback just above.
            webservice.execute(new JSONObject[]{jsonObject});
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(
                    getActivity(),
                    "Connection Error: Cannot Connect to Server" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Expects a JSON object with string fields "wsErrorFlag" and "wsDisplayMessage". A body that
     * is not JSON or lacks either field throws and falls to the generic warning below.
     */
    @Override
    public final void onResponse(String response) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            JSONObject jsonObject = new JSONObject(response);
            String wsErrorFlag = jsonObject.getString("wsErrorFlag");

            String wsDisplayMessage = jsonObject
                    .getString("wsDisplayMessage");

            // "0" means success. "75" opens Main with no message, and any other flag shows the
            // server's wsDisplayMessage.
            if (wsErrorFlag.equalsIgnoreCase("0")) {

                if (SignupFragment.requestType == "signup") {
                    SharedPreferences.Editor editor = getActivity()
                            .getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                            .edit();
                    // Clears the whole "user_profile" store, including the draft, so a new signup
                    // starts blank.
                    editor.clear();
                    editor.commit();

                    // Passes the entered mobile number, user id, email and name to the activation
                    // screen, the third step of the stepper.
                    Intent intentActivate = new Intent(getActivity(),
                            userActivate.class);
                    intentActivate.putExtra("mobile",
                            mobileInput.getText().toString());
                    intentActivate.putExtra("userId",
                            userIdInput.getText().toString());
                    intentActivate.putExtra("emailId",
                            emailInput.getText().toString());
                    intentActivate.putExtra("userName",
                            nameInput.getText().toString());
                    startActivity(intentActivate);
                }

            } else {
                // Flag "75" sends the user straight to Main without showing the server message.
                if (wsErrorFlag.equalsIgnoreCase("75")) {
                    Intent intentActivate = new Intent(getActivity(), Main.class);
                    startActivity(intentActivate);
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showWarning(getActivity(), wsDisplayMessage);
                }
            }
        } catch (Exception e) {
            // Also catches failures after the dialog was dismissed, such as startActivity
            // throwing, and reports them with the same generic connection message.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(getActivity(),
                    "Connection Error: Cannot Connect to Server");
        }
    }
}
