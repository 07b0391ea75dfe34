/*
 * Holds one payment transaction's details in package-visible fields that the constructor sets,
 * with rechecked always starting false. toString gives a one-line text of the stored values.
 */
package com.mobile.kseb;

public final class TransactionRecord {

    boolean rechecked;
    Long txnDate;
    String txnAmount;
    String txnStatus;
    String txnType;
    String consumerNum;
    String billAmount;
    String txnCharge;
    String txnId;
    String reportNumber;
    String remarks;

    /**
     * Arguments are stored as given, with no checks. txnDate is a boxed Long, so it can be null.
     */
    public TransactionRecord(String reportNumber, String txnId, String txnType, Long txnDate, String txnAmount, String txnStatus, String consumerNum, String billAmount, String txnCharge, String remarks){
        this.rechecked = false;
        this.reportNumber = reportNumber;
        this.txnId = txnId;
        this.txnType = txnType;
        this.txnDate = txnDate;
        this.txnAmount = txnAmount;
        this.txnStatus = txnStatus;
        this.consumerNum = consumerNum;
        this.billAmount = billAmount;
        this.txnCharge = txnCharge;
        this.remarks = remarks;

    }
    @Override
    public String toString() {
        // The labels use short names such as rptNum and txn_id. txnDate is printed as its raw Long
        // value, and remarks is left out.
        return "TransactionList{" +
				"rptNum='" + reportNumber + '\'' +
				", txn_id='" + txnId + '\'' +
				", txn_type='" + txnType + '\'' +
				", txn_amt='" + txnAmount + '\'' +
				", txn_status='" + txnStatus + '\'' +
				", cons_num='" + consumerNum + '\'' +
				", bill_amt='" + billAmount + '\'' +
				", txn_charge='" + txnCharge + '\'' +
				", txn_date=" + txnDate +
				", rechecked=" + rechecked +
				'}';
    }
}
