/*
 * Lists failed payment transactions that are stored on the device. Once the view exists, it opens
 * the local ksebdb.db through SQLCipher with a key from the hosting txn_history activity, and
 * reads txn_details newest first. It keeps rows whose status is one of three failure values and
 * has a consumer number. The rows are handed to a TxnHistoryAdapter in a RecyclerView along with
 * the activity's userId. Any error along the way is swallowed, and the list is then left without
 * an adapter.
 */
package com.mobile.kseb;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public final class FailedTxnFragment extends androidx.fragment.app.Fragment {

    /**
     * Keys run from 0 upward in cursor order, so the map works as a list ordered by the query.
     */
    private HashMap<Integer, TransactionRecord> transactions;
    SQLiteDatabase database;
    RecyclerView recyclerView;
    TxnHistoryAdapter adapter;
    int rowCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment, container, false);
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // The native SQLCipher libraries must be loaded before the database can be opened.
            SQLiteDatabase.loadLibs(getContext());
            File databaseFile = getContext().getDatabasePath("ksebdb.db");
            // The hosting activity must be a txn_history. Any other activity makes this cast
            // throw, and then no list is shown.
            final String key = ((txn_history) getActivity()).getDbKey();
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, key, null);
            transactions= new HashMap<>();
            // Rows come newest first by txn_date, then by txn_id and cons_num, and this order is
            // kept in the map keys.
            Cursor c=database.rawQuery("SELECT * from txn_details order by txn_date desc,txn_id,cons_num",new String[] {});
            String consumerNum,txnId,txnType,txnAmt,txnStatus,billAmt,merchantCode;
            Long txnDate;
            if(c.getCount() > 0){
                rowCount=0;
                while(c.moveToNext()){
                    txnStatus = c.getString(c.getColumnIndex("txn_status"));
                    // only failed transactions are listed
                    if(txnStatus.equalsIgnoreCase("Failed") || txnStatus.equalsIgnoreCase("FailedatPg") || txnStatus.equalsIgnoreCase("FailedatWSS") ){
                        consumerNum = c.getString(c.getColumnIndex("cons_num"));
                        txnId = c.getString(c.getColumnIndex("txn_id"));
                        txnType = c.getString(c.getColumnIndex("txn_type"));
                        // txn_date is stored as text and parsed as a long. A non-numeric value
                        // throws, the whole load stops, and the list stays empty.
                        txnDate = Long.parseLong(c.getString(c.getColumnIndex("txn_date")));
                        txnAmt = c.getString(c.getColumnIndex("txn_amt"));
                        billAmt= c.getString(c.getColumnIndex("bill_amt"));
                        merchantCode = c.getString(c.getColumnIndex("merchantCode"))!=null ? c.getString(c.getColumnIndex("merchantCode")) :null;
                        // Rows with no consumer number are skipped without taking up a key, so
                        // keys stay contiguous.
                        if (consumerNum!=null) {
                            transactions.put(rowCount, new TransactionRecord("NA", txnId, txnType, txnDate, txnAmt, txnStatus, consumerNum, billAmt, "NA",merchantCode));
                            rowCount++;
                        }
                    }
                }

            }
            // The cursor and the database are closed before the adapter is built, so the adapter
            // gets only the copied values.
            c.close();
            database.close();
            String userId = ((txn_history) getActivity()).userId;
            adapter=new TxnHistoryAdapter(getContext(),transactions,userId);
            recyclerView =  view.findViewById(R.id.recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
        }
        catch(Exception e){

        }
    }
}
