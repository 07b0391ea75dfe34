/*
 * Binds ReportRow objects to two row layouts chosen by each row's viewType. The type returned for
 * a position selects the layout in onCreateViewHolder, and RecyclerView reuses a holder only for
 * rows of the same type. A holder made for a consumption row is therefore never bound to a payment
 * row, or the reverse.
 */
package com.mobile.kseb.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.kseb.R;
import com.mobile.kseb.ReportRow;

import java.util.ArrayList;

/**
 * The rows of a payment or consumption report: viewType 1 a consumption row of two columns (the
 * header row in bold), viewType 2 a payment card.
 */
public final class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.RowViewHolder> {
    private final Context context;
    private final ArrayList<ReportRow> rows;

    public TransactionAdapter(Context context, ArrayList<ReportRow> rows) {
        this.context = context;
        this.rows = rows;
    }

    static final class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView primaryText;
        final TextView secondaryText;
        final TextView referenceText;
        final TextView detailText;

        /**
         * The four fields are looked up the same way for either layout; onBindViewHolder uses
         * reference and detail only for payment rows.
         */
        RowViewHolder(View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.row_primary);
            secondaryText = itemView.findViewById(R.id.row_secondary);
            referenceText = itemView.findViewById(R.id.row_reference);
            detailText = itemView.findViewById(R.id.row_detail);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only 2 maps to the payment card; 1 and any other value get the consumption layout.
        int layout = viewType == 2 ? R.layout.payment_row : R.layout.consumption_row;
        return new RowViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        ReportRow row = rows.get(position);
        // Primary and secondary are set for both row kinds; the branch below handles what differs.
        holder.primaryText.setText(row.primary);
        holder.secondaryText.setText(row.secondary);
        if (row.viewType == 2) {
            holder.referenceText.setText(row.reference);
            holder.detailText.setText(row.detail);
        } else {
            // The typeface is set on every bind, bold or normal, because a recycled holder may
            // have shown a bold header row before.
            int style = row.isHeader ? Typeface.BOLD : Typeface.NORMAL;
            holder.primaryText.setTypeface(null, style);
            holder.secondaryText.setTypeface(null, style);
        }
    }
}
