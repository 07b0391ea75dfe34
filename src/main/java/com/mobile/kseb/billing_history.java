/*
 * Screen that loads and lists one consumer's bill history. onCreate reads the consumer id, name
 * and user id from the intent extras, shows a shimmer placeholder, sets up the toolbar and asks
 * for storage permissions. It then calls getbillhistory, which writes session values and starts a
 * WebServiceFetchCmob task with this activity as its callback. onResponse hides the placeholder
 * and branches on the server's wsErrorFlag. Flag "0" builds BillRecord entries from every
 * non-Advance bill and attaches a new BillHistoryAdapter, while other flags show a message, open
 * Main, or raise a connection alert. onDestroy releases the session manager and cancels a fetch
 * that is still running.
 */
package com.mobile.kseb;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class billing_history extends AppCompatActivity implements ResponseCallback
{
    /**
     * Keys come from billCount, which rises only for kept rows. For example, a server list of
     * Normal, Advance, Normal gives keys 0 and 1.
     */
    private HashMap<Integer, BillRecord> billMap;
    BillHistoryAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<BillRecord> billList;
    String consumerId,consumerName,userId;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Starts at 0 for each activity instance and is never reset inside onResponse.
     */
    int billCount;
    private TextView messageView;
    SessionManager sessionManager;
    WebServiceFetchCmob fetchTask;
    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it closes this one and opens Home.
        finish();
        Intent intent=new Intent(this,Home.class);
        startActivity(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        sessionManager.release();
        // Stops a fetch that is still in progress when the screen is destroyed.
        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        sessionManager = SessionManager.getInstance();
        sessionManager.init(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        messageView = (TextView) findViewById(R.id.answer);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.setVisibility(View.GONE);
        adapter = new BillHistoryAdapter(this,billMap);
        recyclerView = (RecyclerView) findViewById(R.id.billing_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Without extras, consumerId stays null, and the toolbar subtitle and the request below
        // still use that null.
        if (bundle != null)
        {
            consumerId = bundle.getString("Id");
            consumerName=bundle.getString("Name");
            userId=bundle.getString("userId");

        }

        // The placeholder stays visible and the list hidden until onResponse swaps them.
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Bill History");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitle(consumerId);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                Intent intent = new Intent(billing_history.this, Home.class);
                startActivity(intent);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            int permissionCheck = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                // Request codes 2 and 3 are only passed through. onRequestPermissionsResult just
                // calls super, so the outcome never affects loading.
                ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            int permissionCheck = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE },3);
            }
        }
        getbillhistory(consumerId);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Sends {"consumerNum": cno}. The auth and url session values are written before the task
     * starts.
     */
    private void getbillhistory(String cno) {

        try {
            JSONObject object = new JSONObject();
            object.put("consumerNum", cno);
            sessionManager.put("auth", "1");
            sessionManager.put("url", "user/");

            fetchTask = new WebServiceFetchCmob();
            fetchTask.taskName = "getBillHistory";
            // Setting this activity as the callback is how the server result reaches onResponse.
            fetchTask.callback=this;
            fetchTask.execute(new JSONObject[]{object});
        } catch (Exception ex) {
            AlertHelper.showAlert(billing_history.this, "Connection Error:", "Cannot Connect to Server");

        }
    }


    // yyyy-MM-dd -> dd-MM-yyyy
    private static String formatDate(String str) {
        // Works by fixed positions: characters 0-3, 5-6 and 8-9, so the separators are never
        // checked. Input shorter than 10 characters throws, and onResponse's catch handles that.
        String year = str.substring(0, 4);
        String mnt = str.substring(5, 7);
        String day = str.substring(8, 10);
        return day + "-" + mnt + "-" + year;
    }

    @Override
    public final void onResponse(String result) {
        try
        {
            // The placeholder is swapped for the list before parsing, so it is gone on every
            // branch below.
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            JSONObject object = new JSONObject(result);
            // getString throws if either key is missing, which falls into the catch branch.
            String errorFlag = object.getString("wsErrorFlag");
            String message = object.getString("wsDisplayMessage");
            if (errorFlag.equalsIgnoreCase("0"))
            {
                // resultData and myList arrive as JSON text and are parsed a second time.
                String resultData = object.getString("resultData");
                JSONObject resultObject = new JSONObject(resultData);
                String bills = resultObject.getString("myList");
                billList = new ArrayList<BillRecord>();
                JSONArray billArray = new JSONArray(bills);
                billMap = new HashMap<Integer, BillRecord>();
                BillRecord billRecord;
                for (int i = 0; i < billArray.length(); ++i)
                {
                    JSONObject billobj = billArray.getJSONObject(i);
                    // Only the bill number is required. The other fields default to an empty
                    // string, and an empty billMonth or date then throws in substring, which
                    // discards the whole response.
                    String billNumber = billobj.getString("mbcBillNo");
                    String billMonth = billobj.optString("billMonth");
                    String billType = billobj.optString("billTypeCode");
                    String billDate = billobj.optString("billDate");
                    String billDueDate = billobj.optString("dueDate");
                    String billAmount = billobj.optString("billAmnt");
                    String paidAmount = billobj.optString("paidAmnt");
                    String advAmount = billobj.optString("advanceAmount");
                    String arrCollected = billobj.optString("arrearCollected");
                    String consNo = billobj.optString("consumerNumber");
                    // Advance rows are dropped and never take a key.
                    if (!billType.equalsIgnoreCase("Advance"))
                    {
                        String[] ary = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                        // billMonth is given as yyyyMM
                        String yearVal = billMonth.substring(0, 4);
                        // The two digits after the year index the month names. For example, "03"
                        // gives index 2, "Mar", and the value becomes "Mar-" followed by the year.
                        // "00" or "13" throws and is caught below.
                        String monthVal = ary[Integer.parseInt(billMonth.substring(4, 6)) - 1];
                        String billMonthValue = monthVal + "-" + yearVal;
                        String payUpto = formatDate(billDueDate);
                        String billDateNew = formatDate(billDate);
                        billRecord = new BillRecord(billNumber, billMonthValue, billType, billDateNew, payUpto, billAmount, paidAmount, arrCollected, advAmount, consNo);
                        billMap.put(billCount, billRecord);
                        billCount = billCount + 1;
                    }
                }
                // A new adapter is attached once all kept rows are in the map.
                adapter = new BillHistoryAdapter(this, billMap);
                recyclerView.setAdapter(adapter);
                return;
            }
            if (errorFlag.equalsIgnoreCase("75"))
            {
                // Opens Main without finishing this screen.
                Intent intent = new Intent(getApplicationContext(), Main.class);
                startActivity(intent);
                return;
            }
            if (errorFlag.equalsIgnoreCase("76"))
            {
                messageView.setVisibility(View.VISIBLE);
                // Flag "76" shows the server's own message, while "8101" below shows a fixed text.
                messageView.setText(message);
                messageView.setGravity(Gravity.CENTER);
                messageView.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                return;
            }
            if (errorFlag.equalsIgnoreCase("8101"))
            {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText("Consumer not mapped to user,Please Re-login");
                messageView.setGravity(Gravity.CENTER);
                messageView.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                return;
            }
            // Any other flag shows a generic message and also an alert.
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Something went wrong.Try Again");
            messageView.setGravity(Gravity.CENTER);
            AlertHelper.showAlert(this, "Connection Error:", "Cannot Connect to Server");
            return;
        }
        catch (Exception ex1)
        {
            // Reached on any JSON, substring or month-index failure, including one that happens
            // partway through the bill loop.
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Cannot Connect to Server");
            messageView.setGravity(Gravity.CENTER);
            AlertHelper.showAlert(this, "Connection Error:", "Cannot Connect to Server");
        }
    }


}
