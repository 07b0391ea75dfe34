package com.mobile.kseb;

/**
 * One row of a report list. viewType 1 is a consumption row (isHeader marks the column titles),
 * viewType 2 a payment card.
 */
public final class ReportRow {
    public String primary;
    public String secondary;
    public String reference;
    public String detail;
    public int viewType;
    public boolean isHeader;
}
