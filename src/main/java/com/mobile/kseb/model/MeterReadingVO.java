/*
 * A Gson model of one meter reading record. It holds the previous and present readings with their
 * dates and statuses, the consumption, billing month, connection status, change type and zone.
 * Readings, dates and consumption stay as strings, exactly as received. Every field is @Expose and
 * mapped from a snake_case key.
 */
package com.mobile.kseb.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MeterReadingVO {

  @Expose
    @SerializedName("bill_month")
    public String billMonth;
    @Expose
    @SerializedName("conn_status")
    public String connStatus;

    @Expose
    @SerializedName("change_type")
    public String changeType;
  @Expose
  @SerializedName("zone_code")
  public String zoneCode;
  @Expose
  @SerializedName("prev_rdg")
  public String prevReading;
  @Expose
  @SerializedName("prev_rdg_date")
  public String prevReadingDate;
  @Expose
    @SerializedName("prev_rdg_status")
    public String prevReadingStatus;
  @Expose
  @SerializedName("prst_rdg")
  public String presentReading;
  @Expose
  @SerializedName("prst_rdg_date")
  public String presentReadingDate;
  @Expose
    @SerializedName("prst_rdg_status")
    public String presentReadingStatus;
  @Expose
  @SerializedName("omf")
  public String omf;
  @Expose
  @SerializedName("consumption")
  public String consumption;
  /**
   * A primitive long, so a missing meter_unit_id key leaves it at 0 instead of null.
   */
  @Expose
  @SerializedName("meter_unit_id")
  public long meterUnitId;
  /**
   * A primitive short, so a missing key leaves it at 0.
   */
  @Expose
  @SerializedName("exim_flag")
  public short eximFlag;

}
