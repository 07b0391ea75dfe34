/*
 * A Gson model of one meter. @SerializedName maps each snake_case JSON key to a field, and all
 * five fields carry @Expose.
 */
package com.mobile.kseb.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MeterInfo {

  /**
   * A primitive long, so a missing key leaves it at 0.
   */
  @Expose
  @SerializedName("meter_unit_id")
  public long meterUnitId;

  @Expose
  @SerializedName("installed_date")
  public String installedDate;

  @Expose
  @SerializedName("code")
  public String code;

  @Expose
  @SerializedName("meter_type_flag")
  public String meterTypeFlag;

  @Expose
  @SerializedName("ownership_flag")
  public String ownershipFlag;
}
