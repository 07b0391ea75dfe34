/*
 * Loads six months of a user's payment history from the server, stores it in the txn_details table
 * of an SQLCipher database and shows it through a tabbed ViewPager. onCreate opens the database
 * with a key from the native "keys" library, asks for storage permissions, starts
 * WebServiceFetchCmob with a shimmer placeholder and builds the pager. onResponse empties
 * txn_details, inserts one row per entry in the reply and rebuilds the pager. onDestroy cancels a
 * pending fetch and closes the database. Back and toolbar navigation both finish the activity and
 * start Home.
 */
package com.mobile.kseb;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseCallback so the history fetch reports back to onResponse.
 */
public class txn_history extends AppCompatActivity implements ResponseCallback {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    ListView billingList;
    SessionManager helper;
    SQLiteDatabase database;
    /**
     * Holds the txnHistoryList array text from the last successful reply.
     */
    private String historyJson = "";
    int selectedIndex=0;
    WebServiceFetchCmob fetchTask;
    ShimmerFrameLayout shimmerLayout;
    ArrayList<TransactionRecord> transactionList;
    String userId;
    private TxnHistoryPagerAdapter pagerAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trans_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Transaction History");
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        // Hidden until the fetch starts so nothing shimmers before a request exists.
        shimmerLayout.setVisibility(View.GONE);
        // Finishes this activity before starting Home, so it is not kept on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(txn_history.this, Home.class);
                startActivity(intent);
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        helper=SessionManager.getInstance();
        helper.init(getApplicationContext());

        // loadLibs must run before the first open; the key comes from the native getDbKey, whose
        // library the static block loads when the class loads.
        SQLiteDatabase.loadLibs(this);
        File databaseFile = getDatabasePath("ksebdb.db");
        database = SQLiteDatabase.openOrCreateDatabase(databaseFile, getDbKey(), null);
        Bundle extras = getIntent().getExtras();
        billingList= findViewById(R.id.billing_list);
        // userId stays null when the intent carries no extras, and that null is what the request
        // sends.
        if(extras != null){ userId=extras.getString("userId");}
        /**
         * On Marshmallow permission is required to run this code to access write to SD
         *
         */

            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            3);
                }
            }

        try{
            // The shimmer stands in for the list until onResponse stops it; the request asks for
            // userId's history with month set to 6.
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
            helper.setValue("auth","1");
            helper.setValue("url","user/");
            JSONObject json=new JSONObject();
            json.put("userId", userId);
            json.put("month", 6);
            fetchTask= new WebServiceFetchCmob();
            fetchTask.taskName="txnHistory";
            fetchTask.callback=this;
            fetchTask.execute(json);
        } catch(Exception e){
            new AlertHelper().showAlert(this, "Connection Error:", "Cannot Connect to Server");
        }

        viewPager = findViewById(R.id.viewPager);
        // Keeps two pages on each side of the current one alive, so swiping between tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.tabs);

        // The pager is built now, before any reply, so the tabs show whatever txn_details already
        // holds.
        setupPager();
        // Set TabSelectedListener
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) );

    }
  @Override
    public void onDestroy(){
        // Cancels the fetch only if it is not already cancelled, then closes the database if open;
        // any exception during teardown is ignored.
        try{
            super.onDestroy();
            helper.release();
            if(fetchTask != null){
                if(!fetchTask.isCancelled()){
                    fetchTask.cancel(true);
                }
            }
            if(database.isOpen()) {database.close();}
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onResponse(String data) {
        String status;
        // process the server response and stop progress
        try {
            // Stopped first so the placeholder goes away on every path, including the catch.
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);

            JSONObject response=new JSONObject(data);
            status=response.getString("wsErrorFlag");
            if(status.equalsIgnoreCase("0")){
                // resultData is itself JSON text, an object whose txnHistoryList field is the
                // array of transactions as text.
                String resultData =response.getString("resultData")!=null?response.getString("resultData"):null;
                JSONObject jo = new JSONObject(resultData);
                historyJson = jo.getString("txnHistoryList")!=null?jo.getString("txnHistoryList"):null;
                transactionList = new ArrayList<>();
                 JSONArray obj = new JSONArray(historyJson);
                // The reply holds the whole history, so it replaces what an earlier visit stored.
                database.execSQL("DELETE FROM txn_details");

                // Each entry becomes one txn_details row, mapping server keys to column names;
                // insertOrThrow throws on a constraint failure, which lands in the outer catch and
                // leaves the rows inserted before it in place.
                for(int i=0; i< obj.length(); i++){

                    JSONObject txnDetail = obj.getJSONObject(i);
                    ContentValues parms=new ContentValues();
                    if(txnDetail.getString("consumerNumber")!=null){
                        parms.put("cons_num", txnDetail.getString("consumerNumber"));
                        parms.put("txn_id",  txnDetail.getString("webTxnId"));
                        parms.put("rpt_num",  txnDetail.getString("receiptNo"));
                        parms.put("txn_amt",  txnDetail.getString("txnAmt"));
                        parms.put("txn_date",  txnDetail.getString("txnDate"));
                        parms.put("txn_status",  txnDetail.getString("txnStatus"));
                        parms.put("bill_amt",  txnDetail.getString("billAmt"));
                        parms.put("txn_charge",  txnDetail.getString("pgServCharge"));
                        parms.put("txn_type",  txnDetail.getString("txnType"));
                        parms.put("merchantCode",  txnDetail.getString("merchantCode"));

                        database.insertOrThrow("txn_details", null, parms);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);

                       // The pager is rebuilt after each insert so its pages read the rows stored
                       // so far; an empty array leaves the table empty and keeps the pager built
                       // in onCreate.
                       setupPager();
                        // Set TabSelectedListener
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) );

                    } else if (status.equalsIgnoreCase("75")) {
                        Intent loginIntent = new Intent(getApplicationContext(), Main.class);
                        startActivity(loginIntent);

                    } else {
                        new AlertHelper().showAlert(this, "Try After Sometime:", "Cannot Connect to Server");
                    }

                }

            }else if(status.equalsIgnoreCase("99")){

                new AlertHelper().showAlert(this, "No transactions found:", "");
            }
            else if (status.equalsIgnoreCase("75")) {
                // "75" sends the user to the Main screen.
                Intent loginIntent = new Intent(getApplicationContext(), Main.class);
                startActivity(loginIntent);

            } else {
                new AlertHelper().showAlert(this, "Try After Sometime:", "Cannot Connect to Server");
            }
        } catch(Exception e) {
            new AlertHelper().showAlert(this, "Connection Error:", "Cannot Connect to Server");
            e.printStackTrace();
        }

    }

    public  native String getDbKey();
    static {
        System.loadLibrary("keys");
    }
    /**
     * Builds a new adapter on every call; setupWithViewPager then recreates the tabs from it.
     */
    private TxnHistoryPagerAdapter setupPager(){

        pagerAdapter = new TxnHistoryPagerAdapter(getSupportFragmentManager(),tabLayout);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        return pagerAdapter;
    }

    @Override
    public void onBackPressed(){
        // Same as the toolbar arrow: finish, then start Home.
        finish();
        Intent i = new Intent(this, Home.class);
        startActivity(i);
    }
}
