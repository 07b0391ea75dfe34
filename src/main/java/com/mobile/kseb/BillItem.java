package com.mobile.kseb;

public final class BillItem
{
    /**
     * payable must not be null, since BillTotalAdapter unboxes it. Any value above 0 means checked.
     */
    String label;
    String amount;
    String billAmount;
    String subLabel;
    Integer payable;
}
