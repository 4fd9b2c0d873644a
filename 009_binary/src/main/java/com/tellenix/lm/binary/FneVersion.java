/*
 * Stores a three-part version number (major, minor and maintenance) as integer properties in the
 * inherited property map, with each getter and setter reading or writing one named key.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;

/**Encapsulates the Embedded Licensing version.
 */
public class FneVersion extends Record.PropertyMap {
	/**Create an FneVersion with the default settings (2023.9.0).
	 */
	public FneVersion() {
		this.setMajorVersion(2023);
		this.setMinorVersion(9);
		this.setMaintenanceVersion(0);
	}
	/**
	 * Builds the version from an existing property map instead of the no-argument defaults, so its
	 * parts come from whatever that map holds.
	 */
	protected FneVersion(final Record.PropertyMap pm) {
		super(pm);
	}
	public int getMajorVersion() {
		return this.getIntValue(SharedConstants.PropName.FNE_VERSION_MAJOR);
	}
	public void setMajorVersion(final int major) {
		this.setIntValue(SharedConstants.PropName.FNE_VERSION_MAJOR, major);
	}
	public int getMinorVersion() {
		return this.getIntValue(SharedConstants.PropName.FNE_VERSION_MINOR);
	}
	public void setMinorVersion(final int minor) {
		this.setIntValue(SharedConstants.PropName.FNE_VERSION_MINOR, minor);
	}
	public int getMaintenanceVersion() {
		return this.getIntValue(SharedConstants.PropName.FNE_VERSION_MAINT);
	}
	public void setMaintenanceVersion(final int maint) {
		this.setIntValue(SharedConstants.PropName.FNE_VERSION_MAINT, maint);
	}
}
