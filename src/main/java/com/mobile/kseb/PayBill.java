/*
 * Loads each saved consumer's due bills from a web service into two tables of an encrypted
 * SQLCipher database and lets the user choose and edit what to pay. On open, onCreate clears
 * billtotals and bills, then starts one "getDueBills" request per consumer_details row. onResponse
 * stores each reply as bill rows plus one summary row per consumer. After every reply or edit, the
 * list is rebuilt from billtotals and the total from its checked rows, so these two tables are the
 * state every handler shares. The pay button appears once responseCount equals requestCount. Its
 * click turns the checked consumers' bills into a parameter string with an MD5 checksum and hands
 * it to the payment screen.
 */
package com.mobile.kseb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements ResponseCallback so that each WebServiceFetchCmob started in onCreate reports its
 * reply back through onResponse.
 */
public class PayBill extends Activity implements ResponseCallback {
    ListView listView;
    ArrayList<BillItem> billTotals;
    ArrayList<UserProfile> bills;
    BillAdapter adapter;
    TextView totalText;
    Button payButton;
    SQLiteDatabase db;
    SessionManager session;
    /**
     * Assigned the running screen in onCreate, so it points at the most recently created PayBill.
     */
    public static Activity instance;
    ProgressDialog progressDialog;
    /**
     * Incremented once per consumer_details row in onCreate, even when starting that consumer's
     * request threw; compared with responseCount to decide when loading is finished.
     */
    int requestCount;
    /**
     * Incremented in onResponse only after wsErrorFlag has been read, so a reply that is not JSON
     * or lacks that key is not counted.
     */
    int responseCount;
    /**
     * Maps list position to the UserProfile shown in the edit dialog; it is replaced each time
     * that dialog opens, and the Done handler reads each entry's name field back as the amount to
     * pay.
     */
    private HashMap<Integer, UserProfile> editBills;
    Boolean isPayPending=false;
    /**
     * Rebuilds the list from every billtotals row, looking up each consumer's nickname and working
     * out its payable flag; on an empty table it returns early, and the list keeps whatever
     * adapter it already had.
     */
    private  void loadBillTotals() {
        Cursor data = this.db.rawQuery("SELECT * from billtotals", new String[0]);

        if (data.getCount() <= 0) {
            // No Pending Bills

            return;


        }
        // A fresh list on each call, so reloading replaces the rows rather than appending to them.
        billTotals = new ArrayList<BillItem>();
        // looping through all rows and adding to list
        while (data.moveToNext()) {
            BillItem item = new BillItem();
            String consno = data.getString(data.getColumnIndex("consno"));
            String amount = data.getString(data.getColumnIndex("amount"));

            String billamt = data.getString(data.getColumnIndex("billamt"));

            // An amount that does not parse counts as 0.0 here, which also makes the row unpayable
            // below.
            Double amt;
            try {
                amt = Double.parseDouble(amount);
            } catch (NumberFormatException nfe) {
                amt = 0.0;
            }
            int ischecked = 0;
            // Payable needs both a nonzero amount and ischecked set; for example, a row with
            // amount "0.00" and ischecked 1 is still shown as not payable.
            if (!amt.equals(0.0) && isChecked(consno))
                ischecked = 1;
            String name = new String();
            // One extra query per row to fetch the consumer's nickname.
            Cursor c = this.db.rawQuery("SELECT * FROM " + "consumer_details" + " where " + "consno" + " =?", new String[]{consno});


            // With no consumer_details row the sub-label is the literal text "null"; with a row
            // that cannot be read it stays an empty string.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex("nickname"));
                }

            } else
                name = "null";

            item.label = consno;
            item.amount = amount;
            item.subLabel = name;
            item.billAmount = billamt;
            item.payable = ischecked;
            billTotals.add(item);

        }
        listView.setAdapter(new BillTotalAdapter(billTotals, PayBill.this));

    }
    /**
     * Adds one summary row per call; consno has no unique constraint, so a second call for the
     * same consumer adds a second row, and insertOrThrow raises an SQLException on failure.
     */
    private  void insertBillTotal(String consno,String amount,String billamt,int ischecked)
    {
        ContentValues insertValues = new ContentValues();
        insertValues.put("consno", consno);
        insertValues.put("amount", amount);
        insertValues.put("billamt",billamt);
        insertValues.put("ischecked", ischecked);
        this.db.insertOrThrow("billtotals", null, insertValues);
    }
    /**
     * Stores one bill; onResponse passes the same outstanding amount for billamt and billedamt,
     * and advance rows store "0.0" as billedamt.
     */
    private  void insertBill(String consno,String billno,String billtype,String billdate,String billtcode,String billamt,String billedamt)
    {
        ContentValues insertValues = new ContentValues();
        insertValues.put("consno", consno);
        insertValues.put("billno", billno);
        insertValues.put("billtype", billtype);
        insertValues.put("billdate", billdate);
        insertValues.put("billtcode", billtcode);
        insertValues.put("billedamt", billedamt);
        insertValues.put("billamt",billamt);
        this.db.insertOrThrow("bills", null, insertValues);
    }
    /**
     * Formats with a DecimalFormat pattern; "######0.00" gives at least one integer digit, exactly
     * two decimals and no grouping, e.g. 1234.5 becomes "1234.50" and -3 becomes "-3.00".
     */
    private static String formatAmount(String pattern,double value)
    {
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        String output = myFormatter.format(value);
        return output;
    }
    /**
     * Shows the sum of the amount column over checked billtotals rows, or "0.0" when none are
     * checked; an amount that does not parse throws a NumberFormatException to the caller.
     */
    private void updateTotal()
    {
        Cursor data= this.db.rawQuery("SELECT * from billtotals where ischecked=1 ", new String[0]);

        if(data.getCount()<=0) {
            // No Pending Bills
            totalText.setText("0.0");


            return;


            }
        // Example: checked amounts "120.50" and "79.50" add up to 200.0, which is shown as
        // "200.00".
        Double total=0.0;
            // sum the amounts of all selected consumers
        while (data.moveToNext())
        {
            String amount=data.getString(data.getColumnIndex("amount"));
            double totalValue = Double.parseDouble(amount);
            total+=totalValue;
            if(data.isLast())
            {
            }
        }
        String totalAmount= formatAmount("######0.00",total);

        totalText.setText(totalAmount);

    }
    /**
     * Returns the MD5 digest of the message as lowercase hex, or an empty string if MD5 is
     * unavailable.
     */
    public static String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // US-ASCII encodes one byte per character, so message.length() covers the whole
            // encoded array.
            md.update(message.getBytes(Charset.forName("US-ASCII")), 0, message.length());
            byte[] digest = md.digest();
            // Signum 1 makes the digest read as a positive number, so no minus sign can reach the
            // hex output.
            BigInteger bigInt = new BigInteger(1,digest);
            // Zero pad to the full hex length of the digest.
            String outputMD5 = String.format("%0"+(digest.length<<1)+"x", bigInt);
            return outputMD5;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Reads ischecked from the first billtotals row for the consumer; it returns false when there
     * is no row or the value is 0.
     */
    public final boolean isChecked(String consno)
    {
        Cursor  data = this.db.rawQuery("SELECT * FROM billtotals where consno=?", new String[]{consno});

            if (data.getCount() > 0) {
                if(data.moveToFirst())
                {
                   return data.getInt(data.getColumnIndex("ischecked"))>0?true:false;
                }
                else
                    return false;

            } else {


                return false;
            }


    }
    /**
     * Handles one getDueBills reply and then refreshes the screen. Flag "0" stores the consumer's
     * outstanding bills and a checked summary row, flag "-1" stores an unchecked zero row, and
     * flag "75" opens Main. Any exception, whether JSON, date or number parsing or a database
     * error, goes to the catch below.
     */
    @Override
    public final void onResponse(String result)
    {

        try {

            Log.d("OUTPUT", result);

            JSONObject obj = new JSONObject(result);

            // getString throws when the key is missing, so such a reply goes straight to the catch
            // and is not counted in responseCount.
            String errorCode = obj.getString("wsErrorFlag");
            responseCount++;
            if (errorCode.equalsIgnoreCase("0")) {
                String consno = obj.getString("consumerNum");
                String resultData = obj.getString("resultData");

                JSONObject resultObject = new JSONObject(resultData);
                String myList = resultObject.getString("myList");

                // Running outstanding total for this consumer only; it becomes the summary row's
                // amount.
                Double total=0.0;

                // nextValue decides the shape: a single bill object, or an array of bills. Any
                // other value, such as a string or JSON null, stores no bills but still writes a
                // checked summary row of "0.00".
                Object json = new JSONTokener(myList).nextValue();
                if (json instanceof JSONObject){
                    JSONObject mylistObj = new JSONObject(myList);

                    String billtype = mylistObj.getString("billTypeCode");
                    String billno = mylistObj.getString("mbcBillNo");
                    String billamt = mylistObj.getString("billAmnt");
                    String billedamt = mylistObj.getString("paidAmnt");
                    String billdate = mylistObj.getString("billDate");
                    String dcdate = mylistObj.optString("dcDate");
                    // billDate must start in yyyy-MM-dd form or parse throws;
                    // DateFormat.parse(String) ignores trailing text such as a time part.
                    SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
                    String formatedTime=output.format(d.parse(billdate));
                    // dcDate is optional; without it the second line stays empty.
                    String d1= dcdate.isEmpty() ? "" : output.format(d.parse(dcdate));
                    // This single-object branch keeps the first ten characters of the server's
                    // date strings unreformatted. A dcDate shorter than ten characters throws
                    // here.
                    String displayDate=billdate.substring(0,10)+"\n"+(dcdate.isEmpty() ? "" : dcdate.substring(0,10));
                    String tcode = mylistObj.getString("billTypeGroupCode");
                    String status=mylistObj.getString("statusFlag");
                    // Amounts that do not parse throw a NumberFormatException and drop the whole
                    // reply into the catch.
                    Double billamount=Double.parseDouble(billamt);
                    Double billedamount=Double.parseDouble(billedamt);

                    // Energy bills are kept only when statusFlag is "3"; for example, group
                    // "ENERGY" with status "1" is skipped, while any other group is always stored.
                    if(tcode.equalsIgnoreCase("Energy")&&!status.equalsIgnoreCase("3"))
                            ;
                    else {
                        // Outstanding = billAmnt - paidAmnt, e.g. 500 billed and 200 paid stores
                        // "300.00" in both amount columns.
                        insertBill(consno, billno, billtype, displayDate, tcode, formatAmount("######0.00",billamount-billedamount), formatAmount("######0.00",billamount-billedamount));
                        total = total + billamount - billedamount;

                    }
                }
                else if(json instanceof JSONArray) {

                    JSONArray jsonArray = new JSONArray(myList);

                    // Each element follows the same rules as the single-object case. If one
                    // element throws, bills already inserted for earlier elements stay, but no
                    // summary row is written.
                    for (int i = 0; i < jsonArray.length(); i++) {


                        JSONObject anotherObj = jsonArray.getJSONObject(i);
                        String billtype = anotherObj.getString("billTypeCode");
                        String billno = anotherObj.getString("mbcBillNo");
                        String billamt = anotherObj.getString("billAmnt");
                        String billedamt = anotherObj.getString("paidAmnt");
                        String billdate = anotherObj.getString("billDate");
                        String dcdate = anotherObj.optString("dcDate");
                        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
                        String formatedTime=output.format(d.parse(billdate));
                        String d1= dcdate.isEmpty() ? "" : output.format(d.parse(dcdate));
                        // formatedTime is already dd-MM-yyyy, ten characters for a four-digit
                        // year, so the first line of the shown date is the reformatted bill date.
                        String displayDate=formatedTime.substring(0,10)+"\n"+d1;
                        String tcode = anotherObj.getString("billTypeGroupCode");
                        String status=anotherObj.getString("statusFlag");
                        Double billamount=Double.parseDouble(billamt);
                        Double billedamount=Double.parseDouble(billedamt);

                        if(tcode.equalsIgnoreCase("Energy")&&!status.equalsIgnoreCase("3"))
                            ;
                        else {
                            insertBill(consno, billno, billtype, displayDate, tcode, formatAmount("######0.00",billamount-billedamount), formatAmount("######0.00",billamount-billedamount));
                            total = total + billamount - billedamount;

                        }


                    }
                }


                // The summary is marked checked even when every bill was skipped; it then holds
                // "0.00", and loadBillTotals shows it as not payable.
                insertBillTotal(consno,formatAmount("######0.00",total),formatAmount("######0.00",total),1);



            }
            else
            {
                // A consumer with nothing due still gets an unchecked zero row, so it appears in
                // the list and can be tapped to pay an advance.
                if(errorCode.equalsIgnoreCase("-1"))
                {
                    String consno = obj.getString("consumerNum");
                    insertBillTotal(consno,"0.00","0.00",0);

                }
                else  if(errorCode.equalsIgnoreCase("75"))
                {
                    // Flag "75" stores nothing and opens Main; the refresh below still runs.
                    Intent myIntent = new Intent(getApplicationContext(), Main.class);
                    startActivity(myIntent);
                }
            }
            // The refresh runs after every counted reply, so rows appear one consumer at a time as
            // replies arrive.
            loadBillTotals();
            updateTotal();
            // Only once every started request has been counted do the pay button appear and the
            // progress dialog close.
            if (responseCount == requestCount) {
                payButton.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            // The progress dialog is closed on the first failing reply, even while other replies
            // are still pending.
            progressDialog.dismiss();
            // The other consumers' bills can still be paid.
            if (responseCount == requestCount)
                payButton.setVisibility(View.VISIBLE);
            AlertHelper.showAlert(this, "Connection Error", " Cannot Connect to Server");
            e.printStackTrace();


        }


    }

    /**
     * Sets ischecked from the tapped checkbox state and refreshes. v must itself be, or contain,
     * the checkboxpayable view, because findViewById also matches the view it is called on. The
     * consumer number is read from paymentlabel in v's parent.
     */
    public void btnRemoveClick (View v){

        int position = listView.getPositionForView((View) v.getParent());
        CheckBox chk= (CheckBox)v.findViewById(R.id.checkboxpayable);
        TextView label= (TextView)((View) v.getParent()).findViewById(R.id.paymentlabel);
        String consno= (label.getText()).toString();

        if(chk.isChecked() ) {
            this.db.execSQL("UPDATE billtotals SET ischecked = 1 WHERE consno = ?", new Object[]{consno});

        }
        else
        {
            this.db.execSQL("UPDATE billtotals SET ischecked = 0 WHERE consno = ?", new Object[]{consno});
        }
        loadBillTotals();
      updateTotal();
    }

    /**
     * Both strings come from the native "keys" library: getDbKey is the database passphrase, and
     * getPayKey is the last part of the checksum input.
     */
    public  native String getPayKey();
    public  native String getDbKey();

    static {
        // Loaded when the class is initialised, so the native methods are linked before onCreate
        // can call getDbKey; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    @Override
    public void onBackPressed() {
       // Back closes this screen and opens Home explicitly instead of returning to the previous
       // screen.
       finish();
        startActivity(new Intent(PayBill.this,
                Home.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the database is opened and cleared before any request starts, so
        // replies write into empty tables, and the listeners are attached after the requests
        // start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        session = SessionManager.getInstance();
        session.init(getApplicationContext());

        // SQLCipher's native libraries must be loaded before any database can be opened.
        SQLiteDatabase.loadLibs(this);

        // Opens or creates the encrypted file. consumer_details and login are read later but not
        // created here, so queries on them throw if the tables do not exist.
        this.db =  SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath("ksebdb.db"),getDbKey(), null);
        this.db.execSQL(
                "CREATE TABLE IF NOT EXISTS "
                        + "billtotals"
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,consno TEXT,amount TEXT,billamt TEXT,ischecked INTEGER);");

        this.db.execSQL(
                "CREATE TABLE IF NOT EXISTS "
                        + "bills"
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,consno TEXT,billno TEXT,billtype TEXT,billdate TEXT,billtcode TEXT,billedamt TEXT,billamt TEXT);");
        listView=(ListView)findViewById(R.id.PayList);
        totalText=(TextView)findViewById(R.id.totalText);
        payButton=(Button)findViewById(R.id.paybillbtn);
        // Kept hidden until every reply has been counted in onResponse.
        payButton.setVisibility(View.INVISIBLE);
        // Both tables are emptied on each visit, so the list reflects only this visit's replies
        // and insertBillTotal's unconstrained inserts do not pile up across visits.
        this.db.execSQL("DELETE FROM "
                + "billtotals" + ";");
        this.db.execSQL("DELETE FROM "
                + "bills" + ";");

        instance=this;


        Cursor data= this.db.rawQuery("SELECT * from " + "consumer_details", new String[0]);
        // With no saved consumers, no request starts and no progress dialog is created, and the
        // pay button stays invisible.
        if(data.getCount()<=0) {
            // No Pending Bills

            AlertHelper.showAlert(PayBill.this, "No Records Found", "");


        }
        else {
            requestCount=0;
            responseCount=0;
            progressDialog = new ProgressDialog(PayBill.this);
            progressDialog.setTitle("Please Wait...");
            // The dialog cannot be cancelled, so the screen stays blocked until onResponse
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading your pending Bills...");
            progressDialog.show();
            while (data.moveToNext()) {
                String consno = data.getString(data.getColumnIndex("consno"));
                try {
                    // make HTTP requests

                    // Call get services
                    session.put("auth", "1");
                    session.put("url", "user/");

                    JSONObject nJo = new JSONObject();

                    // The request body is a JSON object holding only consumerNum; onResponse reads
                    // the consumer back from the reply's consumerNum.
                    nJo.put("consumerNum", consno);

                    WebServiceFetchCmob fetch = new WebServiceFetchCmob();
                    fetch.taskName = "getDueBills";
                    fetch.callback = this;
                    // The reply is handled later through onResponse, so replies for different
                    // consumers may arrive in any order.
                    fetch.execute(nJo);


                } catch (Exception e) {

                    AlertHelper.showAlert(PayBill.this, "Connection Error", " Cannot Connect to Server");


                }
                // Counted even when the try block threw, so requestCount matches the number of
                // consumer rows rather than the number of requests actually started.
                requestCount++;
            }
        }
        // The tables were just cleared, so this first render finds no rows and shows a total of
        // "0.0".
        loadBillTotals();
        updateTotal();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row's consumer number and amounts are read from the displayed text, and an
                // unparsable amount counts as 0.
                TextView consnotext=(TextView)view.findViewById(R.id.paymentlabel);
                TextView billamttext=(TextView)view.findViewById(R.id.bill_amttxt);
                TextView billedamttext=(TextView)view.findViewById(R.id.paymentamount);
                final String consno=(consnotext.getText()).toString();
                double billamt;
                double billedamt;
                try{
                    billamt = Double.parseDouble(billamttext.getText().toString());

                } catch (NumberFormatException e1) {
                    billamt = 0;
                }
                try{
                    billedamt = Double.parseDouble(billedamttext.getText().toString());

                } catch (NumberFormatException e1) {
                    billedamt = 0;
                }
                // A row with a bill amount of zero or less, such as one from a "-1" reply, opens
                // the advance-payment dialog; any positive amount opens the edit dialog.
                if(billamt<=0) {
                    final Dialog d = new Dialog(PayBill.this);
                    d.setContentView(R.layout.advancelayout);
                    d.setCancelable(true);
                    d.setTitle("Enter Advance Payment Amount");
                    final EditText billamtadv = (EditText) d.findViewById(R.id.billamtadv);
                    final Button advdonebtn = (Button) d.findViewById(R.id.advdonebtn);



                    // Prefills the field with a billamt from this consumer's bills; the loop
                    // overwrites it each time, so the last row read wins, and the field stays
                    // empty when there are none.
                    Cursor data = PayBill.this.db.rawQuery("SELECT * from bills where consno=?", new String[]{consno});
                    if (data.getCount() > 0) {

                        while (data.moveToNext()) {


                            String billAmount = data.getString(data.getColumnIndex("billamt"));
                            billamtadv.setText(billAmount);

                        }
                    }
                    advdonebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String valueamt= billamtadv.getText().toString();
                            Double billamtvalye;
                            try{
                                billamtvalye = Double.parseDouble(valueamt);

                            } catch (NumberFormatException e1) {
                                billamtvalye = 0.0;
                            }

                            // Empty, unparsable or below-1 input, such as "0.50", deletes all of
                            // this consumer's bills and unchecks it; otherwise the advance is
                            // stored as typed.
                            if(valueamt.length()<=0||billamtvalye<1) {
                                PayBill.this.db.delete("bills", "consno=?", new String[]{consno});
                                PayBill.this.db.execSQL("UPDATE billtotals SET ischecked = 0 WHERE consno = ?", new Object[]{consno});
                            }

                            else {
                                // One "Advance Amount" row per consumer: an existing one is
                                // updated, otherwise one is inserted with billtcode "N/A", which
                                // the pay handler sends as the consumer's total.
                                Cursor data=PayBill.this.db.rawQuery("SELECT * from bills where consno=? AND billno=?", new String[]{consno, "Advance Amount"});
                                if(data.getCount()>0)
                                    PayBill.this.db.execSQL("UPDATE bills SET billamt = ? WHERE consno = ? AND billno = ?", new Object[]{valueamt, consno, "Advance Amount"});
                                else
                                    PayBill.this.insertBill( consno,"Advance Amount","N/A","N/A","N/A",valueamt,"0.0");
                                PayBill.this.db.execSQL("UPDATE billtotals SET ischecked = 1 WHERE consno = ?", new Object[]{consno});


                            }




                            // Recomputes the consumer's summary amount as the sum of its bills'
                            // billamt, e.g. an advance typed as "250" gives "250.00"; with no
                            // bills left it becomes "0.00".
                            Cursor data1 = PayBill.this.db.rawQuery("SELECT * from bills where consno=?", new String[]{consno});
                            if (data1.getCount() <= 0)
                                PayBill.this.db.execSQL("UPDATE billtotals SET amount = '0.00' WHERE consno = ?", new Object[]{consno});
                            else {
                                // sum the remaining bill amounts of this consumer

                                Double total = 0.0;
                                while (data1.moveToNext()) {
                                    String amount = data1.getString(data1.getColumnIndex("billamt"));
                                    double totalValue = Double.parseDouble(amount);
                                    total += totalValue;
                                }
                                String totalAmount = formatAmount("######0.00", total);
                                PayBill.this.db.execSQL("UPDATE billtotals SET amount = ? WHERE consno = ?", new Object[]{totalAmount, consno});

                            }

                            // Refreshes the list and total before closing the dialog.
                            loadBillTotals();
                            updateTotal();
                            d.dismiss();



                        }
                    });



                    d.show();
                }
             else
                {

                    final Dialog d = new Dialog(PayBill.this);
                    d.setContentView(R.layout.editbilllayout);
                    d.setCancelable(true);
                    d.setTitle("Edit Payment Amount");

// The dialog window's attributes are copied now and applied after show, with a height that depends
// on how many bills are listed.
WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(d.getWindow().getAttributes());

                    editBills=new HashMap<Integer,UserProfile>();
                    final RecyclerView mRecyclerView = (RecyclerView) d.findViewById(R.id.billamtedit);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    final Button editDonebtn = (Button) d.findViewById(R.id.editdonebtn);

                    final Button dontpayBtn = (Button) d.findViewById(R.id.dontpaynow);

                    // The toggle label reflects whether this consumer is currently checked in
                    // billtotals.
                    dontpayBtn.setText(isChecked(consno)?"DONT PAY NOW":"PAY NOW");
                    Cursor data = PayBill.this.db.rawQuery("SELECT * from bills where consno=?", new String[]{consno});
                    // With no bills, the alert is shown, and the dialog still opens with an empty
                    // list and no handlers on its buttons.
                    if (data.getCount() <= 0) {

                        // No Pending Bills

                        AlertHelper.showAlert(getApplicationContext(), "No Records Found", "");


                    } else {
                        int index = 0;
                        bills = new ArrayList<UserProfile>();
                        while (data.moveToNext()) {

                            UserProfile user = new UserProfile();
                            String billNo = data.getString(data.getColumnIndex("billno"));
                            String billDate = data.getString(data.getColumnIndex("billdate"));
                            String billType = data.getString(data.getColumnIndex("billtype"));
                            String billedAmount = data.getString(data.getColumnIndex("billedamt"));
                            String billAmount = data.getString(data.getColumnIndex("billamt"));
                            String billTCode = data.getString(data.getColumnIndex("billtcode"));

                            // UserProfile fields carry bill data: id is the bill number, phone the
                            // date, email the type, name the amount to pay, pin the billed amount
                            // and address the group code.
                            user.id = billNo;
                            user.phone = billDate;
                            user.email = billType;
                            user.name = billAmount;
                            user.pin = billedAmount;
                            user.address = billTCode;


                            user.enabled = true;
                            editBills.put(index++, user);

                            bills.add(user);


                        }
                        adapter = new BillAdapter(editBills);
                        mRecyclerView.setAdapter(adapter);
                        editDonebtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Applies each edited amount in turn. Empty or nonpositive input
                                // sets the bill's billamt to "0.00" but keeps the row and leaves
                                // the consumer's check as it was. A positive value, e.g. "99.5",
                                // is stored as "99.50" and checks the consumer.
                                for(Map.Entry m:editBills.entrySet()){
                                    int key=(int) m.getKey();
                                    UserProfile value = (UserProfile) m.getValue();
                                    String billNo =value.id.toString();

                                    String valueamt = value.name.toString();
                                    Double billamtvalye=0.0;
                                    if(valueamt.length()>0) {
                                        try {
                                            billamtvalye = Double.parseDouble(valueamt);

                                        } catch (NumberFormatException e1) {
                                            billamtvalye = 0.0;
                                        }
                                    }
                                    if(valueamt.length()<=0||billamtvalye<=0)
                                        PayBill.this.db.execSQL("UPDATE bills SET billamt = '0.00' WHERE consno = ? AND billno = ?", new Object[]{consno, billNo});
                                    else {
                                        PayBill.this.db.execSQL("UPDATE billtotals SET ischecked = 1 WHERE consno = ?", new Object[]{consno});
                                        PayBill.this.db.execSQL("UPDATE bills SET billamt = ? WHERE consno = ? AND billno = ?", new Object[]{formatAmount("######0.00", billamtvalye), consno, billNo});

                                    }

                                    // The consumer's summary amount is re-summed after every
                                    // entry, so it is correct once the loop ends, whatever order
                                    // the entries come in.
                                    Cursor data=PayBill.this.db.rawQuery("SELECT * from bills where consno=?", new String[]{consno});
                                    if(data.getCount()<=0)
                                        PayBill.this.db.execSQL("UPDATE billtotals SET amount = '0.00' WHERE consno = ?", new Object[]{consno});
                                    else {
                                        // sum the remaining bill amounts of this consumer

                                        Double total = 0.0;
                                        while (data.moveToNext()) {
                                            String amount = data.getString(data.getColumnIndex("billamt"));
                                            double totalValue = Double.parseDouble(amount);
                                            total += totalValue;
                                        }
                                        String totalAmount = formatAmount("######0.00", total);
                                        PayBill.this.db.execSQL("UPDATE billtotals SET amount = ? WHERE consno = ?", new Object[]{totalAmount, consno});

                                    }
                                    updateTotal();
                                    loadBillTotals();


                                }
                                        d.dismiss();

                            }


                        });

                        dontpayBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // When checked, this unchecks the consumer and zeroes all of its
                                // bills, so the summary amount re-sums to "0.00".
                                if(isChecked(consno))
                                {
                                    PayBill.this.db.execSQL("UPDATE billtotals SET ischecked = 0 WHERE consno = ?", new Object[]{consno});

                                    PayBill.this.db.execSQL("UPDATE bills SET billamt = '0.00' WHERE consno = ? AND billno = ?", new Object[]{consno, "Advance Amount"});
                                    PayBill.this.db.execSQL("UPDATE bills SET billamt = '0.00' WHERE consno = ?", new Object[]{consno});
                                    Cursor data=PayBill.this.db.rawQuery("SELECT * from bills where consno=?", new String[]{consno});
                                    if(data.getCount()<=0)
                                        PayBill.this.db.execSQL("UPDATE billtotals SET amount = '0.00' WHERE consno = ?", new Object[]{consno});
                                    else {
                                        // sum the remaining bill amounts of this consumer

                                        Double total = 0.0;
                                        while (data.moveToNext()) {
                                            String amount = data.getString(data.getColumnIndex("billamt"));
                                            double totalValue = Double.parseDouble(amount);
                                            total += totalValue;
                                        }
                                        String totalAmount = formatAmount("######0.00", total);
                                        PayBill.this.db.execSQL("UPDATE billtotals SET amount = ? WHERE consno = ?", new Object[]{totalAmount, consno});

                                    }
                                    loadBillTotals();
                                    updateTotal();
                                    d.dismiss();



                                }
                                else {

                                    // When unchecked, this reloads the editable list with each
                                    // bill's billedamt, the outstanding amount stored from the
                                    // reply, and checks the consumer. The stored billamt values
                                    // change only when Done is pressed.
                                    Cursor data = PayBill.this.db.rawQuery("SELECT * from bills where consno=?", new String[]{consno});
                                    if (data.getCount() <= 0) {

                                        // No Pending Bills

                                        AlertHelper.showAlert(getApplicationContext(), "No Records Found", "");


                                    } else {
                                        int index = 0;
                                        editBills = new HashMap<Integer, UserProfile>();
                                        bills = new ArrayList<UserProfile>();
                                        while (data.moveToNext()) {

                                            UserProfile user = new UserProfile();
                                            String billNo = data.getString(data.getColumnIndex("billno"));
                                            String billDate = data.getString(data.getColumnIndex("billdate"));
                                            String billType = data.getString(data.getColumnIndex("billtype"));
                                            String billedAmount = data.getString(data.getColumnIndex("billedamt"));
                                            String billAmount = data.getString(data.getColumnIndex("billamt"));
                                            String billTCode = data.getString(data.getColumnIndex("billtcode"));

                                            user.id = billNo;
                                            user.phone = billDate;
                                            user.email = billType;
                                            user.name = billedAmount;
                                            user.pin = billedAmount;
                                            user.address = billTCode;


                                            bills.add(user);
                                            editBills.put(index++, user);


                                        }
                                        adapter = new BillAdapter(editBills);
                                        mRecyclerView.setAdapter(adapter);
                                        // No refresh runs here, so the list and total on screen
                                        // change only after Done is pressed.
                                        PayBill.this.db.execSQL("UPDATE billtotals SET ischecked = 1 WHERE consno = ?", new Object[]{consno});
                                    }
                                }


                            }


                        });


                    }



                    d.show();


                    // More than three bills use full height; otherwise the height is 80% of the
                    // visible display frame, e.g. a frame 1600 px tall gives 1280 px.
                    if(editBills.size()>3){
                        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        d.getWindow().setAttributes(lp);
                    }
                    else {
                        Rect displayRectangle = new Rect();
                        Window window = d.getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.height = (int) (displayRectangle.height() *
                                0.8f);

                        d.getWindow().setAttributes(lp);
                    }
                }
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userid = new String();
                Cursor res;

                String userName;

                // Parameters are joined with "&" into one string, which is passed to the payment
                // screen as the "code" extra.
                String url="paymentFlag=1&checkSum=";
                // The user name comes from the first login row; without one it stays the empty
                // string held in userid.
                res = PayBill.this.db.rawQuery("SELECT * FROM login", null);
                if (res != null && res.moveToFirst()) {
                    userName = res.getString(res.getColumnIndex("uname"));

                }
                else
                    userName=userid;

                // The checksum input is the user name, "1" and the native pay key, joined with
                // "|", e.g. "abc|1|" followed by the key.
                String cs= userName+"|"+1+"|"+getPayKey();

              String checksum=  md5Hex(cs);
                url+=checksum+"&userId="+userName;

                Cursor data= PayBill.this.db.rawQuery("SELECT * from billtotals where ischecked=1 ", new String[0]);

                // With nothing checked, the alert is shown and execution continues below, with the
                // string holding only the checksum and user id.
                if(data.getCount()<=0) {
                    // No Pending Bills

                    AlertHelper.showAlert(getApplicationContext(), "No Records Found", "");


                }
                else {

                    // ebindex counts checked consumers that have at least one bill. lbindex
                    // restarts at zero for each consumer and advances for every bill row, advance
                    // rows included, so an advance row still uses up an lbills index.
                    int ebindex=0;
                    int lbindex=0;
                    while (data.moveToNext()) {
                        lbindex=0;
                        String consno = data.getString(data.getColumnIndex("consno"));
                        Cursor data1 = PayBill.this.db.rawQuery("SELECT * from bills where consno=?", new String[]{consno});
                        if (data1.getCount() > 0) {

                           // The consumer number is sent once per consumer, before that consumer's
                           // bills.
                           url+="&ebillsList["+String.valueOf(ebindex)+"].consumerNumber="+consno;
                            while (data1.moveToNext())
                            {
                                String billno = data1.getString(data1.getColumnIndex("billno"));
                                String billtcode= data1.getString(data1.getColumnIndex("billtcode"));
                                String billtype=data1.getString(data1.getColumnIndex("billtype"));
                                String billamt= data1.getString(data1.getColumnIndex("billamt"));
                                // "N/A" marks an advance row, whose amount is sent as the
                                // consumer's total instead of as a bill; bills zeroed in the edit
                                // dialog are still added with amtToPay 0.00.
                                if(billtcode.equalsIgnoreCase("N/A"))
                                {
                                    url+="&ebillsList["+ebindex+"].total="+billamt;

                                }
                                else {
                                    url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].billsPayStatus=on";
                                    url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].mbcBillNo=" + billno;
                                    url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].consumerNumber=" + consno;
                                    url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].billTypeGroupCode=" + billtcode;
                                    url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].billTypeCode=" + billtype;
                                    url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].amtToPay=" + billamt;
                                    // sourceSystemId is 2 for Energy bills and 1 for every other
                                    // group code.
                                    if(billtcode.equalsIgnoreCase("Energy"))
                                        url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].sourceSystemId=2";
                                    else
                                        url += "&ebillsList[" + ebindex + "].lbills[" + lbindex + "].sourceSystemId=1";

                                }
                                lbindex++;
                            }
                            ebindex++;


                        }






                    }

                }




                // The decision uses the displayed total. For example, "450.00" opens the payment
                // screen, "0.0" or "0.00" shows the advance hint, and "0.50" shows the Sorry
                // dialog.
                String billed=totalText.getText().toString();
                double billtotal = Double.parseDouble(billed);
                if(billtotal>=1) {
                    Intent i = new Intent(PayBill.this, payment.class);
                    i.putExtra("code", url);
                    // The payment screen receives the built string as "code" and the fixed value
                    // "R" as "Tri".
                    i.putExtra("Tri", "R");
                    startActivity(i);
                }
                else if(billtotal==0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            PayBill.this);

                    alertDialogBuilder.setTitle("Pay Advance");

                    alertDialogBuilder
                            .setMessage("Click On Consumer Number to Pay Advance")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else
                {

                    // Covers totals above 0 but below 1, as well as negative totals.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            PayBill.this);

                    alertDialogBuilder.setTitle("Sorry");

                    alertDialogBuilder
                            .setMessage("Payments less than 10 rupees is not allowed!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }



            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
