/*
 * A Gson model of a consumer found by mobile number. ConsumerByMobileNumTypeAdapter reads and
 * writes all six fields by index. Each field is marked @Expose for Gson's exposure filtering.
 */
package com.mobile.kseb.model;

import com.google.gson.annotations.Expose;

public class ConsumerByMobileNum {
 @Expose
  public String consumerNumber;

  @Expose
  public String mobileNumber;

  @Expose
  public String firstName;
  @Expose
  String regType;
  @Expose
  public String emailId;
  /**
   * Boxed, so a JSON null or missing key leaves it null. The six-argument constructor takes a
   * primitive, so it always sets a non-null value.
   */
  @Expose
  public Boolean isFoa;
  public ConsumerByMobileNum() {
  }

  public ConsumerByMobileNum(String consumerNumber, String mobileNumber, String firstName, String regType, String emailId,
                             boolean isFoa) {
    this.consumerNumber = consumerNumber;
    this.mobileNumber = mobileNumber;
    this.firstName = firstName;
    this.regType = regType;
    this.emailId = emailId;
    this.isFoa = isFoa;
  }
  @Override
  public String toString() {
    // Every value is quoted, including isFoa (labelled is_foa), so a null field prints as 'null'.
    return "ConsumersByMobileNum{" +
            "consumerNumber='" + consumerNumber + '\'' +
            ", mobileNumber='" + mobileNumber + '\'' +
            ", firstName='" + firstName + '\'' +
            ", regType='" + regType + '\'' +
            ", emailId='" + emailId + '\'' +
            ", is_foa='" + isFoa + '\'' +
            '}';
  }
}
