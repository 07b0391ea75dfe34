/*
 * Runs the first of three sign-up steps: the user enters a consumer number and five single bill
 * digits, and a web service checks the pair before the next step opens. onCreateView binds the
 * fields, blocks the copy and paste menu on each, chains focus between the digit boxes and
 * pre-fills the consumer number from shared preferences. The activity's Next button checks both
 * formats locally, shows a blocking progress dialog and calls validateConsumer, which starts an
 * asynchronous WebServiceFetchCmob task with this fragment as callback. onResponse dismisses the
 * dialog and, on success, replaces the content area with SignupFragment carrying the consumer and
 * bill numbers; other flags show warnings or move to Main.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.mobile.kseb.webservice.SessionManager;

import java.util.regex.Pattern;

import org.json.JSONObject;

public  class ConsumerFragment extends Fragment implements ResponseCallback {

    private View rootView;
    private Button nextButton,prevButton;
    SessionManager apiSession;

    TextInputEditText consumerNumberField;

    /**
     * The five boxes are read left to right as one bill number; the code joins their text rather
     * than checking each box on its own.
     */
    TextInputEditText billDigit1, billDigit2, billDigit3, billDigit4, billDigit5;

    /**
     * Created on each Next click that passes the checks; the null checks cover a response or
     * failure arriving before any dialog exists.
     */
    ProgressDialog progressDialog;
    /**
     * Reset on every Next click; each failed check appends a line break and a message.
     */
    String errorMessage = "";


    /**
     * Labels for the progress bar's three states, in order; their count matches the 1 of 3 counter
     * set below.
     */
    String[] stateDescriptions = {
            "Consumer",
            "Personal",
            "Activation"};

    public ConsumerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_consumer_stepper, container, false);

        this.apiSession = SessionManager.getInstance();
        this.apiSession.init(getActivity().getApplicationContext());

        StateProgressBar stateProgressBar = (StateProgressBar) rootView.findViewById(R.id.your_state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(stateDescriptions);

        consumerNumberField = rootView.findViewById(R.id.cons_num);
        consumerNumberField.setLongClickable(false);
        consumerNumberField.setTextIsSelectable(false);
        // Refusing to create the action mode, together with the long-click and selection settings
        // above, keeps the copy, cut and paste menu from opening in this field; the same block is
        // repeated for each digit box.
        consumerNumberField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });

        billDigit1 = rootView.findViewById(R.id.otp1);
        billDigit2 = rootView.findViewById(R.id.otp2);
        billDigit3 = rootView.findViewById(R.id.otp3);
        billDigit4 = rootView.findViewById(R.id.otp4);
        billDigit5 = rootView.findViewById(R.id.otp5);

        billDigit1.setLongClickable(false);
        billDigit1.setTextIsSelectable(false);
        billDigit1.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });

        billDigit2.setLongClickable(false);
        billDigit2.setTextIsSelectable(false);
        billDigit2.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });

        billDigit3.setLongClickable(false);
        billDigit3.setTextIsSelectable(false);
        billDigit3.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });

        billDigit4.setLongClickable(false);
        billDigit4.setTextIsSelectable(false);
        billDigit4.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });

        billDigit5.setLongClickable(false);
        billDigit5.setTextIsSelectable(false);
        billDigit5.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });

        consumerNumberField.clearFocus();
        billDigit1.clearFocus();
        billDigit2.clearFocus();
        billDigit3.clearFocus();
        billDigit4.clearFocus();
        billDigit5.clearFocus();


        // The first box only moves forward: any non-empty text sends focus to box 2. There is no
        // backward move because no box comes before it.
        billDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0)
                {

                    billDigit2.setFocusable(true);
                    billDigit2.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0) {
                    billDigit2.setFocusable(true);
                    billDigit2.requestFocus();
                }
            }
        });

        // Boxes 2 to 4 move focus forward when they hold text and back one box when an edit
        // shortens them. lastLength is taken before the edit so afterTextChanged can compare:
        // deleting the single digit in box 2 gives 1 > 0, so focus returns to box 1.
        billDigit2.addTextChangedListener(new TextWatcher() {

            private int lastLength;
            private boolean deleted;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0)
                {

                    billDigit3.setFocusable(true);
                    billDigit3.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0) {
                    billDigit3.setFocusable(true);
                    billDigit3.requestFocus();
                }
                // The backward check runs after the forward one, so when both apply, as when two
                // characters shrink to one, the backward request is the last one made.
                deleted = lastLength > s.length();

                if (deleted) {
                    billDigit1.setFocusable(true);
                    billDigit1.requestFocus();
                }
            }
        });

        billDigit3.addTextChangedListener(new TextWatcher() {

            private int lastLength;
            private boolean deleted;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0)
                {

                    billDigit4.setFocusable(true);
                    billDigit4.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0) {
                    billDigit4.setFocusable(true);
                    billDigit4.requestFocus();
                }
                deleted = lastLength > s.length();

                if (deleted) {
                    billDigit2.setFocusable(true);
                    billDigit2.requestFocus();
                }
            }
        });

        billDigit4.addTextChangedListener(new TextWatcher() {

            private int lastLength;
            private boolean deleted;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0)
                {
                    billDigit5.setFocusable(true);
                    billDigit5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0) {
                    billDigit5.setFocusable(true);
                    billDigit5.requestFocus();
                }
                deleted = lastLength > s.length();

                if (deleted) {

                    billDigit3.setFocusable(true);
                    billDigit3.requestFocus();

                }
            }
        });

        // The last box has no forward target; it only moves focus back to box 4 when its text gets
        // shorter.
        billDigit5.addTextChangedListener(new TextWatcher() {

            private int lastLength;
            private boolean deleted;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                deleted = lastLength > s.length();

                if (deleted) {
                    billDigit4.setFocusable(true);
                    billDigit4.requestFocus();

                }
            }
        });


        // These are looked up through getActivity() rather than rootView, unlike the fields above.
        nextButton = this.getActivity().findViewById(R.id.nextButton);
        prevButton = this.getActivity().findViewById(R.id.prevButton);

        // A number stored under consumerNo in the private user_profile preferences pre-fills the
        // field; when absent, the field keeps its layout text.
        SharedPreferences sharedPref = this.getActivity().getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        String consumerTemp = sharedPref.getString("consumerNo",null);
        if(consumerTemp !=null ) consumerNumberField.setText(sharedPref.getString("consumerNo", null));

        TextView textView = getActivity().findViewById(R.id.imageNoTextView);
        // The step counter lives in the activity layout, so this fragment sets it when its view is
        // created.
        textView.setText("1 of 3");


        // Checks both inputs, then either shows one warning listing every failure or starts
        // validation behind the progress dialog.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty boxes add nothing, so a missing digit makes this shorter than 5.
                String billInput = billDigit1.getText().toString()+billDigit2.getText().toString()+billDigit3.getText().toString()+billDigit4.getText().toString()+billDigit5.getText().toString();

                errorMessage = "";
                boolean success = true;
                String consumerNumber = consumerNumberField.getText().toString();

                // The consumer number must be exactly 13 digits: a 1, then 1, 2 or 3, then 11 more
                // digits. 1234567890123 matches; 1434567890123 fails on its second digit, and any
                // 12-digit number fails on length.
                Pattern regex = Pattern.compile("^[1][1-3][0-9]{11}$",Pattern.CASE_INSENSITIVE);



                if(consumerNumber==null || !regex.matcher(consumerNumber).matches()) {

                    // With both checks failing the warning reads the consumer line, then the bill
                    // line, each on its own line.
                    errorMessage += "\n Enter valid consumer number";
                    success = false;
                }

                // Only the joined length is checked here: boxes 0,4,5,6,7 give 04567, length 5,
                // which passes.
                if (billInput.length()!=5) {


                    errorMessage += "\n Enter valid bill number";
                    success = false;
                }



                if(!success)
                {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showWarning(getActivity(), errorMessage);

                }



                if (success) {

                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Please Wait...");
                    // Not cancelable, so it stays up until onResponse or validateConsumer's
                    // failure path dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Validating Consumer/Bill...");
                    progressDialog.show();

                    validateConsumer();

                } else {

                    // A failed check leaves only Next on screen.
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);

                }

            }
        });



        return rootView;
    }





    /**
     * Builds the bill number sent to the server and starts the validateConsumer task. When the
     * first box holds 0 a leading 1 is added, so boxes 0,4,5,6,7 send 104567 and boxes 3,4,5,6,7
     * send 34567. Returns true once the task is started; if building or starting the request
     * throws, it dismisses the dialog, shows a connection warning and returns false.
     */
    private boolean validateConsumer() {
        try {

            String billNo = "";

            if (billDigit1.getText().toString().equalsIgnoreCase("0")) {
                billNo = "1" + billDigit1.getText().toString() + billDigit2.getText().toString() + billDigit3.getText().toString() + billDigit4.getText().toString() + billDigit5.getText().toString();
            } else {
                billNo = "" + billDigit1.getText().toString() + billDigit2.getText().toString() + billDigit3.getText().toString() + billDigit4.getText().toString() + billDigit5.getText().toString();
            }

            JSONObject requestParams = new JSONObject();

            // These session keys are written just before the request; CashbackFragment writes the
            // same keys with its own values.
            apiSession.put("auth", "0");
            apiSession.put("url", "auth/");

            requestParams.put("consumerNum", consumerNumberField.getText().toString());
            requestParams.put("billNum", billNo);

            WebServiceFetchCmob webServiceFetchCmob = new WebServiceFetchCmob();
            webServiceFetchCmob.taskName = "validateConsumer";
            webServiceFetchCmob.callback = this;
            webServiceFetchCmob.execute(requestParams);


        } catch (Exception exception) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            DialogHelper dialog = new DialogHelper();
            dialog.showWarning(getActivity(), "Connection Error: Cannot Connect to Server");
            return false;
        }

        return true;
    }






    /**
     * Handles the validateConsumer reply. The dialog is dismissed first so it never outlives the
     * response. Any exception, including a reply that is not JSON or lacks wsErrorFlag or
     * wsDisplayMessage, is logged under the tag Constraints and reported with a generic warning.
     */
    @Override
    public void onResponse(String result) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            JSONObject resultJson = new JSONObject(result);
            String wsErrorFlag = resultJson.getString("wsErrorFlag");
            String wsMessage = resultJson.getString("wsDisplayMessage");

            if (wsErrorFlag.equalsIgnoreCase("0")) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);

                // The bill number passed to the next step always gets a leading 1; boxes 0,4,5,6,7
                // give 104567.
                String billNumTmp = "1"+billDigit1.getText().toString()+billDigit2.getText().toString()+billDigit3.getText().toString()+billDigit4.getText().toString()+billDigit5.getText().toString();

                // SignupFragment receives the origin under fragment and the two numbers under
                // consumer and bill.
                Bundle bundle = new Bundle();
                bundle.putString("fragment", "ConsumerStepperFragment");
                bundle.putString("consumer",consumerNumberField.getText().toString());
                bundle.putString("bill",billNumTmp);


                androidx.fragment.app.Fragment fragment = new SignupFragment();
                fragment.setArguments(bundle);

                try {
                    // commit throws IllegalStateException if the activity has already saved its
                    // state; the exception is only printed, and the user stays on this step.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {



                // Flag 75 starts Main with no dialog; 8001 and 8111 show the server's message and
                // 8007 a fixed text, each then moving to Main.
                if (wsErrorFlag.equalsIgnoreCase("75")) {
                    startActivity(new Intent(getActivity(), Main.class));
                }
                else if (wsErrorFlag.equalsIgnoreCase("8001") || wsErrorFlag.equalsIgnoreCase("8111")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogHelper dialog = new DialogHelper();
                    dialog.showWarningThenNavigate(getActivity(), wsMessage, new Intent(getActivity(), Main.class));
                } else if (wsErrorFlag.equalsIgnoreCase("8007")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogHelper dialog = new DialogHelper();
                    dialog.showWarningThenNavigate(getActivity(), "Service is temporarily down", new Intent(getActivity(), Main.class));
                } else {
                    // Any other flag keeps the user on this step with only Next shown and the
                    // server's message in a warning.
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    DialogHelper dialog = new DialogHelper();
                    dialog.showWarning(getActivity(), wsMessage);
                }
            }


        } catch (Exception ex) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.d("Constraints","ValidateConsumer: "+ ex.toString());


            DialogHelper dialog = new DialogHelper();
            dialog.showWarning(getActivity(), "Something went wrong: Try Again");
        }
    }
}
