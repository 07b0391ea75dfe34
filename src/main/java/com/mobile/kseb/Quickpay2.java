/*
 * Loads a consumer's open bills, shows the amount due, and hands a checked payment request to the
 * payment screen. onCreate fills the header views from the intent extras and starts a getOpenBills
 * fetch whose reply arrives in onResponse. onResponse sets the due amount, the label text and
 * mbcBillNo, and may prefill the amount box. The pay button listener later reads that label text
 * and mbcBillNo, so what it sends depends on a reply having been handled first. The request is a
 * query string carrying an MD5 checksum built from the consumer code and the native getPayKey
 * value.
 */
package com.mobile.kseb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Quickpay2 extends AppCompatActivity implements ResponseCallback {

    String consumerCode;
    String emailId;
    String phoneNumber;
    SessionManager session;
    TextView amountDueText;
    TextView amountLabelText;
    EditText payAmountInput;
    TextView customerNameText;
    TextView consumerNumberText;
    TextView details1Text;
    TextView details2Text;
    TextView details3Text;
    Button payButton;
    EditText emailInput;
    LinearLayout emailLayout;
    /**
     * When true, the email row is shown and the typed email goes into the request; otherwise the
     * emailId extra is sent.
     */
    boolean getConsumersFlag;
    /**
     * Only changes the toolbar title.
     */
    boolean isForOthers;
    /**
     * Bill number written by onResponse and sent only with non-advance payments; it stays null
     * until a reply sets it.
     */
    String mbcBillNo;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity activeInstance;

    /**
     * Supplied by the native library loaded below; its result is used only as part of the checksum
     * input in the pay button listener.
     */
    public native String getPayKey();

    static {
        // Runs when the class is initialized, so the library is loaded before any getPayKey call.
        System.loadLibrary("keys");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_quickpay2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Quick Pay");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        session = SessionManager.getInstance();
        session.init(getApplicationContext());
        Bundle extra = getIntent().getExtras();
        amountDueText = (TextView) findViewById(R.id.qpamountdue);
        amountLabelText = (TextView) findViewById(R.id.qpamounttext);
        payAmountInput = (EditText) findViewById(R.id.qppayamt);
        customerNameText = (TextView) findViewById(R.id.qpcustname);
        consumerNumberText = (TextView) findViewById(R.id.qpcustnum);
        details1Text = (TextView) findViewById(R.id.qpdetails1);
        details2Text = (TextView) findViewById(R.id.qpdetails2);
        details3Text = (TextView) findViewById(R.id.qpdetails3);
        payButton = (Button) findViewById(R.id.qppaybutton);
        emailLayout = (LinearLayout) findViewById(R.id.llQpay2);
        emailInput = (EditText) findViewById(R.id.email_txt);
        // Without extras, consumerCode, emailId and phoneNumber stay null and the detail views
        // keep their layout text.
        if (extra != null) {
            consumerCode = extra.getString("code");
            emailId = extra.getString("mail");
            getConsumersFlag = extra.getBoolean("isgetcons");
            phoneNumber = extra.getString("phn");

            // Each value is prefixed with a space to separate it from its label in the layout.
            consumerNumberText.setText(" " + consumerCode);
            customerNameText.setText(" " + extra.getString("name"));

            details1Text.setText(" " + extra.getString("load"));
            details2Text.setText(" " + extra.getString("tariff"));
            details3Text.setText(" " + extra.getString("section"));
            // The email row starts hidden and is shown again only when getConsumersFlag is true.
            emailLayout.setVisibility(LinearLayout.GONE);
            if (getConsumersFlag) {
                if (!TextUtils.isEmpty(emailId)) {
                    emailInput.setText(emailId);
                }
                emailInput.setTextSize(14f);
                emailLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                emailLayout.setVisibility(LinearLayout.GONE);
            }
            isForOthers = extra.getBoolean("is_foa");
            if (isForOthers) {
                getSupportActionBar().setTitle("Pay For Others");
            }
        }
        activeInstance = this;
        // The request body carries only the consumer number. The task name picks the open bills
        // call, and because callback is this activity, the reply is handled by onResponse.
        String consumerNumber = consumerCode;
        try {
            session = SessionManager.getInstance();
            session.init(getApplicationContext());
            session.setParam("auth", "1");
            session.setParam("url", "quick/");

            JSONObject obj = new JSONObject();

            obj.put("consumerNum", consumerNumber);
            WebServiceFetchCmob asyncTask = new WebServiceFetchCmob();
            asyncTask.taskName = "getOpenBills";
            asyncTask.callback = this;
            asyncTask.execute(obj);
        } catch (Exception e) {
            // A failure while building or starting the fetch only shows this dialog; the pay
            // button still gets its listener below.
            AlertHelper.showError(this, "Connection Error", " Cannot Connect to Server");
        }
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Checksum input is the consumer code, the literal "|0|" and the native key,
                // hashed by md5Hex into 32 hex digits. The 0 in the middle is the same literal
                // sent as paymentFlag.
                String payKeyHexString = md5Hex(consumerCode + "|0|" + getPayKey());
                String querryString;
                querryString = "paymentFlag=0&checkSum=" + payKeyHexString +
                        "&emailId=" + (getConsumersFlag ? emailInput.getText().toString() : emailId) +
                        "&mobileNo=" + phoneNumber +
                        "&ebillsList[0].consumerNumber=" + consumerCode;
                // The label text set by onResponse picks the request shape. "Pay Advance" sends
                // only a total, for example "...consumerNumber=123&ebillsList[0].total=250". Any
                // other label sends one bill line carrying mbcBillNo and ending in amtToPay=.
                if (amountLabelText.getText().toString().contains("Advance")) {
                    querryString = querryString +
                            "&ebillsList[0].total=";
                } else {
                    querryString = querryString +
                            "&ebillsList[0].lbills[0].billsPayStatus=on" +
                            "&ebillsList[0].lbills[0].mbcBillNo=" + mbcBillNo +
                            "&ebillsList[0].lbills[0].consumerNumber=" +
                            consumerCode +
                            "&ebillsList[0].lbills[0].billTypeGroupCode=EB" +
                            "&ebillsList[0].lbills[0].amtToPay=";
                }
                // The typed amount is appended as raw text. The checks below decide whether this
                // string is ever sent.
                querryString = querryString +
                        payAmountInput.getText().toString();

                // An empty amount box skips straight to the "valid Amount" dialog at the end.
                if (payAmountInput.getText().toString().length() > 0) {

                    Double amount;
                    try {
                        // Text that cannot be parsed becomes 0, so "abc" is rejected by the
                        // zero-payment check below, the same as "0" or "-5".
                        amount = Double.parseDouble(payAmountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0D;
                    }
                    if (amount <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Quickpay2.this);
                        builder.setTitle("Sorry");
                        builder.setMessage("Payment 0 rupees is not allowed!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }

                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                        payAmountInput.requestFocus();
                        return;
                    }
                    // an empty email is allowed, a filled one must be valid
                    if (TextUtils.isEmpty(emailInput.getText().toString()) || (!TextUtils.isEmpty(emailInput.getText().toString()) && Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches())) {
                        // The whole query string travels as the "code" extra, with "Tri" set to
                        // "Q".
                        Intent intent = new Intent(Quickpay2.this, payment.class);
                        intent.putExtra("code", querryString);
                        intent.putExtra("Tri", "Q");
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Quickpay2.this);
                        builder.setTitle("Sorry");
                        builder.setMessage("Enter valid Email Id!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }

                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                        emailInput.requestFocus();
                        return;
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Quickpay2.this);
                    builder.setTitle("PowerDesk");
                    builder.setMessage("Please enter a valid Amount!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }

                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    payAmountInput.requestFocus();
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Only closes this screen; no other activity is started.
        finish();
        return;
    }

    @Override
    public final void onResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            String errorFlag = reply.getString("wsErrorFlag");
            String displayMessage = reply.getString("wsDisplayMessage");


            if (errorFlag.equalsIgnoreCase("75")) {
                // This screen is not finished, so it stays on the back stack under Main.
                Intent intent = new Intent(getApplicationContext(), Main.class);
                startActivity(intent);
            } else if (errorFlag.equalsIgnoreCase("76")) {
                DialogHelper.showWarning(this, displayMessage);
            } else if ((errorFlag.equalsIgnoreCase("8001")) || (errorFlag.equalsIgnoreCase("8111"))) {
                Intent mainIntent = new Intent(Quickpay2.this, Main.class);
                DialogHelper.showWarningThenNavigate(this, displayMessage, mainIntent);
            } else if (errorFlag.equalsIgnoreCase("8007")) {
                Intent mainIntent;
                mainIntent = new Intent(Quickpay2.this, Main.class);
                DialogHelper.showWarningThenNavigate(this, "Service is temporarily down", mainIntent);
            } else if (errorFlag.equalsIgnoreCase("1000")) {
                DialogHelper.showWarning(this, displayMessage);
            } else if (errorFlag.equalsIgnoreCase("0")) {
                // resultData is itself a JSON string and is parsed a second time. Its myList can
                // hold either one bill object or an array of bills, and JSONTokener.nextValue
                // tells the two apart.
                String resultData = reply.getString("resultData");
                JSONObject result = new JSONObject(resultData);
                String myList = result.getString("myList");
                Object json = new JSONTokener(myList).nextValue();
                // Used only by the array branch, where it accumulates the remaining amount over
                // the matching bills.
                Double billAmount = 0.000;
                if (json instanceof JSONObject) {
                    JSONObject bill = new JSONObject(myList);
                    String groupCode = bill.getString("billTypeGroupCode");
                    // Stored even when the bill turns out not to be payable, so the advance case
                    // below still leaves mbcBillNo set.
                    mbcBillNo = bill.getString("mbcBillNo");
                    String billAmnt = bill.getString("billAmnt");
                    String paidAmnt = bill.getString("paidAmnt");
                    String billType = bill.getString("billTypeCode");
                    String statusFlag = bill.getString("statusFlag");
                    // Remaining amount is bill minus paid; for example, billAmnt "500.00" and
                    // paidAmnt "120.50" give 379.5, shown as "379.50".
                    Double amountDue = Double.parseDouble(billAmnt) - Double.parseDouble(paidAmnt);
                    payAmountInput.requestFocus();
                    // Only three bill kinds prefill the amount: group EB, group OB with type
                    // AnulACD, and group Energy with type Normal and status 3.
                    if (groupCode.equalsIgnoreCase("EB")) {
                        amountDueText.setText(formatAmount("######0.00", amountDue));
                        amountLabelText.setText("Amount to Pay  \u20B9");
                        payAmountInput.setText(formatAmount("######0.00", amountDue));
                        payAmountInput.requestFocus();
                    } else if (groupCode.equalsIgnoreCase("OB") && (billType.equalsIgnoreCase("AnulACD"))) {
                        amountDueText.setText(formatAmount("######0.00", amountDue));
                        amountLabelText.setText("Amount to Pay  \u20B9");
                        payAmountInput.setText(formatAmount("######0.00", amountDue));
                        payAmountInput.requestFocus();
                    } else if (groupCode.equalsIgnoreCase("Energy") && (billType.equalsIgnoreCase("Normal")) && statusFlag.equalsIgnoreCase("3")) {
                        amountDue = Double.parseDouble(billAmnt) - Double.parseDouble(paidAmnt);
                        amountDueText.setText(formatAmount("######0.00", amountDue));
                        amountLabelText.setText("Amount to Pay  \u20B9");
                        payAmountInput.setText(formatAmount("######0.00", amountDue));
                        payAmountInput.requestFocus();
                    } else {
                        amountDueText.setText("  0.00");
                        amountLabelText.setText("Pay Advance  \u20B9");
                        payAmountInput.requestFocus();
                        Log.d("amount_test", "processFinish: " + payAmountInput);
                    }
                } else if (json instanceof JSONArray) {
                    // Each bill's group code allows it to match at most one of the three
                    // conditions, so no bill is counted twice. mbcBillNo ends as the number of the
                    // last matching bill; for example, EB bills owing 300 and 200 give 500 with
                    // the second bill's number.
                    JSONArray bills = new JSONArray(myList);
                    for (int i = 0; i < bills.length(); i++) {
                        JSONObject bill = bills.getJSONObject(i);
                        String groupCode = bill.getString("billTypeGroupCode");
                        // The payment goes against a bill that counts towards the amount due.
                        String billNumber = bill.getString("mbcBillNo");
                        String billAmnt = bill.getString("billAmnt");
                        String amountPaid = bill.getString("paidAmnt");
                        String billType = bill.getString("billTypeCode");
                        String statusFlag = bill.getString("statusFlag");
                        if (groupCode.equalsIgnoreCase("EB")) {
                            Double amount = Double.parseDouble(billAmnt) - Double.parseDouble(amountPaid);
                            billAmount = billAmount + amount;
                            mbcBillNo = billNumber;
                        }
                        if (groupCode.equalsIgnoreCase("OB") && (billType.equalsIgnoreCase("AnulACD"))) {
                            Double amount = Double.parseDouble(billAmnt) - Double.parseDouble(amountPaid);
                            billAmount = billAmount + amount;
                            mbcBillNo = billNumber;
                        }
                        if (groupCode.equalsIgnoreCase("Energy") && (billType.equalsIgnoreCase("Normal")) && statusFlag.equalsIgnoreCase("3")) {
                            Double amount = Double.parseDouble(billAmnt) - Double.parseDouble(amountPaid);
                            billAmount = billAmount + amount;
                            mbcBillNo = billNumber;
                        }
                    }
                    // An empty array, no matching bills, or a total of zero or below all fall back
                    // to an advance payment.
                    if (billAmount <= 0) {
                        amountDueText.setText("\u20B9  0.00");
                        amountLabelText.setText("Pay Advance  \u20B9");
                        payAmountInput.requestFocus();
                    } else {
                        amountDueText.setText(formatAmount("######0.00", billAmount));
                        amountLabelText.setText("Amount to Pay  \u20B9");
                        payAmountInput.setText(formatAmount("######0.00", billAmount));
                        payAmountInput.requestFocus();
                    }
                }
            } else {
                // Any wsErrorFlag not handled above is shown as an advance payment with nothing
                // due.
                amountDueText.setText(" \u20B9 0.00");
                amountLabelText.setText("Pay Advance  \u20B9");
                payAmountInput.requestFocus();
            }
        } catch (Exception e) {
            // A missing key or an unparsable amount anywhere in the reply ends here, so a
            // malformed answer shows the same dialog as a failed connection.
            AlertHelper.showError(this, "Connection Error", " Cannot Connect to Server");
        }
    }

    /**
     * The pattern gives at least one integer digit and exactly two decimals; for example, 1234.5
     * becomes "1234.50" and 0.456 becomes "0.46".
     */
    private static String formatAmount(String format, double amount) {
        DecimalFormat formatter = new DecimalFormat(format);
        return formatter.format(amount);
    }

    /**
     * Hashes the US-ASCII bytes of message. It returns an empty string only when the MD5 algorithm
     * is unavailable.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            md.update(message.getBytes(Charset.forName("US-ASCII")), 0, message.length());
            byte[] digest = md.digest();
            // Signum 1 makes the digest a non-negative number, so the hex text has no minus sign.
            BigInteger number = new BigInteger(1, digest);
            // zero-padded hex, two digits per byte
            return String.format("%0" + (digest.length << 1) + "x", number);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
