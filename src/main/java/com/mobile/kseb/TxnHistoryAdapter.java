/*
 * Shows each payment transaction as a card in a RecyclerView and, from the card's button, either
 * fetches a receipt PDF or opens a mail composer for a refund request. onBindViewHolder reads the
 * record for each position from the map and sets the texts, colours and button look from its
 * status, receipt number and remarks. For Success and Rechecked rows the button stores the
 * transaction id in txnNumber and calls pdfDownload. pdfDownload opens a progress dialog and
 * starts WebServiceFetchCmob with this adapter as callback. onResponse dismisses that dialog,
 * writes the decoded PDF to Downloads under txnNumber and opens a viewer, so it relies on
 * pdfDownload having run first.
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements ResponseCallback so the receipt reply comes straight back to this adapter's
 * onResponse.
 */
public final class TxnHistoryAdapter extends RecyclerView.Adapter<TxnHistoryAdapter.TxnViewHolder> implements ResponseCallback {
    /**
     * Looked up with get(position) while getItemCount returns size(), so the keys must run from 0
     * to size-1; a missing key gives null and bind fails on it.
     */
    HashMap<Integer, TransactionRecord> transactions;
    /**
     * Created in pdfDownload and dismissed in onResponse, which calls isShowing on it without a
     * null check.
     */
    ProgressDialog progressDialog;
    ItemListener listener;
    Context context;
    /**
     * txnNumber is one field shared by all rows; the last tapped row's id becomes the PDF file
     * name in onResponse.
     */
    String userId, txnNumber;
    SessionManager helper;

    public final class TxnViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView consumerText;
        TextView transNoText;
        TextView statusText;
        TextView amountText;
        TextView chargeText;
        TextView dateText;
        TextView rptLabel;
        TextView rptValueText;
        TextView txnNumText;
        CardView cardView;
        MaterialButton actionButton;

        /**
         * Views are looked up once per holder; the button listener reads their texts when clicked,
         * so it always acts on the record currently bound to this holder.
         */
        TxnViewHolder(View txnRow) {
            super(txnRow);
            txnRow.setOnClickListener(this);
            cardView = txnRow.findViewById(R.id.cv);
            consumerText = txnRow.findViewById(R.id.textConsumerValue);
            transNoText = txnRow.findViewById(R.id.transNoTextView1);
            statusText = txnRow.findViewById(R.id.statusTextView1);
            dateText = txnRow.findViewById(R.id.textViewDate);
            amountText = txnRow.findViewById(R.id.textAmount);
            chargeText = txnRow.findViewById(R.id.textViewTypeChargeValue);
            rptLabel = txnRow.findViewById(R.id.textViewRpt);
            rptValueText = txnRow.findViewById(R.id.textViewRptValue);
            actionButton = txnRow.findViewById(R.id.copyImageView1);
            txnNumText = txnRow.findViewById(R.id.textTxnNum);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares against the status text onBindViewHolder put on screen, ignoring
                    // case; Initiated rows hide the button, so failed rows are the ones reaching
                    // the refund branch.
                    if (statusText.getText().toString().equalsIgnoreCase("Success") || statusText.getText().toString().equalsIgnoreCase("Rechecked")) {
                        // txnNumText holds the bare txnId, unlike transNoText which carries the
                        // "Transaction#:" prefix, so txnId "T123" gives the file "T123.pdf".
                        txnNumber = txnNumText.getText().toString();
                        pdfDownload(txnNumText.getText().toString(), userId);
                    } else {
                        // Built from the displayed texts, so the subject includes the
                        // "Transaction#:" label and the amount includes the rupee sign.
                        String subject = "Refund Request via Mobile App - "+ transNoText.getText();
                        String body = "Dear Acme," +
                                "\nPlease refund acme  "+ transNoText.getText()+" type "+ chargeText.getText()+
                                " amount of "+ amountText.getText()+ " dated on "+ dateText.getText();
                        // The next line replaces this mailto URI with a bare "mailto:", so the
                        // recipient that ends up in the draft comes from EXTRA_EMAIL, not from the
                        // string resource.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",v.getContext().getResources().getString(R.string.ccc_email), null));
                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT   , body);
                        intent.putExtra(Intent.EXTRA_EMAIL,new String[] {"refunds@acme.example"});
                        // The chooser lets the user pick which mail app handles the draft; it
                        // starts from the clicked view's context.
                        v.getContext().startActivity(Intent.createChooser(intent,"Refund Request Mail via Mobile App"));
                    }
                }
        });
    }

        @Override
        public void onClick(View view) {
            if (listener != null) getAdapterPosition();
        }
    }

    /**
     * The map is kept by reference, not copied. The SessionManager singleton is initialised here
     * because pdfDownload writes to it.
     */
    public TxnHistoryAdapter(Context context, HashMap<Integer, TransactionRecord> data,  String userId) {
        this.transactions = data;
        this.context=context;
        this.userId=userId;
        helper = SessionManager.getInstance();
        helper.init(this.context);

    }

    // inflates the row layout from xml when needed
    @Override
    public TxnHistoryAdapter.TxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params from the XML apply.
        View view = inflater.inflate(R.layout.txn_history_row, parent, false);
        return new TxnViewHolder(view);
    }

    // binds the data to the textView in each row
    @Override
    public void onBindViewHolder(TxnViewHolder holder, int position) {
        String chargeType = "";
        holder.consumerText.setText(this.transactions.get(position).consumerNum);
        // billAmount "450.00" becomes "₹ 450.00".
        String amount =("\u20B9 "+ this.transactions.get(position).billAmount);
        holder.amountText.setText(amount);
        // Joins a grey "Transaction#:" label with the id in a fixed accent colour, e.g.
        // "Transaction#:T123", each part coloured by its own span.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String  transactionNum = "Transaction#:";
        SpannableString redSpannable= new SpannableString(transactionNum);
        redSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, redSpannable.length(), 0);
        builder.append(redSpannable);

        SpannableString whiteSpannable= new SpannableString(this.transactions.get(position).txnId);
        whiteSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0090d3")), 0, whiteSpannable.length(), 0);
        builder.append(whiteSpannable);
        holder.transNoText.setText(builder, TextView.BufferType.SPANNABLE);
        holder.txnNumText.setText(this.transactions.get(position).txnId);
        // Hidden by default on every bind so a recycled holder from a Success row does not keep
        // showing a receipt number; only the Success and Rechecked branches show them again.
        holder.rptLabel.setVisibility(View.GONE);
        holder.rptValueText.setVisibility(View.GONE);
        Calendar now=null;
        String date="";
        // txnDate is epoch milliseconds; a null date leaves the text empty. "hh" is the 12-hour
        // clock, so 14:05 shows as "02:05".
        if(this.transactions.get(position).txnDate!=null) {
             now = Calendar.getInstance(Locale.ENGLISH);
            now.setTimeInMillis(this.transactions.get(position).txnDate);
             date = android.text.format.DateFormat.format("dd-MM-yyyy hh:mm", now).toString();
             android.text.format.DateFormat.format("yyyy-MM-dd", now).toString();

        }
        holder.dateText.setText(date);
        // Falls back to "NA" when the receipt number is null, empty or the literal text "null".
        String reportNumber = this.transactions.get(position).reportNumber!=null && this.transactions.get(position).reportNumber.isEmpty() == false && !this.transactions.get(position).reportNumber.equals("null")?this.transactions.get(position).reportNumber:"NA";
        // Rechecked and Success get the same look: receipt number shown and the button set to
        // download the PDF.
        if(this.transactions.get(position).txnStatus.equalsIgnoreCase("Rechecked")) {
            holder.statusText.setTextColor(Color.parseColor("#28428b"));
            holder.rptLabel.setVisibility(View.VISIBLE);
            holder.rptValueText.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.rptValueText.setText(reportNumber);
            holder.actionButton.setIconResource(R.drawable.download);
            holder.actionButton.setText("PDF");
        } else if (this.transactions.get(position).txnStatus.equalsIgnoreCase("Success")) {
            holder.statusText.setTextColor(Color.parseColor("#28428b"));
            holder.rptLabel.setVisibility(View.VISIBLE);
            holder.rptValueText.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.rptValueText.setText(reportNumber);
            holder.actionButton.setIconResource(R.drawable.download);
            holder.actionButton.setText("PDF");

        } else if (this.transactions.get(position).txnStatus.equalsIgnoreCase("Initiated")) {
            // INVISIBLE, not GONE, so the button keeps its space and the card layout stays the
            // same while no action is offered.
            holder.actionButton.setVisibility(View.INVISIBLE);
        } else if (this.transactions.get(position).txnStatus.equalsIgnoreCase("FailedAtPg")
                || this.transactions.get(position).txnStatus.equalsIgnoreCase("FailedAtWss")
                || this.transactions.get(position).txnStatus.equalsIgnoreCase("Failed")
        ) {
            // All three failure statuses get red status text and a button that leads to the refund
            // mail in the holder's listener.
            holder.statusText.setTextColor(Color.parseColor("#FF0000"));
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("CCC");
            holder.actionButton.setIconResource(R.drawable.gmail_reund_black);
        }

            holder.statusText.setText(this.transactions.get(position).txnStatus);
        // Maps the gateway code in remarks to a payment channel label; for one code the card type
        // CC or DC picks the label, and any unknown code falls back to the raw txnType. remarks
        // must not be null here.
        if(this.transactions.get(position).remarks.equalsIgnoreCase("KSE_BOARD") )
                chargeType= "NetBanking - SBI";
        else if(this.transactions.get(position).remarks.toString().equalsIgnoreCase("L3482")) {
            if(this.transactions.get(position).txnType.equalsIgnoreCase("CC"))
                    chargeType="Credit Card - TechProcess PG";
            else if(this.transactions.get(position).txnType.equalsIgnoreCase("DC"))
                    chargeType="Debit Card - TechProcess PG";
            else
                chargeType=this.transactions.get(position).txnType;
        }
         else  if(this.transactions.get(position).remarks.equalsIgnoreCase("L3585") )
            chargeType="NetBanking -TechProcess PG";
        else if(this.transactions.get(position).remarks.equalsIgnoreCase("KSEBLVDC"))
            chargeType="Debit Card -Federal PG";
        else if(this.transactions.get(position).remarks.equalsIgnoreCase("KSEBLVCC"))
            chargeType="Credit Card -Federal PG";
        else if(this.transactions.get(position).remarks.equalsIgnoreCase("KSEBLVB"))
            chargeType="NetBanking - Federal PG";
        else if(this.transactions.get(position).remarks.equalsIgnoreCase("000000000022"))
            chargeType="NetBanking - South Indian Bank";
        else if(this.transactions.get(position).remarks.equalsIgnoreCase("000000001051"))
            chargeType="NetBanking - ICICI Bank";
        else if(this.transactions.get(position).remarks.equalsIgnoreCase("000000039290"))
            chargeType="NetBanking - Federal Bank";
        else if(this.transactions.get(position).remarks.equalsIgnoreCase("0000000KsebCsb111952"))
            chargeType="NetBanking - Catholic Syrian Bank";
        else
            chargeType=this.transactions.get(position).txnType;

        holder.chargeText.setText(chargeType);


    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * The dialog is not cancelable, which blocks further taps until onResponse dismisses it.
     * Session values auth and url are set on the shared SessionManager before the request JSON is
     * built; merchantCode is always sent as "0".
     */
    private void pdfDownload(String txnId, String userId){
        try{
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading Receipt PDF");
            progressDialog.show();
            helper.setValue("auth","1");
            helper.setValue("url","user/");
            JSONObject json=new JSONObject();
            json.put("userId", userId);
            json.put("webTranxId", txnId);
            json.put("merchantCode", "0");
            // taskName picks the receipt request and callback routes the reply to onResponse.
            WebServiceFetchCmob task= new WebServiceFetchCmob();
            task.taskName="getTxnReceipt";
            task.callback=this;
            task.execute(json);
        }catch(Exception e){
            // Reached if building the JSON or starting the task throws; the alert uses the
            // application context.
            new AlertHelper().showAlert(context.getApplicationContext(), "Connection Error:", "Cannot Connect to Server");
        }

    }


    /**
     * The dialog is dismissed before parsing, so it closes even when the reply is malformed and
     * the outer catch runs.
     */
    @Override
    public void onResponse(String data) {
        String status;
        String message;
        String resultData;
        // process the server response and stop progress
        try {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            JSONObject response=new JSONObject(data);

            // Only wsErrorFlag "0" leads to the file being written; any other flag shows "Receipt
            // is not available now". A missing key makes getString throw into the outer catch.
            status=response.getString("wsErrorFlag");
            message=response.getString("wsDisplayMessage");
            if(status.equalsIgnoreCase("0")){
                resultData= response.getString("resultData");
                final InputStream in;
                // A success reply with empty resultData still has no receipt to save.
                if (TextUtils.isEmpty(resultData)){
                    new AlertHelper().showAlert(context.getApplicationContext(), "Receipt is not available now","");
                }
                else {
                    //1 Find the filename you'd like to save the receipt file
                    String fileName= txnNumber+".pdf";
                    //target file in the public Downloads folder
                    File pdfFile =new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+fileName);
                    try{
                        //2 byte[] will work as buffer
                        byte[] buffer = new byte[4096];
                        //3 Decode the given base64 string
                        byte[] decodedString = Base64.decode(resultData, Base64.DEFAULT);
                        //4 data stream
                        in = new ByteArrayInputStream(decodedString);
                        //5 build outputstream to write data into destination file
                        OutputStream out=new FileOutputStream(pdfFile);
                        //6 define variable to read how many bytes are readed from inputstream
                        int length;
                        //7 use while loop then
                        while ( (length = in.read(buffer))  != -1 ){
                            out.write(buffer, 0, length); //write into output stream
                        }
                        //8 flush the written data
                        out.flush();
                        out.close();
                    } catch (IOException e){
                        // An IOException from creating or writing the file ends here with an
                        // alert, and the return skips opening the viewer.
                        new AlertHelper().showAlert(context.getApplicationContext(),"Permission denied","");
                        e.printStackTrace();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri=null;
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        uri = Uri.fromFile(pdfFile);
                        intent.setDataAndType(uri,"application/pdf");
                    }else{
                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider declared for the app; the read grant lets the viewer open
                        // the file.
                        uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() +".provider",pdfFile);
                        intent.setDataAndType(uri,"application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        // With no app registered for application/pdf this throws
                        // ActivityNotFoundException and an alert is shown instead.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        new AlertHelper().showAlert(context.getApplicationContext(),"No Application Available to View PDF","");
                    }
                }
            }
                else {
                    new AlertHelper().showAlert(context.getApplicationContext(),"Receipt is not available now","");
                }
            }
        catch (Exception e) {
            // Catches JSON errors, a bad Base64 payload and a progressDialog that was never
            // created.
            e.printStackTrace();
            new AlertHelper().showAlert(context.getApplicationContext(), "Connection Error:", "Cannot Connect to Server");
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Row count is the map size, which matches onBindViewHolder only when keys are 0 to
        // size-1.
        return transactions.size();
    }

    public interface ItemListener {
    }
}
