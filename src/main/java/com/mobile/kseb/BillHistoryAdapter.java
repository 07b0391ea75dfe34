/*
 * Shows bill history rows in a RecyclerView and, for bills that allow a copy, downloads the bill
 * PDF and opens it in a viewer. Tapping a row's copy button shows a progress dialog and calls
 * getConsumerBill with that row's consumer and bill numbers. getConsumerBill stores the bill
 * number, writes auth and url into the session, and starts a WebServiceFetchCmob task whose result
 * comes back to onResponse on the main thread. onResponse dismisses the dialog, decodes the Base64
 * PDF into Downloads under the stored bill number, and launches a PDF viewer. The billNumber and
 * pDialog fields carry state from the click to the response, so a second download started before
 * the first returns overwrites both.
 */
package com.mobile.kseb;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public final class BillHistoryAdapter extends RecyclerView.Adapter<BillHistoryAdapter.BillViewHolder> implements ResponseCallback{
    Context context;
    SessionManager session;

    BillCallback listener;
    /**
     * Keyed by adapter position: getItemCount returns the map size and onBindViewHolder looks up
     * bills.get(position), so keys must run from 0 to size minus 1; a missing key yields null and
     * binding throws.
     */
    HashMap<Integer, BillRecord>  bills;
    /**
     * Set by getConsumerBill and read by onResponse to name the saved file, e.g. bill number 12345
     * is saved as 12345.pdf.
     */
    String billNumber;
    /**
     * Created and shown by each copy-button click; dismissed by onResponse or by the catch block
     * in getConsumerBill.
     */
    ProgressDialog pDialog;

    /**
     * Called by WebServiceFetchCmob.onPostExecute on the main thread with the server JSON or a
     * fallback error JSON; any exception while parsing or opening ends in the connection-error
     * alert.
     */
    @Override
    public final void onResponse(String response) {
        try {
            // Dismissed first so the dialog closes on every outcome that reaches this point.
            if (this.pDialog.isShowing()) {
                this.pDialog.dismiss();
            }
            JSONObject jObj = new JSONObject(response);
            Log.d(" jsonObject ", "processFinish: " + jObj.toString());
            String error_flag = jObj.getString("wsErrorFlag");
            String display_msg = jObj.getString("wsDisplayMessage");
            // Success only when wsErrorFlag reads "0"; getString also turns numeric flags into
            // text. A reply without wsErrorFlag throws and ends in
            // the connection alert.
            if (error_flag.equalsIgnoreCase("0")) {
                // resultData carries the PDF bytes as Base64 text, decoded below; a missing key
                // throws and ends in the connection alert, while an empty value gives the
                // not-available alert.
                String pdfUrl = jObj.getString("resultData");
                Log.d("pdfUrl", "processFinish: " + pdfUrl);
                if (!TextUtils.isEmpty(pdfUrl)) {
                    File pdfFile;
                    String pdfString = billNumber + ".pdf";
                    try {
                        // Written to the shared public Downloads folder; FileOutputStream
                        // overwrites an existing file of the same name.
                        pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + pdfString);
                        Log.d("Constraints", "processFinish: " + pdfFile.getAbsolutePath());
                        long total = 0L;
                        byte[] buffer = new byte[4096];

                        // Base64.DEFAULT tolerates line breaks in the text; malformed input throws
                        // IllegalArgumentException, which the outer catch turns into the
                        // connection alert.
                        byte[] decodedString = Base64.decode(pdfUrl, Base64.DEFAULT);

                        InputStream fileIn = new ByteArrayInputStream(decodedString);

                        OutputStream fileOut = new FileOutputStream(pdfFile);


                        int read;
                        // Copies the decoded bytes in 4096-byte chunks; total only feeds the log,
                        // e.g. a 10000-byte PDF logs 4096, 8192 and 10000.
                        while ((read = fileIn.read(buffer)) != -1) {
                            fileOut.write(buffer, 0, read);
                            total += read;
                            Log.d("Constraints", "file download: " + total);
                        }
                        fileOut.flush();
                        fileOut.close();

                    } catch (IOException e) {
                        // A failed write shows the permission alert and returns before any viewer
                        // is opened.
                        AlertHelper.showAlert(context.getApplicationContext(), "Permission denied", "");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // From API 24 the platform refuses file Uris passed to other apps, so a
                    // FileProvider content Uri with authority package name plus .provider is used
                    // together with a read grant.
                    if (Build.VERSION.SDK_INT < 24) {
                        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                    } else {
                        // The provider must be declared with this authority and a path covering
                        // Downloads; otherwise getUriForFile throws IllegalArgumentException and
                        // the outer catch shows the connection alert.
                        Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", pdfFile);
                        intent.setDataAndType(fileUri, "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {

                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        AlertHelper.showAlert(context.getApplicationContext(), "No Application Available to View PDF", "");
                    }
                } else {
                    AlertHelper.showAlert(context.getApplicationContext(), "Bill is not available now", "");
                    Log.d("pdfUrl2", "processFinish2: " + pdfUrl);
                }
            } else {
                // Any flag other than "0", including 75, 76, 77 and 1000 from WebServiceFetchCmob,
                // lands here; display_msg is not shown.
                AlertHelper.showAlert(context.getApplicationContext(), "Bill is not available now", "");
            }
        } catch (Exception e) {
            AlertHelper.showAlert(context.getApplicationContext(), "Connection Error:", "Cannot Connect to Server");
        }
    }

    /**
     * Initialises the SessionManager singleton with this context; getConsumerBill later writes
     * auth and url into it, and WebServiceFetchCmob reads them when building the request.
     */
    public BillHistoryAdapter(Context context, HashMap<Integer, BillRecord> bills) {
        this.bills = bills;
        this.context = context;
        session = SessionManager.getInstance();
        session.init(context);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * Holds one row's views; its copy button starts a download using the texts that
     * onBindViewHolder last wrote into the bill and consumer views.
     */
    public final class BillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView transactionNoText;
        TextView typeText;
        CardView cardView;
        TextView dateText;
        TextView amountText;
        TextView dueText;
        TextView paidText;
        TextView billNumberText;
        TextView consumerText;
        TextView billTypeText;
        MaterialButton copyButton;

        @Override
        public void onClick(View view) {
            if (BillHistoryAdapter.this.listener != null) {

                int position = getAdapterPosition();

            }

        }

        BillViewHolder(View itemView) {

            super(itemView);
            itemView.setOnClickListener(this);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            transactionNoText = (TextView) itemView.findViewById(R.id.transNoTextView1);
            dateText = (TextView) itemView.findViewById(R.id.textDateValue);
            typeText = (TextView) itemView.findViewById(R.id.textTypeMonth);
            amountText = (TextView) itemView.findViewById(R.id.textAmount);
            paidText = (TextView) itemView.findViewById(R.id.textPaidAmount);
            dueText = (TextView) itemView.findViewById(R.id.textViewDue);
            billTypeText = (TextView) itemView.findViewById(R.id.textBillTypeValue);
            copyButton = (MaterialButton) itemView.findViewById(R.id.copyImageView1);
            consumerText = itemView.findViewById(R.id.textConsNum);
            String consumerNo = consumerText.getText().toString();
            String consumerNosubString = consumerNo.substring(1, 4);
            billNumberText = itemView.findViewById(R.id.textBill);
            // The consumer and bill numbers are read from the views at click time, so a recycled
            // holder uses the row it is currently bound to.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is made on each click and stored in the adapter field so
                    // onResponse can dismiss it.
                    pDialog = new ProgressDialog(context);
                    pDialog.setTitle("Please Wait...");
                    pDialog.setCancelable(false);
                    pDialog.setMessage("Downloading Bill PDF");
                    pDialog.show();
                    String consumerNo = consumerText.getText().toString();
                    String billNumber = billNumberText.getText().toString();
                    BillHistoryAdapter.this.getConsumerBill(consumerNo, billNumber);
                }
            });

        }
    }

    /**
     * Builds the request JSON and starts the asynchronous fetch; any error while building it
     * dismisses the dialog and shows the connection alert, so pDialog must already exist.
     */
    public void getConsumerBill(String consNo, String billNumber) {
        try {
            this.billNumber = billNumber;

            // auth 1 makes WebServiceFetchCmob add the bearer token; url user/ followed by the
            // task name forms the path, giving the native base URL plus user/getConsumerBill.
            this.session.setValue("auth", "1");
            this.session.setValue("url", "user/");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("consumerNum", consNo);
            jsonObject.put("billNum", billNumber);
            // The section code is the first four characters of the bill number, e.g. 5678901234
            // gives 5678; a bill number shorter than four characters throws and ends in the catch.
            jsonObject.put("sectionCode", this.billNumber.substring(0, 4));

            WebServiceFetchCmob mTask = new WebServiceFetchCmob();
            mTask.taskName = "getConsumerBill";
            // The task reports back through onResponse on this adapter.
            mTask.callback = this;
            mTask.execute(new JSONObject[]{jsonObject});

        } catch (Exception exception) {
            pDialog.dismiss();
            AlertHelper.showAlert(this.context.getApplicationContext(), "Connection Error:", "Cannot Connect to Server");

        }
    }

    @Override
    public final BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bill_history_row, parent, false);
        return new BillViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(BillViewHolder holder, int position) {
        Log.d("getNickName", this.bills.get(position).toString());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The label is gray and the bill number is blue, joined in one builder so both colours
        // show in a single TextView.
        SpannableString labelSpan = new SpannableString("Bill#:");
        ForegroundColorSpan labelColor =
                new ForegroundColorSpan(Color.GRAY);
        labelSpan.setSpan(labelColor, 0, labelSpan.length(), 0);
        builder.append(labelSpan);

        SpannableString numberSpan = new SpannableString(bills.get(position).billNumber);
        ForegroundColorSpan numberColor =
                new ForegroundColorSpan(Color.parseColor("#0090d3"));
        numberSpan.setSpan(numberColor, 0, numberSpan.length(), 0);
        builder.append(numberSpan);


        holder.transactionNoText.setText(builder, TextView.BufferType.SPANNABLE);


        String year = bills.get(position).typeMonth;
        holder.typeText.setText(year);

        // Only the three codes RgCC, RqCC and ExCC, matched ignoring case, show the copy button
        // and so allow a PDF download.
        if (bills.get(position).billType.equalsIgnoreCase("RgCC") || bills.get(position).billType.equalsIgnoreCase("RqCC") || bills.get(position).billType.equalsIgnoreCase("ExCC")) {
            holder.copyButton.setVisibility(View.VISIBLE);

            if (bills.get(position).billType.equalsIgnoreCase("RgCC"))
                holder.billTypeText.setText("Regular");
            else if (bills.get(position).billType.equalsIgnoreCase("RqCC"))
                holder.billTypeText.setText("Request");
            else if (bills.get(position).billType.equalsIgnoreCase("ExCC"))
                holder.billTypeText.setText("ExSystem");
        } else {
            // INVISIBLE keeps the button's space so rows stay aligned; visibility is set in both
            // branches because holders are reused across rows.
            holder.copyButton.setVisibility(View.INVISIBLE);


            // The remaining codes map to readable labels; a code not listed here is shown exactly
            // as received.
            if (bills.get(position).billType.equalsIgnoreCase("RF")) {
                holder.billTypeText.setText("Reconnection Fee");
            } else if (bills.get(position).billType.equalsIgnoreCase("SG-AF")) {
                holder.billTypeText.setText("Solar Application");
            } else if (bills.get(position).billType.equalsIgnoreCase("SG-RF")) {
                holder.billTypeText.setText("Solar Registration");
            } else if (bills.get(position).billType.equalsIgnoreCase("MT-DIV")) {
                holder.billTypeText.setText("Meter Testing");
            } else if (bills.get(position).billType.equalsIgnoreCase("AF")) {
                holder.billTypeText.setText("Application Fee");
            } else if (bills.get(position).billType.equalsIgnoreCase("Tmp-XFC")) {
                holder.billTypeText.setText("Temporary Extension");
            } else if (bills.get(position).billType.equalsIgnoreCase("IF-TF/SOP")) {
                holder.billTypeText.setText("Inspection/Testing");
            } else if (bills.get(position).billType.equalsIgnoreCase("APTS")) {
                holder.billTypeText.setText("Inspection");
            } else if (bills.get(position).billType.equalsIgnoreCase("SplCD")) {
                holder.billTypeText.setText("Special CD");
            } else if (bills.get(position).billType.equalsIgnoreCase("AdlEstt")) {
                holder.billTypeText.setText("Addl.Estimate");
            } else if (bills.get(position).billType.equalsIgnoreCase("WD-OM")) {
                holder.billTypeText.setText("Work Deposit O & M");
            } else if (bills.get(position).billType.equalsIgnoreCase("WD-Cap")) {
                holder.billTypeText.setText("Work Deposit Capital");
            } else
                holder.billTypeText.setText(bills.get(position).billType);
        }

        String date = bills.get(position).date;

        holder.dateText.setText(date);
        holder.dueText.setText(bills.get(position).dueDate);

        // Amounts are shown as received, prefixed with the rupee sign.
        holder.amountText.setText("₹ " + bills.get(position).amount);
        holder.paidText.setText("₹ " + bills.get(position).paidAmount);
        holder.billNumberText.setText(bills.get(position).billNumber);
        holder.consumerText.setText(bills.get(position).consumerNumber);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public interface BillCallback {
    }
}
