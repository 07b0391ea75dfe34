/*
 * Fetches a consumer's energy meters and then their readings in two chained requests, and lists
 * them as a header row per meter followed by that meter's readings. onCreate starts the
 * getEnergyMeters request. onResponse, steered by the static currentRequest, stores the meter list
 * and starts getMeterRdgs; on the second reply it stores the readings and calls refreshAdapter,
 * which rebuilds listRows through buildRows. A shimmer placeholder shows while a request is
 * pending and is replaced by the list or by messageText. Leaving through back or the toolbar
 * finishes the screen and opens Home.
 */
package com.mobile.kseb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.kseb.adapters.DividerItemDecoration;
import com.mobile.kseb.adapters.MeterReadingAdapter;
import com.mobile.kseb.model.ConnectionDetails;
import com.mobile.kseb.model.MeterInfo;
import com.mobile.kseb.model.MeterReadingVO;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the meter reading history of a consumer, grouped by meter.
 */
public class ReadingRegister extends AppCompatActivity implements ResponseCallback {

    private TextView messageText;
    private RecyclerView recyclerView;
    private MeterReadingAdapter adapter;
    private final String fragmentTag = "MeterDetailsFragment";
    /**
     * Filled by the second request; buildRows pairs each reading with a meter through meterUnitId.
     */
    private List<MeterReadingVO> meterReadings = new ArrayList<MeterReadingVO>();
    /**
     * Replaced wholesale by the first reply. It is empty while the activity is being set up, so
     * onCreate starts the meter fetch.
     */
    public List<MeterInfo> meters = new ArrayList<>();
    /**
     * One list object handed to every adapter created here; buildRows clears and refills it in
     * place.
     */
    private List<ConnectionDetails> listRows = new ArrayList<>();
    ShimmerFrameLayout shimmerLayout;
    /**
     * Names the request whose reply onResponse expects next. Because it is static, the value is
     * shared by every instance of this screen.
     */
    private static String currentRequest = "getEnergyMeters";
    String consumerKey = "";
    String consumerNumber = "";
    /**
     * Latest started fetch, kept so onDestroy can cancel it.
     */
    WebServiceFetchCmob meterTask;
    SessionManager session;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_meter_details);
        messageText = (TextView) findViewById(R.id.answer);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.setVisibility(View.GONE);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Extras also provide the only place where session is obtained and initialized.
            consumerNumber = extra.getString("Id");
            session = SessionManager.getInstance();
            session.init(ReadingRegister.this.getApplicationContext());
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(consumerNumber);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitle("Reading History - 12 months");
            toolbar.setSubtitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            // Toolbar navigation both closes this screen and opens Home, matching onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Intent home = new Intent(ReadingRegister.this, Home.class);
                    startActivity(home);
                }
            });
        }

        // use a linear layout manager
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        // The first adapter wraps the still-empty listRows, so the list stays blank until the
        // readings arrive.
        adapter = new MeterReadingAdapter(getApplicationContext(), listRows);
        adapter.mode = 1;

        recyclerView.setAdapter(adapter);

        // With no meters loaded yet, the shimmer replaces the list and the meter list is requested
        // first. The readings request is started later from onResponse.
        if (meters.size() == 0) {
            try {
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                session.setParam("auth", "1");
                session.setParam("url", "user/");

                JSONObject obj = new JSONObject();

                obj.put("consumerNum", consumerNumber);
                meterTask = new WebServiceFetchCmob();
                meterTask.taskName = "getEnergyMeters";
                meterTask.callback = this;
                meterTask.execute(obj);

                // Marks the reply as a meter list so onResponse chains the readings request after
                // it.
                currentRequest = "getEnergyMeters";

            } catch (Exception e) {
                // Unlike the other warnings here, this one also shows the exception text.
                DialogHelper.showWarning(this, "Connection Error: Can not Connect to Server"+ e.toString());
            }
        } else {
            refreshAdapter();
        }
        Button dialogButton = (Button) findViewById(R.id.dialog_status);
        // Opens a borderless dialog from status_dialoge on a transparent background; its close
        // button and a touch outside both dismiss it.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ReadingRegister.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.status_dialoge);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                View dialogButton = dialog.findViewById(R.id.bt_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Instead of reusing the old adapter, a new one is built over the same refilled listRows and
     * attached, then any status text is cleared.
     */
    private void refreshAdapter() {
        buildRows();
        // refreshing recycler view
        adapter = new MeterReadingAdapter(getApplicationContext(), listRows);
        adapter.mode = 1;
        recyclerView.setAdapter(adapter);
        messageText.setText("");
        // notify the adapter's observers of the new data
        adapter.notifyDataSetChanged();
    }

    // one header row per meter that has readings, followed by its readings
    private void buildRows() {
        // Rows follow the order of meters, and within each meter the order of meterReadings. For
        // example, meters A and B with readings A1, B1, A2 give A, A1, A2, B, B1.
        listRows.clear();
        for (MeterInfo meter : meters) {
            ConnectionDetails parentRow = null;
            boolean addTitleMeter = true;
            for (MeterReadingVO readingVo : meterReadings) {
                // A reading whose meterUnitId matches no meter is left out, and a meter with no
                // readings gets no header row.
                if (readingVo.meterUnitId == meter.meterUnitId) {
                    if (addTitleMeter) {
                        parentRow = new ConnectionDetails(true);
                        parentRow.meter = meter;
                        listRows.add(parentRow);
                        addTitleMeter = false;
                    }
                    ConnectionDetails secondRow = new ConnectionDetails(false);
                    secondRow.reading = readingVo;
                    listRows.add(secondRow);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to Home, not to whatever screen opened this one.
        finish();
        startActivity(new Intent(this, Home.class));
    }

    @Override
    public void onDestroy() {
        // Closes the shared session and asks the last started fetch to stop if it has not been
        // cancelled already.
        super.onDestroy();
        session.close();
        if (meterTask != null && !meterTask.isCancelled()) {
            meterTask.cancel(true);
        }
    }

    @Override
    public void onResponse(String output) {
        try {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            JSONObject jsonResponse = new JSONObject(output);
            String errorFlag = jsonResponse.getString("wsErrorFlag");
            String message = jsonResponse.getString("wsDisplayMessage");

            if (errorFlag.equalsIgnoreCase("75")) {
                // This screen is not finished, so it stays under Main.
                Intent mainIntent = new Intent(getApplicationContext(), Main.class);
                startActivity(mainIntent);
            } else if (errorFlag.equalsIgnoreCase("76")) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message);
                messageText.setGravity(Gravity.CENTER);
                recyclerView.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            } else if (errorFlag.equalsIgnoreCase("1000")) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message);
                messageText.setGravity(Gravity.CENTER);
                recyclerView.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            } else if (errorFlag.equalsIgnoreCase("8101")) {
                // Shows a fixed re-login message on a white background instead of the server's
                // text.
                recyclerView.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("Consumer not mapped to user,Please Re-login");
                messageText.setGravity(Gravity.CENTER);
                messageText.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            } else if (errorFlag.equalsIgnoreCase("0")) {
                String resultDataJSON = jsonResponse.getString("resultData");
                // The first reply is parsed with Gson into MeterInfo objects, and then the
                // readings request starts at once with the shimmer shown again.
                if (currentRequest == "getEnergyMeters") {
                    meters = new Gson().fromJson(resultDataJSON, new TypeToken<ArrayList<MeterInfo>>() {
                    }.getType());
                    try {
                        shimmerLayout.startShimmer();
                        shimmerLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        session.setParam("auth", "1");
                        session.setParam("url", "user/");

                        JSONObject obj = new JSONObject();

                        obj.put("consumerNum", consumerNumber);

                        meterTask = new WebServiceFetchCmob();
                        meterTask.taskName = "getMeterRdgs";
                        meterTask.callback = this;
                        meterTask.execute(obj);
                        // Set after starting the task, so the next reply is treated as readings.
                        currentRequest = "getMeterRdgs";
                    } catch (Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        DialogHelper.showWarning(this, "Connection Error: Can not Connect to Server");
                    }
                }
                else if (currentRequest == "getMeterRdgs") {
                    // The second reply holds MeterReadingVO objects; refreshAdapter then joins
                    // them with the stored meters.
                    meterReadings = new Gson().fromJson(resultDataJSON, new TypeToken<ArrayList<MeterReadingVO>>() {
                    }.getType());
                    refreshAdapter();
                }
            } else {
                // Any unhandled flag shows the failure both in messageText and in a dialog.
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("Cannot Connect to Server");
                messageText.setGravity(Gravity.CENTER);
                recyclerView.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                AlertHelper.showError(this, "Connection Error:", "Cannot Connect to Server");
            }
        } catch (Exception exe) {
            // Bad JSON or a Gson failure ends here with the same message and dialog as an unknown
            // flag.
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("Cannot Connect to Server");
            messageText.setGravity(Gravity.CENTER);
            recyclerView.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            AlertHelper.showError(this, "Connection Error:", "Cannot Connect to Server");

        }
    }
}
