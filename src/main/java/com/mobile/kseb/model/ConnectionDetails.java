/*
 * An expandable list item for a connection, holding its meter and reading; an inactive connection
 * gets viewType 1001.
 */
package com.mobile.kseb.model;

import com.mobile.kseb.adapters.ExpandableAdapter;

public final class ConnectionDetails extends ExpandableAdapter.ExpandableItem {
   private boolean active;
    public MeterReadingVO reading;
    public MeterInfo meter;

   public ConnectionDetails(boolean active) {
    
    if(!active) {
      viewType = 1001;
    }
    this.active=active;
  }
  
  
   
}
