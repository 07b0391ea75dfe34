/*
 * Lists the pending service requests for one consumer in a RecyclerView. onCreateView reads the
 * consumer number from the host activity's intent, wires the adapter to the services list, and
 * either fetches or redraws the cached pendingServices. fetchPending sends the request with this
 * fragment as callback, and onResponse parses the reply and calls showServices. Because the
 * adapter holds the services list itself, showServices refills that same list in place and
 * notifies the adapter.
 */
package com.mobile.kseb;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.mobile.kseb.adapters.ProfileServiceAdapter;
import com.mobile.kseb.model.ServiceStatus;
import com.mobile.kseb.webservice.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PendingServicesFragment extends Fragment implements ResponseCallback {
    /**
     * Because this field is static, every instance shares it. It is set just after the request
     * starts and checked with == in onResponse, which works because only this literal is ever
     * stored.
     */
    private static String currentRequest = "getPendingServices";
    SessionManager store;
    String consumerId;
    String fallbackId = "0";
    private View rootView;
    ShimmerFrameLayout shimmer;
    private TextView messageView;
    /**
     * This list object is handed to the adapter in onCreateView, so it must be changed in place,
     * never replaced.
     */
    public List<ServiceStatus> services = new ArrayList<>();
    private List<ServiceStatus> pendingServices = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProfileServiceAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * s must be a different list from services; otherwise the clear would empty it first and
     * nothing would be added back.
     */
    private void showServices(List<ServiceStatus> s) {
        this.services.clear();
        this.services.addAll(s);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Hides the list and shows the shimmer while the request runs. The callback is the fragment
     * itself, so currentRequest is set only once, just after execute. An exception while building
     * the request shows the connection error text rather than a dialog.
     */
    private void fetchPending(String consumerId) {
        try {
            shimmer.startShimmer();
            shimmer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            store.put("auth", "1");
            store.put("url", "user/");
            JSONObject requestObj = new JSONObject();
            requestObj.put("consumerNum", consumerId);
            WebServiceFetchCmob asyncTask = new WebServiceFetchCmob();
            asyncTask.taskName = "getPendingServices";
            asyncTask.callback = this;
            asyncTask.execute(requestObj);
            currentRequest = "getPendingServices";
        } catch (Exception ex) {
            messageView.setText("Connection Error.Please try again");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_details, container, false);
        messageView = (TextView) rootView.findViewById(R.id.answer);
        shimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerFrameLayout);

        shimmer.setVisibility(View.GONE);
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null)
            consumerId = extras.getString("Id");
        store = SessionManager.getInstance();
        store.init(getActivity().getApplicationContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this.services, which showServices fills later.
        adapter = new ProfileServiceAdapter(this.getContext(), this.services);
        recyclerView.setAdapter(adapter);

        // A non-empty cache is drawn without a request, as when the view is recreated while the
        // fragment instance lives on.
        if (pendingServices.size() == 0)
            fetchPending(consumerId);
        else
            showServices(pendingServices);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any earlier error text and the cached list, and asks the server again.
                messageView.setText("");
                pendingServices.clear();
                fetchPending(consumerId);

                // The indicator stops at once; the shimmer, not the refresh spinner, shows the
                // request in progress.
                swipeRefresh.setRefreshing(false);
            }
        });
        return rootView;
    }

    /**
     * The shimmer is hidden and the list made visible before the reply is parsed, so both change
     * even for an error reply. Flag "75" opens Main; "0" parses and shows the list; "99" shows a
     * fixed no-pending text; "76" and "1000" show the server message; anything else shows a
     * generic text. A JSON error ends in the connection error text.
     */
    @Override
    public void onResponse(String result) {

        try {
            shimmer.stopShimmer();
            shimmer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            JSONObject response = new JSONObject(result);
            String errorFlagTemp = response.getString("wsErrorFlag");
            String msg = response.getString("wsDisplayMessage");
            if (errorFlagTemp.equalsIgnoreCase("75")) {
                startActivity(new Intent(getActivity(), Main.class));
            } else if (errorFlagTemp.equalsIgnoreCase("0")) {
                JSONObject masterDataResponse = new JSONObject(result);
                String resultData = response.getString("resultData");
                if (currentRequest == "getPendingServices") {
                    // pendingServices is replaced by the parsed list, which showServices then
                    // copies into services, so the adapter keeps the same list object.
                    pendingServices = (new com.google.gson.Gson()).fromJson(resultData,
                            new com.google.gson.reflect.TypeToken<ArrayList<ServiceStatus>>() {
                            }.getType());

                    showServices(pendingServices);
                    this.adapter.notifyDataSetChanged();
                }
            } else if (errorFlagTemp.equalsIgnoreCase("75"))
                startActivity(new Intent(getActivity(), Main.class));
            else {
                messageView.setVisibility(View.VISIBLE);
                if (errorFlagTemp.equalsIgnoreCase("76"))
                    messageView.setText(msg);
                else if (errorFlagTemp.equalsIgnoreCase("99"))
                    messageView.setText("No service pending for this consumer");
                else if (errorFlagTemp.equalsIgnoreCase("1000"))
                    messageView.setText(msg);
                else {
                    messageView.setText("Something went wrong.Try Again");
                }
            }
        } catch (Exception e) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Connection Error.Please try again");
        }
    }
}
