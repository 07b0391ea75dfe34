/*
 * Shows one consumer's connection profile. The view opens with a non-cancelable progress dialog
 * and calls loadProfile with the Id extra from the hosting activity's intent; pull-to-refresh
 * repeats the same sequence. The reply arrives through onResponse. There, wsErrorFlag "75" opens
 * Main, "0" unpacks resultData and fills the text views and action bar, and any other flag shows
 * the server's wsDisplayMessage. Any exception while handling the reply ends in a generic "Cannot
 * Connect to Server" alert, whatever the real cause was.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class ConsumerProfileFragment extends androidx.fragment.app.Fragment implements ResponseCallback {
    SessionManager apiConfig;
    ProgressDialog progressDialog;
    Button doneButton;
    String consumerId;
    private View rootView;
    TextView addressView, sectionView,loadView,tariffView,phaseView,depositView,connectionDateView,frequencyView,voltageView,phoneView,emailView,connStatusView,connStatusHeadView;
    private SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_consumer_profile2, container,false);
        rootView.findViewById(R.id.toolbar);
        // The shared SessionManager is initialised with the application context before loadProfile
        // writes its auth and url entries.
        apiConfig = SessionManager.getInstance();
        apiConfig.init(getActivity().getApplicationContext());
        addressView = (TextView) rootView.findViewById(R.id.cp_address);
        sectionView = (TextView) rootView.findViewById(R.id.cp_section);
        loadView = (TextView) rootView.findViewById(R.id.cp_load);
        tariffView = (TextView) rootView.findViewById(R.id.cp_tariff);
        phaseView = (TextView) rootView.findViewById(R.id.cp_phase);
        depositView = (TextView) rootView.findViewById(R.id.cp_deposit);
        connectionDateView = (TextView) rootView.findViewById(R.id.cp_doc);
        frequencyView = (TextView) rootView.findViewById(R.id.cp_frequency);
        voltageView = (TextView) rootView.findViewById(R.id.cp_volt);
        phoneView = (TextView) rootView.findViewById(R.id.cp_phone);
        emailView = (TextView) rootView.findViewById(R.id.cp_mal);
        doneButton = (Button) rootView.findViewById(R.id.cp_done);
        connStatusView = (TextView) rootView.findViewById(R.id.conn_status);
        connStatusHeadView = (TextView) rootView.findViewById(R.id.conn_status_head);
        // consumerId stays null when the activity has no extras, and that null is still sent as
        // consumerNum.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            consumerId = b.getString("Id");
        }
        // The dialog cannot be cancelled by the user, so it stays up until onResponse dismisses
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Collecting Information...");
        progressDialog.show();
        loadProfile(consumerId);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // SwipeRefreshLayout
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh builds a new dialog into the same field, so onResponse dismisses
                // the most recent one.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Collecting Information...");
                progressDialog.show();
                loadProfile(consumerId);
                // The swipe spinner is stopped at once. The modal progress dialog shows the wait
                // instead.
                swipeRefresh.setRefreshing(false);
            }
        });
        return  rootView;
    }

    @Override
    public void onResponse(String response) {
        JSONObject profileData = null;
        // The dialog is dismissed before parsing, so it is gone on every path through the handler.
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        try {
            JSONObject json = new JSONObject(response);
            // getString throws when a key is missing, so a reply without wsErrorFlag or
            // wsDisplayMessage goes to the catch below and shows the connection error.
            String wsErrorFlag = json.getString("wsErrorFlag");
            String wsDisplayMessage = json.getString("wsDisplayMessage");
            if (wsErrorFlag.equalsIgnoreCase("75")){
                Intent gtStartPage = new Intent(getActivity(), Main.class);
                startActivity(gtStartPage);
            }else if(wsErrorFlag.equalsIgnoreCase("0")){
                String authorizationApplicationStatusMsg = json.getString("resultData");
                // resultData holds the profile as a JSON text string, so it is parsed a second
                // time into its own object.
                profileData = new JSONObject(authorizationApplicationStatusMsg);
                String sourceSystemFlag = profileData.getString("sourceSystemFlag");
                String connStatus = profileData.getString("connStatus");
                String consumerType="",address="",phaseText="",doc="",load="",deposit="",frequency="";
                String turIndex;
                // Green and "Connected" are the starting values. Only the LT codes checked below
                // replace them, so an HT consumer or an unlisted LT code keeps showing Connected.
                connStatusView.setTextColor(getResources().getColor((R.color.md_green_900)));
                String connStatusText="Connected"; // Default
                String tariffCode="";//default blank
                String tarfifName="";//default blank
                // Only a sourceSystemFlag of "1" is treated as LT. Any other value, including an
                // empty one, takes the HT branch.
                if(sourceSystemFlag.equalsIgnoreCase("1")){
                    //LT side
                    consumerType = "LT";
                    if (connStatus.equalsIgnoreCase("0")){
                        connStatusText="Not Connected.";
                        connStatusView.setTextColor(getResources().getColor((R.color.md_error_color)));
                    }else if(connStatus.equalsIgnoreCase("4")){
                        connStatusText="Dismantled.";
                        connStatusView.setTextColor(getResources().getColor((R.color.md_error_color)));
                    }else if(connStatus.equalsIgnoreCase("5")){
                        connStatusText="Under R R Action.";
                        connStatusView.setTextColor(getResources().getColor((R.color.md_error_color)));
                    }else if(connStatus.equalsIgnoreCase("6")){
                        connStatusText="Account Closed.";
                        connStatusView.setTextColor(getResources().getColor((R.color.md_error_color)));
                    }else if(connStatus.equalsIgnoreCase("7")){
                        connStatusText="Fully Settled.";
                        connStatusView.setTextColor(getResources().getColor((R.color.md_error_color)));
                    }
                    else if(connStatus.equalsIgnoreCase("14")){
                        connStatusText="Bifurcated.";
                        connStatusView.setTextColor(getResources().getColor((R.color.md_red_A700)));
                    }
                    else if(connStatus.equalsIgnoreCase("15")){
                        connStatusText="Bifurcated.";
                        connStatusView.setTextColor(getResources().getColor((R.color.md_red_A700)));
                    }
                    // This required field is the first line of the address block and the action
                    // bar subtitle. For HT the same role is filled by industryName.
                    address = profileData.getString("firstName");
                    phaseText = profileData.optString("consumerPhase");
                    doc = profileData.optString("connectedLoadUom");
                    frequency = profileData.optString("billFreqId");
                    // A missing key gives an empty string here, and the deposit parsing below
                    // turns that into 0.0.
                    deposit = profileData.optString("secDepositAmt");
                }else{
                    //HT side
                    consumerType = "HT";
                    address = profileData.getString("industryName");
                    // These fixed HT values still pass through the checks below: "Three Phase" is
                    // not "1", so it stays Three Phase, and "Monthly" is not "2", so it shows
                    // Monthly.
                    frequency = "Monthly";
                    phaseText = "Three Phase";
                    deposit = profileData.optString("secDepositBgAmt");
                }
                profileData.optString("sectionName");
                profileData.optString("tariffCode");
                // doc, the load unit, is only filled on the LT side, so an HT load shows as the
                // bare number followed by a space.
                load = profileData.optString("connectedLoad");
                String permanentAddress=profileData.optString("permanentAddress");
                String connectionDate=profileData.optString("connectionDate");
                // supplyVoltage, tariffName and sectionName are read with getString, so a reply
                // that lacks any of them ends in the connection-error alert.
                String voltage = (profileData.getString("supplyVoltage"));
                String phoneNo="Not Available",eMail="Not Available";
                // The "Not Available" text is kept only when the key is absent. A key that is
                // present but empty shows as blank.
                if (profileData.has("mobileNum")){
                    phoneNo = profileData.getString("mobileNum");
                }
                if (profileData.has("emailId")){
                    eMail = profileData.getString("emailId");
                }
                // the tariff code is only shown for LT consumers
                if(sourceSystemFlag.equalsIgnoreCase("1")){
                    tariffCode=profileData.getString("tariffCode");
                }
                // For HT the tariff code stays blank, so the tariff view reads like "HT-IA ()"
                // with empty brackets.
                tarfifName=profileData.getString("tariffName");
                String sectionName = profileData.getString("sectionName");
                Double depositDbl =0.0;
                // An empty deposit becomes 0.0. A non-numeric deposit makes parseDouble throw,
                // which falls through to the connection-error alert.
                if (deposit.length()<=0){
                    depositDbl = 0.0;
                }else{
                    depositDbl = Double.parseDouble(deposit);
                }
                turIndex="";
                String[] arrOfStr;
                // The address block starts with the name line, but only when a name is present.
                if (!TextUtils.isEmpty(address)){
                    turIndex  = address+"\n";
                }
                // Only "1" maps to Single Phase. Any other value, including empty, shows Three
                // Phase.
                if (phaseText.equalsIgnoreCase("1")){
                    phaseText="Single Phase";
                }else{
                    phaseText="Three Phase";
                }
                // permanentAddress is split on commas and the spaces around them, and pieces of
                // one character or less are dropped. For example, "12 MG Road , X, Kochi" gives
                // "12 MG Road", "X" and "Kochi"; "X" is dropped, and the block becomes name, "12
                // MG Road" and "Kochi", each on its own line.
                arrOfStr = permanentAddress.trim().split("\\s*,\\s*");
                for (int i = 0; i < arrOfStr.length; i++) {
                    if (arrOfStr[i].length()>1){
                        turIndex = turIndex+ arrOfStr[i]  + "\n";
                    }
                }
                // For example, voltage "230" for an LT consumer gives "230 V - LT".
                String supplyVoltage = voltage +" V - " + consumerType;
                // Only the phrase is removed, so a name like "Kochi Electrical Section" keeps its
                // trailing space.
                sectionName = sectionName.replace("Electrical Section","");
                sectionView.setText(sectionName);
                // These formats turn "2015-03-09" into "09-Mar-2015". The month abbreviation
                // follows the device's default locale.
                SimpleDateFormat spf= new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                String output="";
                ((androidx.appcompat.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setTitle(consumerId);
                ((androidx.appcompat.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setSubtitle(address);
                // A date that does not parse is only logged, so the date view keeps its old text
                // and the rest of the profile still fills in.
                try{
                    Date newDate= spf.parse(connectionDate);
                    output = outputFormat.format(newDate);
                    connectionDateView.setText(output);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadView.setText(load+" "+doc);
                tariffView.setText(tarfifName +" ("+tariffCode+")");
                // The pattern always gives two decimals and at least one integer digit, so 1500
                // shows as "₹ 1500.00" and 0 as "₹ 0.00".
                depositView.setText("\u20B9 " +new DecimalFormat("######0.00").format(depositDbl));
                phoneView.setText(phoneNo);
                emailView.setText(eMail);
                addressView.setText(turIndex);
                phaseView.setText(phaseText);
                // Only "2" shows as Bimonthly. Every other value, including HT's fixed "Monthly",
                // shows Monthly.
                if (frequency.equalsIgnoreCase("2")){
                    frequencyView.setText("Bimonthly");
                }else{
                    frequencyView.setText("Monthly");
                }
                voltageView.setText(supplyVoltage);
                if(!TextUtils.isEmpty(connStatusText)){
                    connStatusView.setVisibility(View.VISIBLE);
                    connStatusHeadView.setVisibility(View.VISIBLE);
                    connStatusView.setText(connStatusText);
                }
            }// if error flag = 0
            else{
                progressDialog.dismiss();
                // Any flag other than "0" or "75" shows the server's own message in a dialog that
                // closes only through OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Sorry");
                builder.setMessage(wsDisplayMessage)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }catch (Exception e){
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            // This catch covers JSON, number and view errors as well as network ones, so a bad
            // reply from a working server also shows "Cannot Connect to Server".
            AlertHelper tostMessage = new AlertHelper();
            tostMessage.showAlert(getActivity(),"Connection Error", " Cannot Connect to Server");
            e.printStackTrace();
        }

    }
    /**
     * Sends {"consumerNum": consumerNum} as the getUserProfile task. The auth and url session
     * values are written just before the task starts. This fragment is set as the callback, so the
     * reply is handled in onResponse. If building or starting the request throws, an alert is
     * shown, but the progress dialog opened by the caller is not dismissed here.
     */
    public void loadProfile(String consumerNum){
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("consumerNum", consumerNum);
            apiConfig.setValue("auth", "1");
            apiConfig.setValue("url", "user/");
            WebServiceFetchCmob fetchCmob=new WebServiceFetchCmob();
            fetchCmob.taskName = "getUserProfile";
            fetchCmob.callback = this;
            fetchCmob.execute(requestData);
        }catch (Exception e){
            AlertHelper tostMessage = new AlertHelper();
            tostMessage.showAlert(getActivity(),"Connection Error", " Cannot Connect to Server");
        }
    }
}
