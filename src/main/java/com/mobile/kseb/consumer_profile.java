/*
 * Shows the profile of one consumer whose number arrives in the launching intent under Id.
 * onCreate shows a blocking progress dialog and starts a getUserProfile request with this activity
 * as callback. onResponse parses the reply, builds the display text, fills the views and dismisses
 * the dialog on each path it reaches. The sourceSystemFlag in the reply chooses the field set: 1
 * reads the LT fields, and any other value reads the HT ones with fixed phase, frequency and
 * status.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.kseb.webservice.SessionManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class consumer_profile extends AppCompatActivity implements ResponseCallback {
    Button doneButton;
    TextView addressView;
    TextView sectionView;
    TextView loadView;
    TextView tariffView;
    TextView phaseView;
    TextView depositView;
    TextView docView;
    TextView frequencyView;
    TextView voltView;
    TextView phoneView;
    TextView mailView;
    TextView connStatusView;
    TextView connStatusHeadView;
    String consumerName;
    String consumerId;
    ProgressDialog progressDialog;
    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_profile2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        addressView = findViewById(R.id.cp_address);
        sectionView = findViewById(R.id.cp_section);
        loadView = findViewById(R.id.cp_load);
        tariffView = findViewById(R.id.cp_tariff);
        phaseView = findViewById(R.id.cp_phase);
        depositView = findViewById(R.id.cp_deposit);
        docView = findViewById(R.id.cp_doc);
        frequencyView = findViewById(R.id.cp_frequency);
        voltView = findViewById(R.id.cp_volt);
        phoneView = findViewById(R.id.cp_phone);
        mailView = findViewById(R.id.cp_mal);
        doneButton = findViewById(R.id.cp_done);
        connStatusView = findViewById(R.id.conn_status);
        connStatusHeadView = findViewById(R.id.conn_status_head);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Id holds the consumer number sent in the request; Name is kept in consumerName.
            consumerId = extras.getString("Id");
            consumerName = extras.getString("Name");
        }

        // Not cancelable, so the screen stays blocked until onResponse dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Collecting Information...");
        progressDialog.show();
        WebServiceFetchCmob fetchTask;

        String consumerNum = consumerId;

        try {
            JSONObject json = new JSONObject();
            json.put("consumerNum", consumerNum);
            session = SessionManager.getInstance();
            session.init(getApplicationContext());
            session.putValue("auth", "1");
            session.putValue("url", "user/");
            fetchTask = new WebServiceFetchCmob();
            fetchTask.taskName = "getUserProfile";
            fetchTask.callback = this;
            fetchTask.execute(json);

        } catch (Exception e) {
            // Placed at the top, offset 130 px across and 50 px down.
            Toast toast = Toast.makeText(this, e.toString() + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public final void onResponse(String output) {

        try {
            Log.d("Output", output);
            JSONObject json = new JSONObject(output);
            String errorFlag = json.getString("wsErrorFlag");
            String displayMessage = json.getString("wsDisplayMessage");
            Log.v("Output", output);
            if (errorFlag.equalsIgnoreCase("0")) {
                // resultData is read as text and then parsed again as an object of its own.
                String data = json.getString("resultData");
                JSONObject empObj = new JSONObject(data);
                String sourceSystemFlag = empObj.getString("sourceSystemFlag");
                String consumerLoad = "", phase, address, docString, deposit;
                // A sourceSystemFlag of "1" is an LT connection. Any other value is HT, with
                // phase, frequency and status text fixed below.
                String connStatus = empObj.getString("connStatus"), loadType = "LT", connectedLoadUom = "", frequency;
                String connStatusString = "Connected";
                // For LT, connStatus codes 0, 4, 5, 6 and 7 get their own text; any other code
                // keeps Connected.
                if (sourceSystemFlag.equalsIgnoreCase("1")) {
                    if (connStatus.equalsIgnoreCase("0")) {
                        connStatusString = "Not Connected.";
                    } else if (connStatus.equalsIgnoreCase("4")) {
                        connStatusString = "Dismantled.";
                    } else if (connStatus.equalsIgnoreCase("5")) {
                        connStatusString = "Under R R Action.";
                    } else if (connStatus.equalsIgnoreCase("6")) {
                        connStatusString = "Account Closed.";
                    } else if (connStatus.equalsIgnoreCase("7")) {
                        connStatusString = "Fully Settled.";
                    }
                }


                if (sourceSystemFlag.equalsIgnoreCase("1")) {
                    // optString gives an empty string for a missing key, so absent LT fields show
                    // up blank instead of failing.
                    phase = empObj.optString("consumerPhase");
                    connectedLoadUom = empObj.optString("connectedLoadUom");
                    loadType = "LT";
                    // The value is not used; the call only makes a missing firstName throw and end
                    // in the catch block.
                    empObj.getString("firstName");
                    frequency = empObj.optString("billFreqId");
                    // optString turns a JSON null into the text null, which is mapped to 0 here; a
                    // missing key gives an empty string, which becomes 0.0 further down.
                    if ((empObj.optString("secDepositAmt")).equals("null")) {
                        deposit = "0";
                    } else {
                        deposit = empObj.optString("secDepositAmt");
                    }
                } else {
                    phase = "Three Phase";
                    loadType = "HT";
                    // As with firstName, the call only requires industryName to be present.
                    empObj.getString("industryName");
                    frequency = "Monthly";
                    if ((empObj.optString("secDepositBgAmt")).equals("null")) {
                        deposit = "0";
                    } else {
                        deposit = empObj.optString("secDepositBgAmt");
                    }
                    connStatusString = "Connected";

                }
                String section = empObj.optString("sectionName");
                String tariff = empObj.optString("tariffCode");
                consumerLoad = empObj.optString("connectedLoad");
                address = empObj.optString("permanentAddress");
                docString = empObj.optString("connectionDate");
                // Unlike the optString reads above, supplyVoltage, tariffName and sectionName use
                // getString and must be present.
                String volt = empObj.getString("supplyVoltage");
                String phone = "Not Available";
                boolean hasMobileNum = empObj.has("mobileNum");
                // Phone and mail keep Not Available when their key is absent.
                if (hasMobileNum) {
                    phone = empObj.getString("mobileNum");
                }
                String mail = "Not Available";
                boolean isEmpty = empObj.has("emailId");
                if (isEmpty) {
                    mail = empObj.getString("emailId");
                }
                // HT gets an empty code, so its tariff line ends in empty brackets.
                if (sourceSystemFlag.equalsIgnoreCase("1")) {
                    tariff = empObj.getString("tariffCode");
                } else {
                    tariff = "";
                }
                String tariffName = empObj.getString("tariffName");
                String sectionName = empObj.getString("sectionName");
                Double depositAmount;
                Log.d("dep", "processFinish: " + deposit.toString());

                // A deposit of 1500 gives 1500.0, and an empty string gives 0.0; text that is not
                // a number throws and ends in the catch block.
                if (deposit.length() > 0) {
                    depositAmount = Double.parseDouble(deposit);
                } else {
                    depositAmount = 0.0;
                }
                // consumerPhase 1 is single phase and any other value is three phase. For HT the
                // preset text is not 1, so it stays three phase.
                if (phase.equalsIgnoreCase("1")) {
                    phase = "Single Phase";
                } else {
                    phase = "Three Phase";
                }
                // Splits on commas and the spaces around them, then keeps only pieces longer than
                // one character, one per line. For "A , BC,, D E" the pieces are A, BC, an empty
                // one and D E, and only BC and D E are kept.
                String[] addressLines = address.trim().split("\\s*,\\s*");
                address = "";
                for (int addlinecount = 0; addlinecount < addressLines.length; addlinecount++) {
                    if (addressLines[addlinecount].length() > 1) {
                        address += addressLines[addlinecount] + "\n";
                    }
                }

                sectionView.setText(sectionName);

                // connectionDate in year-month-day form is shown as day, short month name and year
                // in the default locale. If it does not parse, the stack trace is printed and
                // docView keeps its earlier text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

                try {
                    Date date = sdf.parse(docString);
                    docView.setText(formatter.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                loadView.setText(consumerLoad + " " + connectedLoadUom);
                tariffView.setText(tariffName + " (" + tariff + ")");
                // At least one integer digit and exactly two decimals, prefixed with the currency
                // sign: 1500.0 shows as 1500.00 and 0.0 as 0.00.
                DecimalFormat df = new DecimalFormat("######0.00");
                depositView.setText("\u20B9 " + df.format((depositAmount)));
                phoneView.setText(phone);
                mailView.setText(mail);


                addressView.setText(address);
                phaseView.setText(phase);
                // Code 2 shows Bimonthly; anything else, including HT's preset text, shows
                // Monthly.
                if (frequency.equalsIgnoreCase("2")) {
                    frequencyView.setText("Bimonthly");
                } else {
                    frequencyView.setText("Monthly");
                }

                // A voltage of 230 on an LT connection shows as 230 V - LT.
                voltView.setText(volt + " V - " + loadType);


                // connStatusString is only ever set to non-empty text, so this runs on every
                // successful reply and makes both status views visible.
                if (!TextUtils.isEmpty(connStatusString)) {
                    connStatusView.setVisibility(View.VISIBLE);
                    connStatusHeadView.setVisibility(View.VISIBLE);
                    connStatusView.setText(connStatusString);
                }

                progressDialog.dismiss();
            } else {
                // On an error flag the server's wsDisplayMessage is shown in a dialog that closes
                // only through OK.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sorry");
                builder.setMessage(displayMessage)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }

        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(this, "Cannot connect to the Server\nPlease check your Internet Connection", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
