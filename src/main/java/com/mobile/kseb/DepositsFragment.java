/*
 * Shows two tables for one consumer, deposits and then dues, fetched one after the other from the
 * server. onCreateView reads the consumer number from the host activity's intent and either
 * fetches or redraws cached lists. fetchDeposits starts the first request, and onResponse parses
 * its reply and calls fetchDues, whose reply comes back through the same onResponse. The static
 * currentRequest tells onResponse which reply it holds, so each request's callback sets it just
 * before passing the reply on. A shimmer shows while a request runs and is hidden when a reply
 * arrives.
 */
package com.mobile.kseb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.mobile.kseb.model.ProfileDuesVO;
import com.mobile.kseb.webservice.SessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class DepositsFragment extends Fragment implements ResponseCallback {
    /**
     * Because this field is static, every instance of the fragment shares it. It only ever holds
     * the literal "getCashDeposit" or "getDues", which is why onResponse can compare it with ==.
     */
    private static String currentRequest = "getCashDeposit";
    private View rootView;
    SessionManager store;
    String consumerId;
    /**
     * Rows from the last successful replies. They live as long as the fragment instance, so a
     * recreated view can redraw them without a new request.
     */
    private ArrayList<ProfileDuesVO> deposits = new ArrayList<>();
    private ArrayList<ProfileDuesVO> dues = new ArrayList<>();
    TableLayout depositTable;
    TableLayout duesTable;
    private TextView messageView;
    private ScrollView scrollView;
    private String defaultConsumer = "null";
    private SwipeRefreshLayout swipeRefresh;
    ShimmerFrameLayout shimmer;

    // Removes every row after the first two
    private static void clearRows(TableLayout table) {
        // With 5 children, removeViews(2, 3) drops indices 2 to 4. With 2 or fewer children
        // nothing is removed, so rows 0 and 1 are never touched.
        int childCount = table.getChildCount();
        if (childCount > 2)
            table.removeViews(2, childCount - 2);
    }

    /**
     * Clears the old data rows, then turns each deposit into a row of category and outstanding
     * amount, inserted at index 2, 3 and onward below the two kept rows. An exception while
     * building rows is printed, and any rows already added stay in the table.
     */
    private void showDeposits(ArrayList<ProfileDuesVO> listdata) {
        try {
            this.depositTable.setVisibility(View.VISIBLE);
            clearRows(this.depositTable);
            int i = 2;
            Iterator<ProfileDuesVO> iterator = listdata.iterator();
            while (iterator.hasNext()) {
                ProfileDuesVO duesVO = iterator.next();
                TableRow row = new TableRow(this.getContext());
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                row.setBackgroundColor(getResources().getColor(R.color.table_bg));
                TextView category = new TextView(this.getContext());
                category.setTextColor(Color.BLACK);
                category.setText(duesVO.category);
                category.setPadding(30, 5, 5, 10);
                category.setGravity(Gravity.LEFT);
                category.setTextSize(16);
                row.addView(category);
                TextView billAmount = new TextView(this.getContext());
                billAmount.setTextColor(Color.BLACK);
                billAmount.setText(duesVO.outstandingBillAmt);
                billAmount.setTextSize(18);
                billAmount.setGravity(Gravity.CENTER);
                row.addView(billAmount);
                this.depositTable.addView(row, i);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds four columns per row: category, bill count, original amount and outstanding amount.
     * This method has no try block of its own, so a failure reaches the caller; when called from
     * onResponse, that caller's catch shows the connection error text.
     */
    private void showDues(List<ProfileDuesVO> listdata) {
        this.duesTable.setVisibility(View.VISIBLE);
        clearRows(this.duesTable);
        int i = 2;
        Iterator<ProfileDuesVO> iterator = listdata.iterator();

        while (iterator.hasNext()) {
            ProfileDuesVO duesVO = iterator.next();
            // A category with zero bills is skipped unless it is "Regular" or "Total", so those
            // two rows always appear; for example, "Total" with noOfBills 0 is still drawn.
            // category must be non-null, since equals is called on it.
            if (duesVO.noOfBills != 0 || duesVO.category.equals("Regular") || duesVO.category.equals("Total")) {
                TableRow row = new TableRow(this.getContext());
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                row.setBackgroundColor(getResources().getColor(R.color.table_bg));
                // The "Total" row is set apart by the footer colour here and by bold text further
                // down.
                if (duesVO.category.equals("Total")) {
                    row.setBackgroundColor(getResources().getColor(R.color.table_footer_bg));
                }
                TextView category = new TextView(this.getContext());
                category.setTextColor(Color.BLACK);
                category.setText(duesVO.category);
                category.setPadding(5, 5, 5, 10);
                category.setGravity(Gravity.LEFT);
                row.addView(category);
                TextView numberOfBills = new TextView(this.getContext());
                numberOfBills.setTextColor(Color.BLACK);
                numberOfBills.setText(String.valueOf(duesVO.noOfBills));
                numberOfBills.setGravity(Gravity.CENTER);
                row.addView(numberOfBills);
                TextView originalBillAmt = new TextView(this.getContext());
                originalBillAmt.setTextColor(Color.BLACK);
                // ".00" is appended to whatever text the amount gives, so 1250 is shown as
                // "1250.00".
                originalBillAmt.setText(duesVO.originalBillAmt+".00");
                originalBillAmt.setGravity(Gravity.CENTER);
                row.addView(originalBillAmt);
                TextView outstandingBillAmt = new TextView(this.getContext());
                outstandingBillAmt.setTextColor(Color.BLACK);
                outstandingBillAmt.setText(duesVO.outstandingBillAmt+".00");
                outstandingBillAmt.setGravity(Gravity.CENTER);
                row.addView(outstandingBillAmt);
                if (duesVO.category.equals("Total")) {
                    category.setTypeface(null, Typeface.BOLD);
                    numberOfBills.setTypeface(null, Typeface.BOLD);
                    originalBillAmt.setTypeface(null, Typeface.BOLD);
                    outstandingBillAmt.setTypeface(null, Typeface.BOLD);
                }
                this.duesTable.addView(row, i);
                i++;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_deposits, container, false);
        depositTable = (TableLayout) rootView.findViewById(R.id.depositTable);
        duesTable = (TableLayout) rootView.findViewById(R.id.duesTable);
        shimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerFrameLayout);
        // The shimmer stays hidden until a fetch starts it.
        shimmer.setVisibility(View.GONE);
        store = SessionManager.getInstance();
        store.init(getActivity().getApplicationContext());
        messageView = (TextView) rootView.findViewById(R.id.answer);
        scrollView = (ScrollView) rootView.findViewById(R.id.ScrollView01);
        // consumerId stays null when the activity was started without extras, and that null is
        // still sent as consumerNum.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null)
            this.consumerId = extras.getString("Id");
        // Only the deposits list decides whether to fetch. When it is non-empty, both cached lists
        // are drawn without a request; when it is empty, the fetch chain loads both again.
        if (deposits.size() == 0)
            fetchDeposits(consumerId);
        else {
            showDeposits(deposits);
            showDues(dues);
        }
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh empties the cached deposits and fetches them again.
                deposits.clear();
                fetchDeposits(consumerId);
                // The refresh indicator is turned off as soon as the request starts, not when its
                // reply arrives; the shimmer shows progress instead.
                swipeRefresh.setRefreshing(false);
            }
        });
        return rootView;
    }

    /**
     * The "auth" and "url" entries are written to the shared SessionManager before the task runs,
     * and the task name selects the server call. A failure while building or starting the request
     * shows a warning dialog that includes the exception text.
     */
    private void fetchDeposits(String consumerId) {
        try {
            shimmer.startShimmer();
            shimmer.setVisibility(View.VISIBLE);
            store.put("auth", "1");
            store.put("url", "user/");
            JSONObject requestObj = new JSONObject();
            requestObj.put("consumerNum", consumerId);
            WebServiceFetchCmob asyncTask = new WebServiceFetchCmob();
            asyncTask.taskName = "getCashDeposit";
            // Each reply is read as the request it answers, whatever was sent after it.
            asyncTask.callback = reply -> {
                currentRequest = "getCashDeposit";
                onResponse(reply);
            };
            asyncTask.execute(requestObj);
            // This is set again right after execute, so the field names this request at once,
            // before its reply comes back.
            currentRequest = "getCashDeposit";
        } catch (Exception ex) {
            DialogHelper.showWarning(getActivity(), "Connection Error: Can not Connect to Server" + ex.toString());
        }

    }

    /**
     * The reply must be a JSON object with wsErrorFlag and wsDisplayMessage. Flag "75" opens Main;
     * "76" shows the server message and hides all content; "1000" shows the message and hides only
     * the deposit table; "0" parses resultData as a list; any other flag shows a generic text. Any
     * exception, including a JSON parse error, ends in the connection error text.
     */
    @Override
    public void onResponse(String result) {
        try {
            shimmer.stopShimmer();
            shimmer.setVisibility(View.GONE);
            JSONObject response = new JSONObject(result);
            String errorFlagTemp = response.getString("wsErrorFlag");
            String msg = response.getString("wsDisplayMessage");
            if (errorFlagTemp.equalsIgnoreCase("75")) {
                startActivity(new Intent(getActivity(), Main.class));
            } else if (errorFlagTemp.equalsIgnoreCase("76")) {
                messageView.setText(msg);
                scrollView.setVisibility(View.GONE);
                depositTable.setVisibility(View.GONE);
                duesTable.setVisibility(View.GONE);
            } else if (errorFlagTemp.equalsIgnoreCase("1000")) {
                messageView.setText(msg);
                depositTable.setVisibility(View.GONE);
            } else if (errorFlagTemp.equalsIgnoreCase("0")) {
                String resultData = response.getString("resultData");
                if (currentRequest == "getCashDeposit") {
                    this.scrollView.setVisibility(View.VISIBLE);
                    this.deposits = (new com.google.gson.Gson()).fromJson(resultData,
                            new com.google.gson.reflect.TypeToken<ArrayList<ProfileDuesVO>>() {
                            }.getType());
                    // The dues request starts here, after the deposits reply, so the two calls
                    // never overlap. It starts even when the deposit list is empty.
                    fetchDues(consumerId);

                    // An empty deposit list leaves the deposit table as it was.
                    if (deposits.size() != 0) {
                        showDeposits(deposits);
                    }
                } else if (currentRequest == "getDues") {
                    this.scrollView.setVisibility(View.VISIBLE);
                    this.dues = (new com.google.gson.Gson()).fromJson(resultData,
                            new com.google.gson.reflect.TypeToken<ArrayList<ProfileDuesVO>>() {
                            }.getType());
                    showDues(dues);
                }
            } else {
                messageView.setText("Something went wrong.Try Again");
                scrollView.setVisibility(View.GONE);
                depositTable.setVisibility(View.GONE);
                duesTable.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            messageView.setText("Connection Error.Please try again");
        }
    }

    /**
     * Follows the same steps as fetchDeposits with task name "getDues". Its callback sets
     * currentRequest to "getDues", so onResponse draws the dues table.
     */
    private void fetchDues(String consumerId) {
        try {
            shimmer.startShimmer();
            shimmer.setVisibility(View.VISIBLE);
            store.put("auth", "1");
            store.put("url", "user/");
            JSONObject requestObj;
            WebServiceFetchCmob asyncTask;
            requestObj = new JSONObject();
            requestObj.put("consumerNum", consumerId);
            asyncTask = new WebServiceFetchCmob();
            asyncTask.taskName = "getDues";
            asyncTask.callback = reply -> {
                currentRequest = "getDues";
                onResponse(reply);
            };
            asyncTask.execute(requestObj);
            currentRequest = "getDues";
        } catch (Exception ex) {
            DialogHelper.showWarning(getActivity(), "Connection Error: Can not Connect to Server" + ex.toString());
        }
    }

}
