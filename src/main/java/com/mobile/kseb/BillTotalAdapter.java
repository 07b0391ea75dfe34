/*
 * Adapts a list of BillItem rows for an Android list view: getCount, getItem and getItemId read
 * straight from the list it was given, and getView fills one billpay row per item. The adapter
 * keeps the caller's list, not a copy, so changes to that list show up the next time the view asks
 * for rows.
 */
package com.mobile.kseb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public final class BillTotalAdapter extends BaseAdapter
{
    private ArrayList<BillItem> items;
    Context context;
    /**
     * Keeps the caller's list as it is. Context is used only to get the layout inflater in
     * getView.
     */
    BillTotalAdapter(ArrayList<BillItem> arrayList, Context currentContext)
    {
        items = arrayList;
        context=currentContext;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }
    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so ids stay stable only as long as the list order does not
        // change.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        // A recycled convertView is reused as it is; a new billpay row is inflated only when there
        // is nothing to recycle.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.billpay, null);
        }
        TextView label = (TextView) row.findViewById(R.id.paymentlabel);
        TextView subLabel = (TextView) row.findViewById(R.id.paymentlabeln);
        TextView amount = (TextView) row.findViewById(R.id.paymentamount);
        TextView billAmount = (TextView) row.findViewById(R.id.bill_amttxt);
        CheckBox payable = (CheckBox) row.findViewById(R.id.checkboxpayable);

        final BillItem currentItem = items.get(position);

        label.setText(currentItem.label);
        amount.setText(currentItem.amount);
        subLabel.setText(currentItem.subLabel);
        billAmount.setText(currentItem.billAmount);
        // setChecked runs on every bind, so a recycled row never keeps the check state of its
        // previous item. For example, payable 1 checks the box, while 0 or -1 clears it.
        payable.setChecked(currentItem.payable > 0 ? true : false);
        return row;
    }
}
