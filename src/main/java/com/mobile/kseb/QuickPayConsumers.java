/*
 * Lists the consumers passed in as a JSON extra and, when one is tapped, fetches its profile
 * before opening Quickpay2 with its details. The tap handler copies the consumer's fields into
 * activity fields, then getProfile sends them through an asynchronous WebServiceFetchCmob task
 * with this activity as the callback. onResponse reads those same fields afterwards, so they carry
 * state across the request. The response's wsErrorFlag picks between navigating to Main, showing a
 * warning, or, on success, checking the connection status before opening payment.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.mobile.kseb.adapters.ConsumerAdapter;
import com.mobile.kseb.model.ConsumerByMobileNum;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.adapters.DividerItemDecoration;
import com.mobile.kseb.webservice.SessionManager;

public class QuickPayConsumers extends AppCompatActivity implements ResponseCallback {

    private ConsumerAdapter adapter;
    private RecyclerView recyclerView;
    private List<ConsumerByMobileNum> consumers = new ArrayList<>();
    private int gridColumns = 4;

    /**
     * Static, so its value is shared by every instance. getProfile sets it before starting the
     * task, and onResponse checks it to decide whether a success result is a profile.
     */
    static String requestMethod = "getQuickSig";
    private static final String[] animationNames =  {"Bottom Up", "Fade In", "Left to Right", "Right to Left"};
    private View rootView;

    /**
     * Set from the tapped consumer before each request and read back in onResponse to fill the
     * Quickpay2 extras.
     */
    String consumerNumber;
    String billNumber;
    String mobileNumber = "";
    Boolean isForeignAccount = false;

    ProgressDialog progressDialog;
    String androidId = "";
    SessionManager apiClient;
    boolean isGetCons = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_consumers);
        apiClient = SessionManager.getInstance();
        apiClient.init(this.getApplicationContext());
        rootView = findViewById(android.R.id.content);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Consumer List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(getApplicationContext(),QuickPay.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The device ID forms part of the SharedPreferences key that holds the access token, so
        // each token is looked up per device.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setHasFixedSize(true);

        // The list arrives as a JSON string and is parsed by Gson into ConsumerByMobileNum objects
        // through a TypeToken, which keeps the generic element type.
        String jsonConsList = getIntent().getStringExtra("jsonconsList");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // isgetcons is not used here; it is passed unchanged to Quickpay2.
            isGetCons = extras.getBoolean("isgetcons");
            String mobile = extras.getString("mobile");

            getSupportActionBar().setSubtitle(mobile);
        }

        List<ConsumerByMobileNum> consumerList = new Gson().fromJson(jsonConsList, new TypeToken<List<ConsumerByMobileNum>>() {
        }.getType());


        adapter = new ConsumerAdapter(QuickPayConsumers.this, consumerList);

        recyclerView.setAdapter(adapter);
        // The token is read from the "quick_access" preferences under androidId + "_access_token".
        // If it is absent, the tap does nothing: no dialog and no request.
        adapter.listener = consumer -> {
            consumerNumber = consumer.consumerNumber.toString();
            billNumber = consumer.mobileNumber.toString();
            mobileNumber = consumer.emailId.toString();
            isForeignAccount = consumer.isFoa;
            SharedPreferences sharedPref = QuickPayConsumers.this.getSharedPreferences("quick_access",Context.MODE_PRIVATE);
            if (sharedPref.getString(androidId+"_access_token",null) !=null){
                String at = sharedPref.getString(androidId+"_access_token",null);
                progressDialog = new ProgressDialog(QuickPayConsumers.this);
                progressDialog.setTitle("Please Wait...");
                // Not cancelable, so the user waits until onResponse dismisses the dialog.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Collecting Information...");
                progressDialog.show();
                getProfile(at);
            }
        };

    }

    @Override
    public void onBackPressed() {

        finish();
        Intent intent = new Intent(this.getApplicationContext(),QuickPay.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * An empty token skips the request silently, leaving the dialog from the tap showing. Any
     * exception thrown while preparing or starting the task shows a connection alert instead.
     */
    private void getProfile(String token) {
        try {

            if (!TextUtils.isEmpty(token)) {

                apiClient = SessionManager.getInstance();
                apiClient.init(this.getApplicationContext());
                // The session's token, auth flag and "quick/" path are set before the task runs,
                // so the request uses them.
                apiClient.setValue("token", token);
                apiClient.setValue("auth", "1");
                apiClient.setValue("url", "quick/");
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("consumerNum", consumerNumber);
                jsonobject.put("billNum", billNumber);

                // The task runs asynchronously and reports back through onResponse on this
                // activity, because callback is set to this.
                WebServiceFetchCmob fetchApi = new WebServiceFetchCmob();
                fetchApi.taskName = "getProfile";
                requestMethod = "getProfile";
                fetchApi.callback = this;
                fetchApi.execute(jsonobject);

            }
        } catch (Exception e) {

            AlertHelper.showAlert(QuickPayConsumers.this, "Connection Error", " Cannot Connect to Server");

        }
    }

    @Override
    public void onResponse(String result) {
        try {
            // This is the dialog shown by the tap handler. It is closed before any branch, so
            // every outcome, including an error, removes it.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(result);
            String wsErrorFlag = jsonObject.getString("wsErrorFlag");
            String wsDisplayMessage = jsonObject.getString("wsDisplayMessage");

            // Routing by wsErrorFlag: "75" goes straight to Main; "8001" and "8111" show the
            // server message and then go to Main; "8007" shows a fixed message and then goes to
            // Main; "76" and "1000" show the server message and stay here; "0" is success; any
            // other flag shows an alert.
            if (wsErrorFlag.equalsIgnoreCase("75")) {
                startActivity(new Intent(this.getApplicationContext(), Main.class));

            }
            else if (wsErrorFlag.equalsIgnoreCase("8001") || wsErrorFlag.equalsIgnoreCase("8111")) {
                DialogHelper.showWarningThenNavigate(QuickPayConsumers.this, wsDisplayMessage, new Intent(this, Main.class));

            }
            else if (wsErrorFlag.equalsIgnoreCase("8007")) {
                DialogHelper.showWarningThenNavigate(QuickPayConsumers.this, "Service is temporarily down", new Intent(this, Main.class));

            } else if (wsErrorFlag.equalsIgnoreCase("76")) {

                DialogHelper.showWarning(QuickPayConsumers.this, wsDisplayMessage);

            }  else if (wsErrorFlag.equalsIgnoreCase("1000")) {

                DialogHelper.showWarning(QuickPayConsumers.this, wsDisplayMessage);

            }
            else if (wsErrorFlag.equalsIgnoreCase("0")) {
                if (requestMethod == "getProfile") {
                    String resultData = jsonObject.getString("resultData");
                    JSONObject json = new JSONObject(resultData);
                    String srcSysFlag = json.getString("sourceSystemFlag");
                    String consmrName = json.getString("firstName");
                    // optString returns "" for missing keys. The getString calls throw instead,
                    // which lands in the catch and shows the connection alert.
                    String industryName = json.optString("industryName");
                    String sectionName = json.optString("sectionName");
                    String connLdUom = json.optString("connectedLoadUom");
                    String conLd = json.optString("connectedLoad");
                    String connStatus = json.optString("connStatus");
                    String CatSubgrpId = json.optString("connCatSubgroupId");
                    String tariffVal = json.getString("tariffCode");
                    String tarrificationName = json.getString("tariffName");
                    String tarff = json.optString("tariffCode");
                    String elSection = json.optString("sectionName");
                    // Strips the suffix, so "North Electrical Section" with sectionCode "1234"
                    // later becomes "North -1234", with the trailing space kept.
                    elSection = elSection.replace("Electrical Section", "");
                    String electSection = json.optString("sectionCode");
                    // The status checks apply only when sourceSystemFlag is "1"; any other flag
                    // goes straight to Quickpay2.
                    if (srcSysFlag.equalsIgnoreCase("1")) {

                        // Statuses 1 to 3 pass, unless the subgroup id equals "305", which stops
                        // here with its warning.
                        if (connStatus.equalsIgnoreCase("1") || connStatus.equalsIgnoreCase("2") || connStatus.equalsIgnoreCase("3")) {

                            if (CatSubgrpId.equalsIgnoreCase("305")) {
                                DialogHelper.showWarningWithTitle(this, "Online Not Allowed", "Krishi Bhavan consumer payment is not allowed");
                                return;
                            }
                        } else {
                            // Statuses 0 and 4 to 7 get the specific labels below. Any other value
                            // keeps "Not Active". Every status outside 1 to 3 returns without
                            // opening payment.
                            String sCondition = "Not Active";
                            if (connStatus.equalsIgnoreCase("0")) {

                                sCondition = "Not Connected.";

                            }

                            if (connStatus.equalsIgnoreCase("4")) {

                                sCondition = "Dismantled.";

                            }
                            if (connStatus.equalsIgnoreCase("5")) {

                                sCondition = "Under R R Action.";

                            }
                            if (connStatus.equalsIgnoreCase("6")) {

                                sCondition = "Account Closed.";

                            }
                            if (connStatus.equalsIgnoreCase("7")) {

                                sCondition = "Fully Settled.";

                            }
                            DialogHelper.showWarningWithTitle(this, "Online Not Allowed", "Consumer status is " + sCondition);
                            return;
                        }
                    }

                    Intent intent = new Intent(this, Quickpay2.class);
                    intent.putExtra("code", consumerNumber);
                    intent.putExtra("name", consmrName);
                    intent.putExtra("phn", billNumber);
                    intent.putExtra("mail", mobileNumber);
                    // Shows the name followed by the code, so tariffName "LT" with code "12" gives
                    // "LT  (12)", with two spaces.
                    intent.putExtra("tariff", tarrificationName + "  " + "(" + tariffVal + ")");
                    intent.putExtra("section", elSection + "-" + electSection);
                    // Concatenated with no separator, so load "5" and unit "kW" give "5kW". A
                    // missing field contributes "".
                    intent.putExtra("load", conLd + connLdUom);
                    intent.putExtra("is_foa", isForeignAccount);
                    intent.putExtra("isgetcons",isGetCons);

                    startActivity(intent);

                    return;
                }
            }
            else {

                // Unrecognised flags use the server message as the alert title.
                AlertHelper.showAlert(QuickPayConsumers.this, wsDisplayMessage, "Cannot connect to the Server");

            }

        } catch (Exception e) {


            // Reached on malformed JSON, a missing required key or any other runtime error, all
            // reported as a connection problem.
            AlertHelper.showAlert(QuickPayConsumers.this, "Cannot connect to the Server", "Please check your Internet Connection");

            e.printStackTrace();
        }
    }

}
