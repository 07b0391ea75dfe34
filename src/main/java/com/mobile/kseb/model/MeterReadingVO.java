package com.mobile.kseb.model;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * Readings, dates and consumption stay strings with no numeric parsing here. meterUnitId is a
 * long, like MeterInfo.meterUnitId, and eximFlag is a short.
 */
public final class MeterReadingVO {

  @a_2
    @c_2(a = "bill_month")
    public String billMonth;
    @a_2
    @c_2(a = "conn_status")
    public String connStatus;

    @a_2
    @c_2(a = "change_type")
    public String changeType;
  @a_2
  @c_2(a = "zone_code")
  public String zoneCode;
  @a_2
  @c_2(a = "prev_rdg")
  public String prevReading;
  @a_2
  @c_2(a = "prev_rdg_date")
  public String prevReadingDate;
  @a_2
    @c_2(a = "prev_rdg_status")
    public String prevReadingStatus;
  @a_2
  @c_2(a = "prst_rdg")
  public String presentReading;
  @a_2
  @c_2(a = "prst_rdg_date")
  public String presentReadingDate;
  @a_2
    @c_2(a = "prst_rdg_status")
    public String presentReadingStatus;
  @a_2
  @c_2(a = "omf")
  public String omf;
  @a_2
  @c_2(a = "consumption")
  public String consumption;
  @a_2
  @c_2(a = "meter_unit_id")
  public long meterUnitId;
  @a_2
  @c_2(a = "exim_flag")
  public short eximFlag;

}
