/*
 * Plain holder for one bill's fields. All of them are kept as strings, amounts and dates included,
 * so any parsing or arithmetic is left to the code that reads them.
 */
package com.mobile.kseb;

/**
 * Holds one bill of the bill history as given, all package-visible.
 */
public final class BillRecord {

    String billNumber;
    String typeMonth;
    String billType;
    String date;
    String dueDate;
    String amount;
    String paidAmount;
    String arrearCollected;
    String advanceAmount;
    String consumerNumber;

    public BillRecord(String billNumber, String typeMonth, String billType, String date, String dueDate, String amount, String paidAmount, String arrearCollected, String advanceAmount, String consumerNumber) {
        this.billNumber = billNumber;
        this.typeMonth = typeMonth;
        this.billType = billType;
        this.date = date;
        this.dueDate = dueDate;
        this.amount = amount;
        this.paidAmount = paidAmount;
        this.arrearCollected = arrearCollected;
        this.advanceAmount = advanceAmount;
        this.consumerNumber = consumerNumber;
    }

    @Override
    public String toString() {
        // Only the bill number, the bill type and the consumer number appear; amounts and dates
        // are left out.
        return "BillRecord{billNumber='" + billNumber + "', billType='" + billType + "', consumerNumber='" + consumerNumber + "'}";
    }
}
