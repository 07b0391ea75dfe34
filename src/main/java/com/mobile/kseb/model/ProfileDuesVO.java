/*
 * A Gson model of dues for one category: the bill count, original and outstanding amounts kept as
 * strings, a credit date and a total bill count.
 */
package com.mobile.kseb.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ProfileDuesVO {

  /**
   * creditDate is left out, and noOfBills is the only value printed without quotes.
   */
  @Override
  public final String toString() {
    return "ProfileDuesVO{" +
            "category='" + category + '\'' +
            ", noOfBills=" + noOfBills +
            ", originalBillAmt='" + originalBillAmt + '\'' +
            ", outstandingBillAmt='" + outstandingBillAmt + '\'' +
            ", totalNoOfBills='" + totalNoOfBills + '\'' +
            '}';
  }
  @Expose
  @SerializedName("category")
  public String category;
  @Expose
  @SerializedName("no_of_bills")
  public short noOfBills;
  @Expose
  @SerializedName("original_bill_amt")
  public String originalBillAmt;
  @Expose
  @SerializedName("outstanding_bill_amt")
  public String outstandingBillAmt;
  /**
   * Unlike the other keys, this one is camelCase, so the JSON must use "creditDate" exactly.
   */
  @Expose
    @SerializedName("creditDate")
    public String creditDate;
  /**
   * Private with no accessor here, so Gson fills it by reflection and only toString reads it.
   */
  @Expose
  @SerializedName("total_no_of_bills")
  private String totalNoOfBills;
}
