/*
 * Binds the ConnectionDetails rows of the reading register. A header row shows a meter's id, code,
 * install date and flags; a child row shows one reading with its previous and present values.
 * ExpandableAdapter decides which rows are visible and their view types, so changing mode and
 * notifying the adapter switches between headers only and the full register.
 */
package com.mobile.kseb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.kseb.R;
import com.mobile.kseb.model.ConnectionDetails;
import com.mobile.kseb.model.MeterInfo;
import com.mobile.kseb.model.MeterReadingVO;

import java.util.List;

/**
 * The reading register: one header row per meter, followed (in mode 1) by its readings.
 */
public final class MeterReadingAdapter extends ExpandableAdapter<ConnectionDetails, MeterReadingAdapter.RowViewHolder> {
    private final Context context;

    public MeterReadingAdapter(Context context, List<ConnectionDetails> rows) {
        super(rows);
        this.context = context;
    }

    static final class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView detailText;

        RowViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.row_primary);
            detailText = itemView.findViewById(R.id.row_secondary);
        }
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than HEADER gets the reading layout. Both layouts need row_primary
        // and row_secondary, because the holder looks them up by those ids.
        int layout = viewType == HEADER ? R.layout.meter_header_row : R.layout.meter_reading_row;
        return new RowViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        // The position indexes the visible rows, not allItems: in mode 0, position 2 is the third
        // header, whatever readings lie between.
        ConnectionDetails row = visibleItems().get(position);
        if (row.viewType == HEADER) {
            // Header rows read only row.meter and child rows only row.reading, so each must be set
            // for its row type; a null one throws here.
            MeterInfo meter = row.meter;
            holder.titleText.setText("Meter " + meter.meterUnitId + " (" + meter.code + ")");
            holder.detailText.setText("Installed " + meter.installedDate + ", type " + meter.meterTypeFlag
                    + ", owner " + meter.ownershipFlag);
        } else {
            MeterReadingVO reading = row.reading;
            holder.titleText.setText(reading.billMonth + "  Consumption: " + reading.consumption);
            holder.detailText.setText("Previous " + reading.prevReading + " (" + reading.prevReadingStatus + ") "
                    + reading.prevReadingDate + "\nPresent " + reading.presentReading + " ("
                    + reading.presentReadingStatus + ") " + reading.presentReadingDate);
        }
    }
}
