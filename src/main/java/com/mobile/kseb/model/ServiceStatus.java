/*
 * A Gson model of one service request's progress: service name, start date, last status and its
 * date, and next status. ProfileServiceAdapter shows all five strings in one list row.
 */
package com.mobile.kseb.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ServiceStatus {

  @Expose
  @SerializedName("service")
  public String service;


  @Expose
  @SerializedName("initiated_on")
  public String initiatedOn;


  @Expose
  @SerializedName("last_status")
  public String lastStatus;


  @Expose
  @SerializedName("last_status_date")
  public String lastStatusDate;

  @Expose
  @SerializedName("next_status")
  public String nextStatus;
}
