package com.mobile.kseb.model;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * All five fields are strings, dates included, and ProfileServiceAdapter shows each one as is.
 */
public final class ServiceStatus {

  @a_2
  @c_2(a = "service")
  public String service;


  @a_2
  @c_2(a = "initiated_on")
  public String initiatedOn;


  @a_2
  @c_2(a = "last_status")
  public String lastStatus;


  @a_2
  @c_2(a = "last_status_date")
  public String lastStatusDate;

  @a_2
  @c_2(a = "next_status")
  public String nextStatus;
}
