/*
 * Lists ServiceStatus records in a RecyclerView, one row each. onCreateViewHolder inflates
 * profile_service_dtls, and ServiceViewHolder looks up the row's text views once. onBindViewHolder
 * then copies the service name, initiation date, last status date, last status and next status of
 * the item at that position into those views. Each bind logs the service name. Any exception while
 * binding is printed, and the row keeps whatever text it already had.
 */
package com.mobile.kseb.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.kseb.R;
import com.mobile.kseb.model.ServiceStatus;

import java.util.List;

public final class ProfileServiceAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference, so getItemCount and each bind read the caller's current list.
     */
    private List<ServiceStatus> items;
    private int width, height;

    public ProfileServiceAdapter(Context context, List<ServiceStatus> mList) {
        super();
        this.context = context;
        items = mList;

        width = 160;
        height = 100;


    }

    @Override
    public final int getItemCount() {
        // The row count is always the list size, so an empty list shows no rows.
        return items.size();
    }


    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_service_dtls, parent, false);

        return new ServiceViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ServiceViewHolder instances.
        final ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
        // An exception here is printed but not rethrown, so a recycled row can keep text from an
        // earlier item.
        try {

            Log.d("holder", "onBindViewHolder: "+items.get(position).service);
            viewHolder.title.setText(items.get(position).service);
            viewHolder.initiatedOnText.setText(items.get(position).initiatedOn);
            // statusOnText shows the date of the last status, while lastStatusText on the next
            // line shows the status itself.
            viewHolder.statusOnText.setText(items.get(position).lastStatusDate);
            viewHolder.lastStatusText.setText(items.get(position).lastStatus);
            viewHolder.nextStatusText.setText(items.get(position).nextStatus);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /**
     * Static, so holders keep no reference to the adapter. Its own itemView field is set to the
     * same view the base class holds, so code in this file that uses viewHolder.itemView reaches
     * the row view either way.
     */
    public final static class ServiceViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView title, initiatedOnLabel, initiatedOnText, statusOnText, lastStatusText, nextStatusText;

        public ServiceViewHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.title);
            initiatedOnLabel = view.findViewById(R.id.initiated_on_label);
            initiatedOnText = view.findViewById(R.id.initiated_on_txt);
            statusOnText = view.findViewById(R.id.status_on_txt);
            lastStatusText = view.findViewById(R.id.last_status_txt);
            nextStatusText = view.findViewById(R.id.next_status_txt);

            itemView = view;
        }
    }
}
