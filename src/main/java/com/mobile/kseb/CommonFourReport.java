/*
 * Shows one of three per-consumer histories (payments, consumption, meter readings), chosen by the
 * "Try" extra that onCreate reads from the launching intent. onCreate wires the toolbar, back
 * controls and grid/graph toggles and shows a shimmer placeholder. It then starts a
 * WebServiceFetchCmob task named for the report and registers this activity as the task's
 * ResponseCallback. onResponse parses the JSON reply and builds ReportRow lists for the
 * RecyclerView; for consumption it also builds the month labels and bar entries that the graph
 * toggle later draws. rows, monthLabels and chartEntries are the state shared between the response
 * handler and the toggle listeners.
 */
package com.mobile.kseb;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.mobile.kseb.adapters.TransactionAdapter;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.adapters.DividerItemDecoration;
import com.mobile.kseb.webservice.SessionManager;

public class CommonFourReport extends AppCompatActivity
	implements ResponseCallback
{

	TextView heading;

	Button backButton;

	String userId,consumerNumber,consumerName,reportType;
    /**
     * Rows backing the list adapter; the P and C branches of each successful response replace this
     * with a fresh list.
     */
    ArrayList<ReportRow> rows;
    private TransactionAdapter adapter;
	SessionManager session;
	private RecyclerView recyclerView;
    private Toolbar toolbar;
	private TextView messageView;
    CheckBox gridCheck,graphCheck;
	/**
	 * Chart x-axis labels and bar values, index-aligned so that label i belongs to the entry with
	 * x-index i. Both are recreated empty at the start of every response, so a failed or
	 * non-consumption response leaves the graph toggle with nothing to draw.
	 */
	ArrayList<String> monthLabels;
	ArrayList<com.github.mikephil.charting.data.BarEntry> chartEntries;
  	BarChart barChart;
  	ShimmerFrameLayout loadingView;


	/**
	 * The loading placeholder is dismissed first, so every outcome, errors included, replaces it.
	 * The reply must be a JSON object carrying wsErrorFlag and wsDisplayMessage; a missing key
	 * throws a JSONException and lands in the catch block below.
	 */
	@Override
	public final void onResponse(String response)
	{
		
		   try{

		   	  loadingView.stopShimmer(); 
			  loadingView.setVisibility(View.GONE);
			  recyclerView.setVisibility(View.VISIBLE);

			  JSONObject json = new JSONObject(response);
			
			  final String errFlag = json.getString("wsErrorFlag");
			  final String wsDisplayMessage = json.getString("wsDisplayMessage");

             monthLabels = new ArrayList<String>();
             chartEntries = new ArrayList<com.github.mikephil.charting.data.BarEntry>();

			// Flag "0" is success: resultData holds a JSON object in string form, and which array
			// is read from it depends on the report type.
			if(errFlag.equalsIgnoreCase("0"))
			{
				
				Log.d("TransHistory", json.toString());

					String nljsonobj = null;
					  	
						if(json.getString("resultData")!=null){
						  		nljsonobj = json.getString("resultData");
					    }

						Log.d("qqq", nljsonobj);
						JSONObject firstVelement = new JSONObject(nljsonobj);
					
						if(reportType.equalsIgnoreCase("P"))
						{ 
						   
						   
						     nljsonobj = firstVelement.getString("lbpc");

					       	 rows=new ArrayList<ReportRow>();
						     JSONArray lbpcArray=new JSONArray(nljsonobj);

						     for (int count = 0; count < lbpcArray.length(); count++) {  
                             
						         JSONObject obList = lbpcArray.getJSONObject(count);

		                          String receiptNo = obList.optString("receiptno");
									String paidAmount = obList.optString("paidamnt");
									String paymt_date = obList.optString("paymentdate");
									String payMode = obList.optString("mopdescr");

							            // payment date comes as yyyy-MM-dd and is shown as dd-MM-yyyy
							            String year = paymt_date.substring(0, 4);
							            // Fixed offsets assume the exact yyyy-MM-dd shape: year
							            // from chars 0-3, month from 5-6, day from 8-9. A shorter
							            // string throws StringIndexOutOfBoundsException, which the
							            // outer catch turns into the connection-error message.
							            String month = paymt_date.substring(5, 7);
							            String day=paymt_date.substring(8,10);

							            String date = day +"-"+ month +"-"+ year;
							           ReportRow row = new ReportRow();

							           row.reference = receiptNo;
										row.secondary = date;
										row.primary = paidAmount;
										
										row.detail = "Pay Mode: " + payMode;
										// View type 2 marks payment rows, which carry the receipt
										// number as reference; consumption rows and their header
										// use type 1.
										row.viewType = 2;
										row.isHeader = false;
							          

							          		rows.add(row);

						     } 

						}
						else if(reportType.equalsIgnoreCase("C"))
						{	
						   
						     nljsonobj = null;

						    if(firstVelement.getString("lc")!=null){
					        nljsonobj = firstVelement.getString("lc");
					        }

					       	 rows=new ArrayList<ReportRow>();
						     JSONArray lcArray=new JSONArray(nljsonobj);

						     // A single header row, flagged isHeader, is added before all month
						     // rows, so the list starts with the column titles "Month" and
						     // "Consumption".
						     ReportRow headerrow = new ReportRow();

							headerrow.primary = "Month";
							headerrow.secondary = "Consumption";
							headerrow.reference = "";
							headerrow.detail = "";
							headerrow.viewType = 1;
							headerrow.isHeader = true;

							rows.add(headerrow);

						    for (int cntl = 0; cntl < lcArray.length(); cntl++) {  
						        JSONObject obListl = lcArray.getJSONObject(cntl);

								String consumption = obListl.optString("totalConsumption");
								String billMonth = obListl.optString("billmonth");

					            String months[] = 
					            { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

					           
					            // bill month comes as yyyyMM
					            int intValue = Integer.parseInt(billMonth.substring(4, 6));

					            String year = billMonth.substring(0, 4);

					            // The two month digits index the name table after subtracting one.
					            // For example "03" gives 3, then months[2] = "Mar", shown as
					            // "Mar-" followed by the year. Digits outside 01-12 throw and
					            // reach the outer catch.
					            String date = months[intValue - 1] +"-"+ year;
					           ReportRow row = new ReportRow();

					           row.primary = date;
								row.secondary = consumption;
								row.reference = "";
								row.detail = "";
								row.viewType = 1;
								row.isHeader = false;

					          
					          // only the first 12 entries go into the chart
					          if (cntl < 12) {
					           monthLabels.add(date);
					           // The x-index is the loop counter, matching the label's position in
					           // monthLabels. The consumption text must parse as a float;
					           // otherwise NumberFormatException abandons the whole response in
					           // the catch block.
					           chartEntries.add(new com.github.mikephil.charting.data.BarEntry(Float.parseFloat(consumption),cntl));

					       
					       	  }	

					          

				          rows.add(row);

						   
				         }   
						}
						  // A new adapter is attached on each successful response instead of
						  // updating the previous one.
						  adapter=new TransactionAdapter(this, rows);
						  recyclerView.setAdapter(adapter);	
			    	}
				 else if(errFlag.equalsIgnoreCase("75")){

						 		
						// Flag "75" opens the Main screen; this activity is not finished here.
						startActivity(new Intent(getApplicationContext(), Main.class));

				 }
				 else if(errFlag.equalsIgnoreCase("76")){

							
							// Flag "76" shows the server-supplied wsDisplayMessage in place of the
							// list.
							messageView.setVisibility(View.VISIBLE);
							messageView.setText(wsDisplayMessage);
							messageView.setGravity(Gravity.CENTER);
			
				 }
				 else if(errFlag.equalsIgnoreCase("8101")){

							
							// Flag "8101" shows a fixed re-login message on a white background
							// instead of the server text.
							messageView.setVisibility(View.VISIBLE);
							messageView.setText("Consumer not mapped to user,Please Re-login");
							messageView.setGravity(Gravity.CENTER);
							messageView.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
				 }
				else{

							// Any other flag shows a generic message and also raises the
							// connection alert.
							messageView.setVisibility(View.VISIBLE);
							messageView.setText("Something went wrong.Try Again");
							messageView.setGravity(Gravity.CENTER);

						AlertHelper alert = new AlertHelper();
						alert.showAlert(this,"Connection Error:","Cannot Connect to Server");
						}
			}
		catch(Exception e){

					// JSON, substring and number-parse failures all end here, so each is reported
					// as a connection problem.
					messageView.setVisibility(View.VISIBLE);
					messageView.setText("Cannot Connect to Server");
					messageView.setGravity(Gravity.CENTER);

				    AlertHelper alert = new AlertHelper();
					alert.showAlert(this,"Connection Error:","Cannot Connect to Server");


			
			}
	}
	
	/**
	 * Kept so that onBackPressed and onDestroy can cancel a request still in progress.
	 */
	WebServiceFetchCmob fetchTask;
	
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_four_report);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	     toolbar = (Toolbar)findViewById(R.id.toolbar);

	     loadingView = (ShimmerFrameLayout) findViewById(R.id.shimmerFrameLayout);
         loadingView.setVisibility(View.GONE);

	     toolbar.setTitle("Bill History");
		 toolbar.setTitleTextColor(Color.WHITE);
		 // consumerNumber is still unset at this point; the P and C branches below set the
		 // subtitle again after reading the extras.
		 toolbar.setSubtitle(consumerNumber);
		 toolbar.setSubtitleTextColor(Color.WHITE);
		 
		 
		    this.setSupportActionBar(toolbar);
			// Toolbar navigation finishes this screen and opens Home explicitly rather than
			// relying on the back stack.
			toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View view)
			{
				finish();
		        Intent i = new Intent(CommonFourReport.this, Home.class);
				startActivity(i);
			}	
		});

    	barChart = (BarChart)findViewById(R.id.BarChart);
        barChart.setVisibility(View.GONE);
        gridCheck = (CheckBox)findViewById(R.id.Grid);
    	graphCheck = (CheckBox)findViewById(R.id.Graph);
        gridCheck.setChecked(true);
        graphCheck.setChecked(false);

     

		graphCheck.setOnClickListener(new View.OnClickListener(){
				@Override
				public final void onClick(View view)
				{

				    // The graph is shown only after a consumption response has filled
				    // chartEntries. Otherwise the click is undone by restoring the grid selection,
				    // so exactly one of the two boxes stays checked.
				    if ((chartEntries !=null) && (chartEntries.size() !=0)) {

					graphCheck.setChecked(true);
		        	gridCheck.setChecked(false);
		        	
		        	recyclerView.setVisibility(View.GONE);
		       		 barChart.setVisibility(View.VISIBLE);

		            // The chart is rebuilt from the current lists on each click: the data set
		            // holds the bars, BarData pairs them with the month labels, and clear() drops
		            // earlier data before setData.
		            com.github.mikephil.charting.data.BarDataSet dataset = new com.github.mikephil.charting.data.BarDataSet(chartEntries, "Consumption");
		            barChart.clear();
		 
		            com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(monthLabels, dataset); 
		            dataset.setColor(com.github.mikephil.charting.utils.ColorTemplate.rgb("#6599FF"));
		            
		            barChart.setData(data);
		            barChart.setDragEnabled(true);
		            barChart.notifyDataSetChanged();
		            barChart.setVisibility(View.VISIBLE);
		            barChart.getXAxis().setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
		            barChart.getXAxis().setDrawGridLines(false);
		            barChart.getXAxis().setTextSize(10f);

		            // The right axis is kept, but its labels and grid lines are hidden, leaving
		            // values on the left axis only.
		            com.github.mikephil.charting.components.YAxis yl = barChart.getAxisRight();
		         
		            yl.setDrawLabels(false);
		            yl.setDrawGridLines(false);

		            barChart.setDescription("Month");
		            barChart.getAxisLeft().setDrawGridLines(false);
		            barChart.getAxisRight().setDrawGridLines(false);
		       

		              com.github.mikephil.charting.components.Legend l = barChart.getLegend();
		                l.setTextSize(12f);
		                l.setWordWrapEnabled(true);
		                l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.CIRCLE);
		                dataset.setBarSpacePercent(50f);

        	} else {

            graphCheck.setChecked(false);
            gridCheck.setChecked(true);

        }

				}	
			});

		gridCheck.setOnClickListener(new View.OnClickListener(){
				@Override
				public final void onClick(View view)
				{
					// The grid choice needs no data check: it hides the chart and shows the list,
					// which may still be empty.
					barChart.setVisibility(View.GONE);
		        	graphCheck.setChecked(false);
		        	gridCheck.setChecked(true);
		      		  recyclerView.setVisibility(View.VISIBLE);

				}	
			});
    	
       // SessionManager is a shared instance, initialised with the application context before any
       // request below writes values to it.
       session = SessionManager.getInstance();
       
       session.init(getApplicationContext());
       Bundle bundle1 = getIntent().getExtras();

        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
  	 	RecyclerView.LayoutManager mlayoutManager=new LinearLayoutManager(this);
  	 	recyclerView.setLayoutManager(mlayoutManager);
  	 	recyclerView.addItemDecoration(new DividerItemDecoration(this));
  	   recyclerView.setHasFixedSize(true);
  	   
	   backButton=(Button)findViewById(R.id.frep_back_btn);
		
		// Id is the consumer number, Name the consumer name, Try the report type (P, C or R) and
		// userId the user. All four stay null if the intent has no extras.
		if(bundle1 != null)
		{
        	consumerNumber=bundle1.getString("Id");
        	consumerName=bundle1.getString("Name");
            reportType=bundle1.getString("Try");
            userId=bundle1.getString("userId");

        }

		messageView=(TextView)findViewById(R.id.answer);

		// The shimmer runs until onResponse stops it.
		loadingView.startShimmer();
        loadingView.setVisibility(View.VISIBLE);	
        recyclerView.setVisibility(View.GONE);
        
        backButton.setOnClickListener(new View.OnClickListener()
		{
			
			public final void onClick(View view)
			{
				finish();
		        Intent intent = new Intent(CommonFourReport.this, Home.class);
				startActivity(intent);
			}
		});

        		recyclerView.setVisibility(View.VISIBLE);

        // reportType is dereferenced here to pick the title, request and controls, so the
        // launching intent must supply the Try extra.
        if(reportType.equalsIgnoreCase("P"))
        {
           toolbar.setTitle("Payment History");
		   toolbar.setSubtitle(consumerNumber);
		   toolbar.setSubtitleTextColor(Color.WHITE);


           String consumerNumberVal=consumerNumber;

			try {
				 // The P and C branches set the session values auth and url before fetching; the R
				 // branch does not.
				 session.setValue("auth","1");
				 session.setValue("url","user/");
							
				JSONObject params = new JSONObject();
				params.put("consumerNum", consumerNumberVal);
				params.put("userId", userId);
			
				
					fetchTask=new WebServiceFetchCmob();
					fetchTask.taskName="getPaymentHistory";
					fetchTask.callback = this;
					// The task name selects the service call, and this activity is registered as
					// the task's callback.
					fetchTask.execute(params);
			} 
			catch (Exception e) {
			   	AlertHelper Alert = new AlertHelper();
				Alert.showAlert(this,"Connection Error:","Cannot Connect to Server");

			}
			// Payment history is list-only, so both view toggles are hidden.
			graphCheck.setVisibility(View.GONE);
        	gridCheck.setVisibility(View.GONE);
        	 recyclerView.setVisibility(View.VISIBLE);
        }
        else if(reportType.equalsIgnoreCase("C"))
	    {
			toolbar.setTitle("Consumption History");
			toolbar.setSubtitle(consumerNumber);
			toolbar.setSubtitleTextColor(Color.WHITE);

              String  consumerNumberVal=consumerNumber;

			try {

				session.setValue("auth","1");
				session.setValue("url","user/");
						 				
				JSONObject params = new JSONObject();
				// Consumption requests send only the consumer number, without userId.
				params.put("consumerNum", consumerNumberVal);
			
				fetchTask=new WebServiceFetchCmob();
				fetchTask.taskName="getConsumptionHistory";
				fetchTask.callback = this;
				fetchTask.execute(params);
			} 
			catch (Exception e) {

	    		 AlertHelper Alert = new AlertHelper();
	    		 Alert.showAlert(this,"Connection Error:","Cannot Connect to Server");

			}
				 recyclerView.setVisibility(View.VISIBLE);
				 // Only consumption history shows the grid/graph toggles, since it alone fills the
				 // chart lists.
				 graphCheck.setVisibility(View.VISIBLE);
		        gridCheck.setVisibility(View.VISIBLE);

        }
		
		else if(reportType.equalsIgnoreCase("R"))
	    {
	    	toolbar.setTitle("Reading History");

			        				String consumerNumberVal=consumerNumber;

			try {
				
							    JSONObject params = new JSONObject();
								// The consumer number goes under the key consnumber here, unlike
								// consumerNum in the other two requests.
								params.put("consnumber", consumerNumberVal);
								params.put("userId", userId);
						
			    	fetchTask=new WebServiceFetchCmob();
			    	fetchTask.taskName="getMeterReading";
			    	fetchTask.callback = this;
			    	fetchTask.execute(params);
			}
					 			
	    	 catch (Exception e) {
			
					AlertHelper Alert = new AlertHelper();
					Alert.showAlert(this,"Connection Error:","Cannot Connect to Server");
								
			}

			graphCheck.setVisibility(View.GONE);
			 gridCheck.setVisibility(View.GONE);
		  recyclerView.setVisibility(View.VISIBLE);
        }    

		
    }    

	 @Override
        public void onBackPressed()
        {   

		      		   
		     // Back closes the session, cancels any fetch still running, then replaces this screen
		     // with Home.
		     session.close();
			 
			 if (fetchTask != null && !fetchTask.isCancelled())
                {
                      fetchTask.cancel(true);
                
                 }
              
              finish();
              startActivity(new Intent(this, Home.class));
      
    }

    @Override
    public void onDestroy()
    {
        // Repeats the session close and task cancellation, covering exits that do not pass through
        // onBackPressed.
        super.onDestroy();
        session.close();
        if (fetchTask != null && !fetchTask.isCancelled())
        {
             fetchTask.cancel(true);
             
        }
    }

}
