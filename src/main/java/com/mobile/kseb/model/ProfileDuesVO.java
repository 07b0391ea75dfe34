package com.mobile.kseb.model;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * noOfBills is a short, so counts range from -32768 to 32767. creditDate is left out of toString,
 * and totalNoOfBills is private and read only there.
 */
public final class ProfileDuesVO {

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
  @a_2
  @c_2(a = "category")
  public String category;
  @a_2
  @c_2(a = "no_of_bills")
  public short noOfBills;
  @a_2
  @c_2(a = "original_bill_amt")
  public String originalBillAmt;
  @a_2
  @c_2(a = "outstanding_bill_amt")
  public String outstandingBillAmt;
  @a_2
    @c_2(a = "creditDate")
    public String creditDate;
  @a_2
  @c_2(a = "total_no_of_bills")
  private String totalNoOfBills;
}
