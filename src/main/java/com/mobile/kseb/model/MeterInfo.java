package com.mobile.kseb.model;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * meterUnitId is a long, matching MeterReadingVO.meterUnitId. The flags stay strings with no check
 * on their values.
 */
public final class MeterInfo {

  @a_2
  @c_2(a = "meter_unit_id")
  public long meterUnitId;

  @a_2
  @c_2(a = "installed_date")
  public String installedDate;

  @a_2
  @c_2(a = "code")
  public String code;

  @a_2
  @c_2(a = "meter_type_flag")
  public String meterTypeFlag;

  @a_2
  @c_2(a = "ownership_flag")
  public String ownershipFlag;
}
