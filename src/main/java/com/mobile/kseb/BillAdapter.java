/*
 * Binds a position-keyed map of UserProfile entries to bill rows in a RecyclerView. Each row shows
 * the bill number, type, date, an editable amount and the payable amount, along with a checkbox.
 * Typing in the amount field writes the text back into the entry's name field. Ticking or
 * unticking the checkbox flips the entry's enabled flag and rewrites the amount, which the text
 * watcher then stores again. Because every lookup uses the adapter position as the key, the map's
 * keys must run from 0 to size-1.
 */
package com.mobile.kseb;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public final class BillAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller and changed in place: the row views read from it, and the text
     * watcher and checkbox write back into it.
     */
    HashMap<Integer, UserProfile> items;

    public BillAdapter(HashMap<Integer, UserProfile> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // The row count is the map size, so a gap in the keys would make some position's lookup
        // return null.
        return items.size();

    }


    public final class BillViewHolder extends RecyclerView.ViewHolder {
        public EditText billAmount;
        public CheckBox payCheckBox;
        public TextView billNo, billType, billDate, payAmount;


        BillViewHolder(View view) {
            super(view);
            billNo = view.findViewById(R.id.billno);
            billType = view.findViewById(R.id.billtype);
            billDate = view.findViewById(R.id.billdt);
            billAmount = view.findViewById(R.id.billamt);
            payAmount = view.findViewById(R.id.paybillamount);
            payCheckBox = view.findViewById(R.id.chkdp);

            // One watcher is created per holder and lives as long as the holder, so it reads the
            // holder's current position on every change instead of capturing a fixed one.
            billAmount.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // This runs on every keystroke and also on each setText from binding or the
                    // checkbox. The entry's name therefore always mirrors what the field shows.
                    items.get(getAdapterPosition()).name=billAmount.getText().toString();

                }
            });

        }


    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.billlayout, parent, false);

        return new BillViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        final BillViewHolder viewHolder = (BillViewHolder) holder;
        // The profile fields fill the views in order: id is the bill number, email the type, phone
        // the date, name the amount and pin the payable amount.
        viewHolder.billNo.setText(items.get(position).id);
        viewHolder.billType.setText(items.get(position).email);
        viewHolder.billDate.setText(items.get(position).phone);
        viewHolder.billAmount.setText(items.get(position).name);
        viewHolder.payAmount.setText(items.get(position).pin);

        // only these bill types allow editing the amount
        if (viewHolder.billType.getText().toString().equalsIgnoreCase("Rgcc") || viewHolder.billType.getText().toString().equalsIgnoreCase("Surcharge") || viewHolder.billType.getText().toString().equalsIgnoreCase("Normal")) {
            viewHolder.billAmount.setEnabled(true);
        } else {
            viewHolder.billAmount.setEnabled(false);
        }
        // The check is a text comparison, so only the exact string "0.00" counts as unselected.
        // For example, "125.50" or a plain "0" ticks the box and sets enabled to true.
        if (!items.get(position).name.equalsIgnoreCase("0.00")) {
            viewHolder.payCheckBox.setChecked(true);
            items.get(position).enabled = true;

        } else {
            viewHolder.payCheckBox.setChecked(false);
            items.get(position).enabled = false;
        }
        // The tag stores the position from this bind, so the click handler below looks up the
        // entry the holder was most recently bound to.
        viewHolder.payCheckBox.setTag(position);
        viewHolder.payCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Integer pos = (Integer) viewHolder.payCheckBox.getTag();
                // Unticking writes "0.00" into the amount field, and ticking copies the payable
                // amount into it. In both cases the text watcher then stores the new text into the
                // entry's name.
                if (items.get(pos).enabled) {
                    items.get(pos).enabled = false;
                    viewHolder.billAmount.setText("0.00");
                } else {
                    items.get(pos).enabled = true;
                    viewHolder.billAmount.setText(viewHolder.payAmount.getText());
                }
            }

        });
        viewHolder.payAmount.setClickable(false);
        // Focusable-in-touch mode is switched off and then on, and focus is requested on every
        // bind, so focus is asked for on the amount field of whichever row was bound last.
        viewHolder.billAmount.setFocusableInTouchMode(false);

        viewHolder.billAmount.setCursorVisible(true);
        viewHolder.billAmount.setFocusableInTouchMode(true);
        viewHolder.billAmount.requestFocus();


    }

    /**
     * The empty body takes no action when the adapter is attached, and super is not called.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {

    }


}
