package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;

/**
 * Version triple stored as integer properties in the record's property map.
 */
public class FneVersion extends Record.PropertyMap {

   public FneVersion() {
      // A new instance defaults to 5.1.0.
      setMajorVersion(5);
      setMinorVersion(1);
      setMaintenanceVersion(0);
   }

   protected FneVersion(Record.PropertyMap propertyMap) {
      // Wraps an existing map; the 5.1.0 defaults are not applied.
      super(propertyMap);
   }

   public int getMajorVersion() {
      return getIntValue(SharedConstants.PropName.FNE_VERSION_MAJOR);
   }

   public void setMajorVersion(int value) {
      setIntValue(SharedConstants.PropName.FNE_VERSION_MAJOR, value);
   }

   public int getMinorVersion() {
      return getIntValue(SharedConstants.PropName.FNE_VERSION_MINOR);
   }

   public void setMinorVersion(int value) {
      setIntValue(SharedConstants.PropName.FNE_VERSION_MINOR, value);
   }

   public int getMaintenanceVersion() {
      return getIntValue(SharedConstants.PropName.FNE_VERSION_MAINT);
   }

   public void setMaintenanceVersion(int value) {
      setIntValue(SharedConstants.PropName.FNE_VERSION_MAINT, value);
   }
}
