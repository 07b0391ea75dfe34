/*
 * Lets the user attach consumer numbers to an account and detach them, keeping a local copy of
 * attached numbers in the encrypted consumer_details table. Adding goes from Register through
 * submitRegistration and validateInput to a web request tagged addConsumer. Removing goes from the
 * unregister tab's list through btnRemoveClick and a confirm dialog to a request tagged
 * removeConsumer. Both replies reach onResponse, which uses the static lastAction to tell them
 * apart before inserting or deleting rows. consumerMap, keyed 0 to n-1 in query order, is shared
 * by the list, the removal handler and onResponse, and is rebuilt from the table when the
 * unregister tab opens or a removal succeeds.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.mobile.kseb.adapters.ConsumerListAdapter;
import com.mobile.kseb.webservice.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class consRegActivity extends AppCompatActivity implements ResponseCallback {

    /**
     * Static, so it outlives this activity instance. It is set just before each request starts so
     * onResponse can tell an add reply from a removal reply, and any value other than addConsumer
     * is handled as a removal.
     */
    private static String lastAction = "addConsumer";

    SQLiteDatabase database;
    /**
     * Maps row position to entry, filled with keys 0, 1, 2 and so on in query order; created only
     * when the unregister tab is opened, and the deletion loop in onResponse relies on the keys
     * being contiguous.
     */
    private HashMap<Integer, ConsumerEntry> consumerMap;
    ConsumerListAdapter adapter;
    ArrayList<String> selectedConsumers;
    /**
     * Next key to use while filling consumerMap; reset to 0 when a reload finds rows.
     */
    int rowCount;
    RecyclerView consumersList;

    Button registerButton;
    Button unRegisterButton;
    TextInputEditText consNumEdit;
    TextInputEditText billNumEdit;
    TextInputEditText nickNameEdit;
    TextInputLayout consNumLayout;
    TextInputLayout billNumLayout;
    TextInputLayout nickNameLayout;
    ProgressDialog progressDialog;

    SessionManager session;
    Snackbar snackbar;
    WebServiceFetchCmob fetchTask;

    String consNum, billNum, nickName, userId;
    String[] pendingValues = new String[3];

    /**
     * Collects validation messages; emptied at the start of validateInput and again after the
     * warning is shown.
     */
    String errorMessage = "";
    /**
     * Map size taken in btnRemoveClick; onResponse walks keys 0 to totalConsumers - 1 when
     * deleting the selected rows.
     */
    int totalConsumers = 0;

    static {
        // Loads the native library behind getDbKey when the class is initialised, so the key is
        // available by the time onCreate opens the database.
        System.loadLibrary("keys");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cons_reg);
        session = SessionManager.getInstance();
        session.init(getApplicationContext());

        registerButton = (Button) findViewById(R.id.btn_Register);
        unRegisterButton = (Button) findViewById(R.id.btn_UnRegister);
        consNumEdit = (TextInputEditText) findViewById(R.id.edit_cons_num);
        billNumEdit = (TextInputEditText) findViewById(R.id.edit_bill_num);
        nickNameEdit = (TextInputEditText) findViewById(R.id.edit_nick_name);
        consNumLayout = (TextInputLayout) findViewById(R.id.FLayoutNewCons);
        billNumLayout = (TextInputLayout) findViewById(R.id.FLayoutBill);
        nickNameLayout = (TextInputLayout) findViewById(R.id.FLayoutUName);
        findViewById(R.id.UnRegister);
        // Shown indefinitely when the screen opens and again whenever the register tab is chosen;
        // dismissed when the unregister tab is chosen.
        snackbar = Snackbar.make(findViewById(android.R.id.content), "You can attach maximum of 30 consumers.\n User must relogin to avail services for these consumers.", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_info_color));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_outline_black_24dp, 0, 0, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.space_16));
        textView.setMaxLines(4);
        (snackbar).show();

        // SQLCipher's native libraries have to be loaded before the database can be opened with
        // the key from getDbKey.
        SQLiteDatabase.loadLibs(getApplicationContext());
        // Opens or creates ksebdb.db with the native key; this one handle serves every read,
        // insert and delete here and is closed in onDestroy.
        database = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("ksebdb.db"), getDbKey(), null);

        consNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        billNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        getIntent().getExtras();
        registerButton.setBackgroundResource(R.drawable.redrowndedbtn);
        consumersList = findViewById(R.id.recycler_consumers);
        consumersList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        consumersList.setLayoutManager(layoutManager);
        consumersList.setItemAnimator(new DefaultItemAnimator());
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerButton.setBackgroundResource(R.drawable.redrowndedbtn);
                unRegisterButton.setBackgroundResource(R.drawable.selblue);
                LinearLayout register = (LinearLayout) findViewById(R.id.Register);
                register.setVisibility(View.VISIBLE);
                LinearLayout UnRegister = (LinearLayout) findViewById(R.id.UnRegister);
                UnRegister.setVisibility(View.GONE);
                snackbar.show();
            }
        });

        // Each press rebuilds consumerMap from consumer_details and hands it to a fresh adapter,
        // so every entry starts unselected again and earlier selections are dropped.
        unRegisterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unRegisterButton.setBackgroundResource(R.drawable.redrowndedbtn);
                registerButton.setBackgroundResource(R.drawable.selblue);
                snackbar.dismiss();
                consumerMap = new HashMap<>();
                LinearLayout register = (LinearLayout) findViewById(R.id.Register);
                register.setVisibility(View.GONE);
                LinearLayout UnRegister = (LinearLayout) findViewById(R.id.UnRegister);
                UnRegister.setVisibility(View.VISIBLE);
                Cursor cursor = database.rawQuery("SELECT * from consumer_details", new String[]{});
                if (cursor.getCount() > 0) {
                    rowCount = 0;
                    while (cursor.moveToNext()) {
                        String consNum = cursor.getString(cursor.getColumnIndex("consno"));
                        String nickName = cursor.getString(cursor.getColumnIndex("nickname"));

                        // Rows with a null consno are skipped without using up a key, which keeps
                        // the keys contiguous: rows A, null, B give 0 for A and 1 for B.
                        if (consNum != null) {
                            consumerMap.put(rowCount, new ConsumerEntry(consNum, nickName));
                            rowCount++;
                        }
                    }
                }
                cursor.close();

                adapter = new ConsumerListAdapter(consumerMap);
                consumersList.setAdapter(adapter);
                adapter.listener = new ConsumerListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The current flag is read from consumerMap and the inverted value is
                        // written through adapter.consumers.
                        boolean selectedStaus = consumerMap.get(position).selected;
                        // Toggle the selection of the tapped row and redraw the list
                        if (position != -1) {
                            adapter.consumers.get(position).selected = !selectedStaus;
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
            }

        });
    }

    /**
     * Provided by the native library loaded in the static block; its result is the password used
     * to open the encrypted database.
     */
    public native String getDbKey();

    /**
     * Runs validateInput first. Only if it passes does it show a non-cancelable progress dialog
     * and start the addConsumer request carrying userId, consumerNum, billNum and nickName;
     * onResponse dismisses the dialog.
     */
    private void submitRegistration(String userId, String consNum, String billNum, String nickName) {
        try {
            if (validateInput()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Adding New Consumer....");
                progressDialog.show();
                session.putValue("auth", "1");
                session.putValue("url", "user/");
                JSONObject requestObj = new JSONObject();
                requestObj.put("userId", userId);
                requestObj.put("consumerNum", consNum);
                requestObj.put("billNum", billNum);
                requestObj.put("nickName", nickName);
                fetchTask = new WebServiceFetchCmob();
                // Set before execute so the reply, whenever it arrives, takes the add branch of
                // onResponse.
                lastAction = "addConsumer";
                fetchTask.taskName = lastAction;
                fetchTask.callback = this;
                fetchTask.execute(requestObj);
            }
        } catch (Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            new DialogHelper().showWarning(this, "Registration : Connection Error: Can not Connect to Server");
        }
    }

    /**
     * Accepts exactly 13 digits whose first digit is 1 and second is 1, 2 or 3, and returns false
     * for null. For example 1134567890123 passes, while 1434567890123 and the 12-digit
     * 113456789012 fail.
     */
    private static boolean isValidConsumerNum(String reading) {
        if (reading == null)
            return false;

        Pattern p = Pattern.compile("^[1][1-3][0-9]{11}$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(reading);
        return m.matches();
    }

    /**
     * Checks the values Register stored: a consumer number that passes isValidConsumerNum and does
     * not start with 12, and a non-empty bill number. Messages from every failed check are joined
     * into one warning, and focus moves to the consumer number field when that field is at fault.
     */
    private boolean validateInput() {
        boolean validFlag = true;
        errorMessage = "";

        if (!isValidConsumerNum(consNum)) {
            errorMessage += "Enter 13 Digit Consumer Num";
            consNumEdit.setFocusable(true);
            consNumEdit.requestFocus();
            consNumEdit.setFocusableInTouchMode(true);
            validFlag = false;
        }

        // Guarded by validFlag, so substring only runs on a number that already matched the
        // 13-digit pattern. Rejecting the 12 prefix leaves 11 and 13 as the accepted ones.
        if (validFlag && consNum.substring(0, 2).equalsIgnoreCase("12")) {
            errorMessage += "Enter valid 13 Digit Consumer Num";
            consNumEdit.setFocusable(true);
            consNumEdit.requestFocus();
            consNumEdit.setFocusableInTouchMode(true);
            validFlag = false;
        }

        // Checked even when the consumer number already failed, so both messages can show
        // together, with the bill message on a new line.
        if (billNum.length() == 0) {
            validFlag = false;
            errorMessage += "\n Enter valid Bill Num";
        }

        if (validFlag == false) {
            new DialogHelper().showWarning(this, errorMessage);
            errorMessage = "";
        }
        return validFlag;
    }

    /**
     * Takes userId from the launching intent's extras and the three field texts into fields, then
     * submits; validateInput reads those same fields.
     */
    public void Register(View view) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId");
        }
        consNum = consNumEdit.getText().toString();
        billNum = billNumEdit.getText().toString();
        nickName = nickNameEdit.getText().toString();
        submitRegistration(userId, consNum, billNum, nickName);
    }

    /**
     * Releases the session and cancels any running request before finishing, then starts Home.
     */
    @Override
    public void onBackPressed() {
        session.release();
        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }
        finish();
        startActivity(new Intent(this, Home.class));
    }

    /**
     * Handles the reply to whichever request was started last. Text that does not parse, or a
     * reply missing wsErrorFlag or wsDisplayMessage, falls to the catch block and shows a
     * connection warning.
     */
    @Override
    public final void onResponse(String output) {
        try {
            Log.d("output ", "is " + output);
            JSONObject json = new JSONObject(output);
            String errorFlag = json.getString("wsErrorFlag");
            String displayMessage = json.getString("wsDisplayMessage");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Flag 0 means success. Any other flag shows the server's wsDisplayMessage instead.
            if (errorFlag.equalsIgnoreCase("0")) {
                if (lastAction == "addConsumer") {
                    new DialogHelper().showSuccess(this, "Consumer Added successfully");
                    nickName.equals(null);
                    String consumerNum = consNum;
                    // The number is stored locally only after the server accepted it, with an
                    // empty nickname. An insert failure is only printed, so the success dialog and
                    // the form reset still happen.
                    try {
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("consno", consumerNum);
                        initialValues.put("nickname", "");
                        database.insertOrThrow("consumer_details", null, initialValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    consNumEdit.setText("");
                    billNumEdit.setText("");
                    nickNameEdit.setText("");
                    consNumEdit.clearFocus();
                    billNumEdit.clearFocus();
                    nickNameEdit.clearFocus();
                } else {
                    // Remove all rows selected.
                    for (int i = 0; i <= (totalConsumers - 1); i++) {
                        if (consumerMap.get(i).selected) {
                            String consNo = consumerMap.get(i).consumerNum;
                            database.execSQL("DELETE FROM consumer_details where consno=?;", new Object[]{consNo});
                        }
                    }
                    // Emptied and refilled from the table so that positions and keys match the
                    // rows left after the deletes.
                    consumerMap.clear();
                    // Re-query the database
                    Cursor cursor = database.rawQuery("SELECT * from consumer_details", new String[]{});
                    if (cursor.getCount() > 0) {
                        rowCount = 0;
                        while (cursor.moveToNext()) {
                            String consNum = cursor.getString(cursor.getColumnIndex("consno"));
                            String nickName = cursor.getString(cursor.getColumnIndex("nickname"));

                            if (consNum != null) {
                                consumerMap.put(rowCount, new ConsumerEntry(consNum, nickName));
                                rowCount++;
                            }
                        }
                    }
                    cursor.close();

                    adapter = new ConsumerListAdapter(consumerMap);
                    consumersList.setAdapter(adapter);
                    adapter.listener = new ConsumerListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            boolean selectedStaus = consumerMap.get(position).selected;
                            // Toggle the selection of the tapped row and redraw the list
                            if (position != -1) {
                                adapter.consumers.get(position).selected = !selectedStaus;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    };
                    adapter.notifyDataSetChanged();
                }
            } else {
                new DialogHelper().showWarning(this, displayMessage);
                errorMessage = "";
                // Flag 75 also opens Main after the warning.
                if (errorFlag.equalsIgnoreCase("75")) {
                    startActivity(new Intent(getApplicationContext(), Main.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            new DialogHelper().showWarning(this, "Connection Error: Can not Connect to Server");
        }
    }

    /**
     * Besides cancelling the request and releasing the session, closes the database handle opened
     * in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        session.release();
        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * Reads the same fields and calls submitRegistration exactly as Register does, so it starts an
     * addConsumer request.
     */
    public void unRegister(View view) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId");
        }
        consNum = consNumEdit.getText().toString();
        billNum = billNumEdit.getText().toString();
        nickName = nickNameEdit.getText().toString();
        submitRegistration(userId, consNum, billNum, nickName);
    }

    /**
     * Collects the selected entries of consumerMap into selectedConsumers and into a comma-joined
     * string; two selected entries give 1134567890123,1334567890123. It refuses an empty
     * selection, and also a selection covering every attached consumer so that at least one would
     * remain. Otherwise it asks for confirmation before sending the removeConsumer request.
     */
    public void btnRemoveClick(View view) {
        selectedConsumers = new ArrayList<String>();
        String selectedList = "";
        Iterator it = consumerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (((ConsumerEntry) pair.getValue()).selected) {
                if (selectedList.equals("")) {
                    selectedList = ((ConsumerEntry) pair.getValue()).consumerNum;
                } else {
                    selectedList = selectedList + "," + ((ConsumerEntry) pair.getValue()).consumerNum;
                }
                selectedConsumers.add(((ConsumerEntry) pair.getValue()).consumerNum);
            }
        }

        totalConsumers = consumerMap.size();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId");
        }
        if (selectedConsumers.size() == 0) {
            new DialogHelper().showWarning(this, "Select a registered consumer to un-Register !!!");
            return;
        }
        // With 3 attached and 3 selected the request is refused.
        if (selectedConsumers.size() == totalConsumers) {
            new DialogHelper().showWarning(this, "You cannot un-register all registered consumers !!!");
            return;
        }
        // The anonymous listener below can only capture effectively final locals, and selectedList
        // is reassigned in the loop, so a copy that is never reassigned is taken.
        String selectedList1 = selectedList;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Un-Register");
        builder.setMessage("Are you sure you want to un-Register selected consumers")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Uses the same dialog and session setup as the add path. lastAction becomes
                    // removeConsumer before execute so the reply takes the delete branch of
                    // onResponse.
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            progressDialog = new ProgressDialog(consRegActivity.this);
                            progressDialog.setTitle("Please Wait...");
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Removing Consumer ....");
                            progressDialog.show();
                            session.putValue("auth", "1");
                            session.putValue("url", "user/");
                            JSONObject requestObj = new JSONObject();
                            requestObj.put("userId", consRegActivity.this.userId);
                            requestObj.put("consumerList", selectedList1);
                            fetchTask = new WebServiceFetchCmob();
                            lastAction = "removeConsumer";
                            fetchTask.taskName = lastAction;
                            fetchTask.callback = consRegActivity.this;
                            fetchTask.execute(requestObj);

                        } catch (Exception e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            new DialogHelper().showWarning(consRegActivity.this, "Connection Error: Can not Connect to Server");

                        }
                    }
                });

        // Cancel only closes the dialog: nothing is sent and the selection flags stay as they are.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
