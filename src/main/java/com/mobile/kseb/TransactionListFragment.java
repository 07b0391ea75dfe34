/*
 * Lists the completed payment transactions stored in the encrypted local database. Once the view
 * exists, it opens ksebdb.db with SQLCipher, reads txn_details newest date first, and keeps only
 * rows whose status is Success or Rechecked and whose consumer number is present. It packs those
 * rows into TransactionRecord objects keyed by position, closes the database, and hands the map to
 * a TxnHistoryAdapter in a vertical RecyclerView. The database key and the userId both come from
 * the host txn_history activity.
 */
package com.mobile.kseb;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public final class TransactionListFragment extends androidx.fragment.app.Fragment {

    RecyclerView recyclerView;
    SQLiteDatabase database;
    TxnHistoryAdapter adapter;
    int rowIndex;
    /**
     * Keys run 0..n-1 in query order, and a skipped row uses no key. For example, statuses
     * Success, Failed, Rechecked give keys 0 and 1.
     */
    private HashMap<Integer, TransactionRecord> transactions;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(com.mobile.kseb.R.layout.fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        try {
            // SQLCipher's native libraries have to be loaded before any database is opened.
            SQLiteDatabase.loadLibs(getContext());
            // The key comes from txn_history.getDbKey(). If getActivity() is not a txn_history, the cast
            // throws and the catch below leaves the list empty.
            database = SQLiteDatabase.openOrCreateDatabase(getContext().getDatabasePath("ksebdb.db"), ((txn_history) getActivity()).getDbKey(), null);

            transactions = new HashMap<Integer, TransactionRecord>();

            // The sort is txn_date descending, and txn_id then cons_num break ties among rows with
            // the same date.
            String selectQuery = "SELECT * from txn_details order by txn_date desc,txn_id,cons_num";

            Cursor cursor = database.rawQuery(selectQuery, new String[]{});
            // With no rows the loop is skipped, but the adapter is still built with an empty map,
            // so the list shows nothing.
            if (cursor.getCount() > 0) {
                rowIndex = 0;
                while (cursor.moveToNext()) {
                    String txn_status = (cursor.getString(cursor.getColumnIndex("txn_status")));
                    // The status filter is case-insensitive. A null txn_status throws here, and
                    // the outer catch then stops all setup.
                    if (txn_status.equalsIgnoreCase("Rechecked") || txn_status.equalsIgnoreCase("Success")) {
                        String cons_num = (cursor.getString(cursor.getColumnIndex("cons_num")));
                        String txn_id = (cursor.getString(cursor.getColumnIndex("txn_id")));
                        String txn_type = "NA";
                        if (cursor.getString(cursor.getColumnIndex("txn_type")) != null) {
                            txn_type = (cursor.getString(cursor.getColumnIndex("txn_type")));
                        }
                        // txn_date stays null when the column is null. Otherwise Long.parseLong is
                        // applied to it, and a non-numeric value throws and ends the whole load.
                        Long txn_date = null;
                        if (cursor.getString(cursor.getColumnIndex("txn_date")) != null) {
                            txn_date = Long.parseLong((cursor.getString(cursor.getColumnIndex("txn_date"))));
                        }
                        String txn_amt = (cursor.getString(cursor.getColumnIndex("txn_amt")));
                        String rpt_num = "Not Available";
                        // rpt_num stays "Not Available" when the column is null.
                        if (cursor.getString(cursor.getColumnIndex("rpt_num")) != null) {
                            rpt_num = (cursor.getString(cursor.getColumnIndex("rpt_num")));
                        }
                        String txn_charge = null;
                        if (cursor.getString(cursor.getColumnIndex("txn_charge")) != null) {
                            txn_charge = (cursor.getString(cursor.getColumnIndex("txn_charge")));
                        }
                        // Missing optional columns fall back to defaults. txn_type and bill_amt
                        // become "NA", while txn_charge and merchantCode stay null.
                        String bill_amt = "NA";
                        if (cursor.getString(cursor.getColumnIndex("bill_amt")) != null) {
                            bill_amt = (cursor.getString(cursor.getColumnIndex("bill_amt")));
                        }
                        String merchantCode = null;
                        if (cursor.getString(cursor.getColumnIndex("merchantCode")) != null) {
                            merchantCode = (cursor.getString(cursor.getColumnIndex("merchantCode")));
                        }
                        // A row without a consumer number is dropped without using up an index.
                        if (cons_num != null) {
                            transactions.put(rowIndex, new TransactionRecord(rpt_num, txn_id, txn_type, txn_date, txn_amt, txn_status, cons_num, bill_amt, txn_charge, merchantCode));
                            rowIndex++;
                        }
                    }
                }
            }
            // The cursor and database are closed before the adapter is built. Every value has
            // already been copied into TransactionRecord objects, so the list no longer needs the
            // database.
            cursor.close();
            database.close();
            // userId is read from a field of the host txn_history activity and passed to the
            // adapter along with the records.
            String userId = ((txn_history) getActivity()).userId;
            adapter = new TxnHistoryAdapter(getContext(), transactions, userId);
            recyclerView = view.findViewById(com.mobile.kseb.R.id.recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
        }

    }

}
