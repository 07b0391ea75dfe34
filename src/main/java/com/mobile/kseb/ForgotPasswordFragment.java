/*
 * Runs the first of two steps in a password reset. The fragment fills its own form but uses the
 * Next and Prev buttons and the step counter of the hosting activity. Next runs every field check,
 * then either warns with all the problems at once or shows a progress dialog and sends a
 * forgotPassword request containing only the user id. When the reply succeeds, the user id, the
 * chosen new password and any otpId from resultData are passed to forgetPasswordActivate. Error
 * flags lead to warnings, some of which then go on to Main.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.mobile.kseb.webservice.SessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ForgotPasswordFragment extends androidx.fragment.app.Fragment implements ResponseCallback {
    SessionManager apiConfig;
    private View rootView;
    private Button nextButton,prevButton;
    String placeholder="";
    ProgressDialog progressDialog;
    TextInputEditText newPasswordField,confirmPasswordField,userIdField;
    /**
     * These are the labels of the two-step progress bar, and this form is step one.
     */
    String[] stepNames={"Password","Verification"};
    String action="forgotPassword";

    /**
     * Uses auth "0" and the "auth/" path, as this request is made before sign-in. Only userId is
     * sent; the new password travels to the next screen as an intent extra. Returns false, after a
     * warning, only if building or starting the request throws.
     */
    private boolean requestPasswordReset() {
        try {
            apiConfig.setValue("auth", "0");
            apiConfig.setValue("url", "auth/");
            JSONObject requestData = new JSONObject();
            requestData.put("userId", userIdField.getText().toString());
            action = "forgotPassword";
            WebServiceFetchCmob fetchCmob = new WebServiceFetchCmob();
            fetchCmob.taskName = action;
            fetchCmob.callback = this;
            fetchCmob.execute(requestData);
            return true;
        }catch (Exception e){
            DialogHelper mPass = new DialogHelper();
            mPass.showWarning(getActivity(),"Connection Error: Cannot Connect to Server");
            return false;
        }
    }

    /**
     * Needs 8 to 12 characters with no whitespace, at least one digit, at least one non-word
     * character and at least one non-letter. For example, "pass@123" passes, "password1" fails
     * because it has no symbol, and "pass_1234" fails because underscore counts as a word
     * character.
     */
    static boolean isValidPassword(String password)
    {
        if (password == null)
        {
            return false;
        }
        Pattern pattern;
        Matcher matcher;
        final String PASSWORD_PATTERN = "^((?=.*[^a-zA-Z])(?=.*[0-9])(?=.*\\W)(?!.*\\s).{8,12})$";
        pattern = Pattern.compile(PASSWORD_PATTERN,Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_password_confirm, container,false);
        StateProgressBar stateProgressBar = rootView.findViewById(R.id.your_state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(stepNames);
        // The buttons belong to the activity's layout, so this listener replaces whatever Next did
        // before.
        nextButton = getActivity().findViewById(R.id.nextButton);
        prevButton = getActivity().findViewById(R.id.prevButton);
        apiConfig = SessionManager.getInstance();
        apiConfig.init(getActivity().getApplicationContext());
        userIdField = rootView.findViewById(R.id.uid);
        newPasswordField =  rootView.findViewById(R.id.newPwd);
        confirmPasswordField=  rootView.findViewById(R.id.confirmNewPwd);
        TextView imageNoTextView=(TextView) getActivity().findViewById(R.id.imageNoTextView);
        imageNoTextView.setText("1 of 2");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag=true;
                String message="";
                String userId=userIdField.getText().toString();
                // User ids must be 6 to 40 letters, digits, underscores, dots or @ signs. For
                // example, "john.d" passes and "jd" fails.
                if (userId ==null || (!Pattern.compile("^[a-zA-Z0-9_.@]{6,40}$",Pattern.CASE_INSENSITIVE).matcher(userId).matches()))
                {
                    flag = false;
                    message+="\n Enter valid User Id";
                }
                // Each check runs even after an earlier one fails, so the warning lists every
                // problem, each on its own line.
                if (!isValidPassword(newPasswordField.getText().toString()))
                {
                    flag = false;
                    message+="\n Enter valid password";
                }
                if (!isValidPassword(confirmPasswordField.getText().toString()))
                {
                    flag = false;
                    message+="\n Enter valid confirm password";
                }
                if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())){
                    flag = false;
                    message+="\n New Password-Confirm Password mismatch";
                }
                if(!flag){
                    DialogHelper mPass = new DialogHelper();
                    mPass.showWarning(getActivity(),message);
                }
                // The dialog is shown before the request starts and is dismissed in onResponse.
                if(flag){
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Please Wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Validating user and password...");
                    progressDialog.show();
                    requestPasswordReset();
                }
                else {
                    // On a validation failure the activity stays on step one: Prev is hidden and
                    // Next stays visible.
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String wsErrorFlag = json.getString("wsErrorFlag");
            String wsDisplayMessage = json.getString("wsDisplayMessage");
            if (wsErrorFlag.equalsIgnoreCase("0")) {
                // On success, resultData carries the OTP id. It is added as an extra only when it
                // is not empty.
                String otpId = json.getString("resultData");
                if (action =="forgotPassword"){
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent gtForgotPage = new Intent(getActivity(), forgetPasswordActivate.class);
                    gtForgotPage.putExtra("userId", userIdField.getText().toString());
                    gtForgotPage.putExtra("password", newPasswordField.getText().toString());
                    if (!TextUtils.isEmpty(otpId)) {
                        gtForgotPage.putExtra("otpId", otpId);
                    }
                    startActivity(gtForgotPage);
                }
            }else {
                // "8001", "8111" and "8007" warn and then go to Main: the first two show the
                // server's message, and "8007" shows a fixed service-down text. "-1" shows the
                // server's message and stays here. Any other flag gets a generic retry message.
                if (wsErrorFlag.equalsIgnoreCase("75")){
                    Intent gtStartPage = new Intent(getActivity(), Main.class);
                    startActivity(gtStartPage);
                }else if(wsErrorFlag.equalsIgnoreCase("-1")){
                    DialogHelper mPass = new DialogHelper();
                    mPass.showWarning(getActivity(),wsDisplayMessage);
                }else if(wsErrorFlag.equalsIgnoreCase("8001") || wsErrorFlag.equalsIgnoreCase("8111")){
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogHelper mPvalidate= new DialogHelper();
                    Intent i=new Intent(getActivity(), Main.class);
                    mPvalidate.showWarningThenNavigate(getActivity(), wsDisplayMessage, i);
                }else if(wsErrorFlag.equalsIgnoreCase("8007")){
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogHelper mPvalidate= new DialogHelper();
                    Intent i=new Intent(getActivity(), Main.class);
                    mPvalidate.showWarningThenNavigate(getActivity(), "Service is temporarily down", i);
                }else{
                    DialogHelper mPass = new DialogHelper();
                    mPass.showWarning(getActivity(),"Something went wrong,Try after sometime");
                }
            }
        }catch (Exception e){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper mPass = new DialogHelper();
            mPass.showWarning(getActivity(),"Connection Error: Cannot Connect to Server");
        }
        // This final check closes the dialog on the branches that did not close it themselves,
        // such as "75", "-1" and the generic case.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
