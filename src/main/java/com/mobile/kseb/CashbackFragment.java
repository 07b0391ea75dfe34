/*
 * Shows a table of cashback or subsidy credits for one consumer, fetched from a web service and
 * kept in memory while the fragment lives. onCreateView reads the consumer id from the host
 * activity's intent, then either starts a fetch or redraws the cached list. fetchCashBacks shows a
 * shimmer placeholder and runs an asynchronous WebServiceFetchCmob task with this fragment as its
 * callback. onResponse hides the placeholder, decodes the list with Gson on success and either
 * renders rows through renderDeposits or shows a message for an empty list or an error flag.
 */
package com.mobile.kseb;

import android.content.Intent;
import android.graphics.Color;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.kseb.model.ProfileDuesVO;
import com.mobile.kseb.webservice.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CashbackFragment extends Fragment implements ResponseCallback {
    private View rootView;
    /**
     * Static, so every instance of this fragment shares one value; onResponse only decodes and
     * renders the list while it holds getCashBacks.
     */
    private static String currentTask = "getCashBacks";

    String consumerId;

    private TableLayout depositTable;
    private TextView messageText;
    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefresh;
    ShimmerFrameLayout shimmerLayout;



    /**
     * Cache of the last decoded list; onCreateView redraws from it when the view is rebuilt, and
     * each successful reply replaces it with a new list.
     */
    private ArrayList<com.mobile.kseb.model.ProfileDuesVO> cashBacks = new ArrayList<com.mobile.kseb.model.ProfileDuesVO>();

    private String lastStatus = "null";

    SessionManager apiSession;

    public CashbackFragment(){ }



    /**
     * Rebuilds the data rows of depositTable from list, keeping the table's first two children and
     * adding one three-column row (category, outstandingBillAmt, creditDate) per entry. The table
     * is looked up again from rootView so the current view is used. An exception while building is
     * printed, and rows added before it stay in the table.
     */
    private void renderDeposits(ArrayList<ProfileDuesVO> list) {

        try {

            depositTable = rootView.findViewById(R.id.depositTable);
            depositTable.setVisibility(View.VISIBLE);
            int count = depositTable.getChildCount();

            // Old data rows are dropped first so repeated renders don't stack; with 5 children, 3
            // views are removed starting at index 2, leaving the first two.
            if(count>2) depositTable.removeViews(2, count-2);

            int i = 2;
            for(ProfileDuesVO obj:list){
                TableRow row = new TableRow(getContext());
                TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(params);
                row.setBackgroundColor(this.getResources().getColor(R.color.table_bg));

                TextView textView1 = new TextView(this.getContext());
                textView1.setTextColor(Color.BLACK);
                textView1.setText(obj.category);
                textView1.setPadding(30, 5, 5, 10);
                textView1.setGravity(Gravity.LEFT);
                textView1.setTextSize(16);
                row.addView(textView1);

                TextView textView2 = new TextView(this.getContext());
                textView2.setTextColor(Color.BLACK);
                textView2.setText(obj.outstandingBillAmt);
                textView2.setTextSize(18);
                textView2.setGravity(Gravity.CENTER);
                textView2.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                row.addView(textView2);

                TextView textView3 = new TextView(this.getContext());
                textView3.setTextColor(Color.BLACK);
                textView3.setText(obj.creditDate);
                textView3.setTextSize(15);
                textView3.setGravity(Gravity.CENTER);
                textView3.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                row.addView(textView3);

                // Indexes rise from 2, so rows keep the list's order directly after the two kept
                // children.
                depositTable.addView(row, i);
                i++;
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Starts the request for consumerNumber. The table is hidden and the shimmer shown until
     * onResponse swaps them back. If building or starting the request throws, a warning with the
     * exception text is shown.
     */
    private void fetchCashBacks(String consumerNumber) {
        try {


            // ConsumerFragment's validateConsumer writes these same two session keys with other
            // values, so they are set again before every request from this screen.
            apiSession.put("auth", "1");
            apiSession.put("url", "user/");
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
            depositTable.setVisibility(View.GONE);
            JSONObject requestParams = new JSONObject();
            requestParams.put("consumerNum", consumerNumber);


            WebServiceFetchCmob webServiceFetchCmob = new WebServiceFetchCmob();
            webServiceFetchCmob.taskName = "getCashBacks";
            webServiceFetchCmob.callback = this;
            webServiceFetchCmob.execute(requestParams);


            currentTask = "getCashBacks";

        } catch (Exception e) {

            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarning(this.getActivity(), "Connection Error: Can not Connect to Server" + e.toString());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // shimmerLayout and depositTable are bound before fetchCashBacks can run, since that
        // method uses both.
        rootView = inflater.inflate(R.layout.fragmentprofilecredits, container, false);


        apiSession = SessionManager.getInstance();
        apiSession.init(getActivity().getApplicationContext());


        depositTable = rootView.findViewById(R.id.depositTable);
        shimmerLayout =rootView.findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.setVisibility(View.GONE);

        Calendar nowCalendar = Calendar.getInstance();
        // The header year comes from the device clock, not from the response.
        String year = String.valueOf(nowCalendar.get(Calendar.YEAR));
        ((TextView)rootView.findViewById(R.id.txtHead)).setText("CASHBACK/SUBSIDY credited on ".concat(year));

        messageText = rootView.findViewById(R.id.txtMsg);
        scrollView = rootView.findViewById(R.id.ScrollView);




        // Without extras, consumerId stays null and the fetch is still made with that value.
        Bundle extras = this.getActivity().getIntent().getExtras();
        if(extras != null)
        {
            consumerId = extras.getString("Id");

        }

        // Data is fetched only while the list is empty; a new view redraws the cached rows. A
        // pull-to-refresh empties the list first, so it always asks the server again.
        if(cashBacks.size()==0) fetchCashBacks(consumerId);
        else renderDeposits(cashBacks);


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                              @Override
                                              public void onRefresh() {

                                                  messageText.setText("");
                                                  // The cached list is emptied and the server asked again.
                                                  cashBacks.clear();
                                                  fetchCashBacks(consumerId);

                                                  // The swipe spinner stops as soon as the request
                                                  // starts; the shimmer shows progress instead.
                                                  swipeRefresh.setRefreshing(false);
                                              }
                                          }
        );


        return rootView;
    }






    /**
     * Handles the JSON reply. The shimmer is stopped before parsing so it goes away whatever the
     * outcome. Flag 0 fills the cache, 75 opens Main, and every other flag shows text in
     * messageText and hides the table.
     */
    @Override
    public void onResponse(String result) {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        depositTable.setVisibility(View.VISIBLE);
        try {

            JSONObject resultJson = new JSONObject(result);
            // getString throws when a key is missing, so a body such as {} goes to the catch block
            // and shows the connection error text.
            String wsErrorFlag = resultJson.getString("wsErrorFlag");
            String wsMessage = resultJson.getString("wsDisplayMessage");
            if (wsErrorFlag.equalsIgnoreCase("0")) {
                String resultData = resultJson.getString("resultData");

                messageText.setVisibility(View.GONE);
                if (currentTask == "getCashBacks") {


                    cashBacks = new Gson().fromJson(resultData, new TypeToken<ArrayList<ProfileDuesVO>>() {
                    }.getType());
                    // A null resultData gives null; it counts as an empty list.
                    if(cashBacks==null) cashBacks = new ArrayList<ProfileDuesVO>();

                    // A resultData of [] gives size 0, so the no-subsidy text replaces an empty
                    // table.
                    if(cashBacks.size()>0)
                    {   renderDeposits(cashBacks);

                        depositTable.setVisibility(View.VISIBLE);//table
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    else {

                        depositTable.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText("No Subsidy applicable");//textview
                        scrollView.setVisibility(View.INVISIBLE);

                    }


                }
            }
            else if (wsErrorFlag.equalsIgnoreCase("75")) {

                startActivity(new Intent(getActivity(), Main.class));
            } else {
                messageText.setVisibility(View.VISIBLE);
                if (wsErrorFlag.equalsIgnoreCase("76")) {
                    messageText.setText(wsMessage);
                    depositTable.setVisibility(View.GONE);//table
                }

                 else if (wsErrorFlag.equalsIgnoreCase("99")) {
                    messageText.setText("No subsidy credited to this consumer");
                    depositTable.setVisibility(View.GONE);//table
                }

                else if  (wsErrorFlag.equalsIgnoreCase("1000"))
                {
                    messageText.setText(wsMessage);
                    depositTable.setVisibility(View.GONE);//table
                }
                else{
                    messageText.setText("Something went wrong.Try Again");
                    depositTable.setVisibility(View.GONE);//table
                }

                // Runs for every flag that reaches this branch, leaving messageText as the visible
                // content.
                scrollView.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("Connection Error..Try Again");
            depositTable.setVisibility(View.GONE);//table

        }
    }



}
