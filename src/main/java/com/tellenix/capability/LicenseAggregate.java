/*
 * Merges several LicensedFeatures into one license view. The first feature added supplies the
 * name, version, issuer and other identity fields, and each later one can only narrow the valid
 * date range to the latest start and earliest expiration. Counts are summed, and every addition
 * creates a CountReservation that takes that count from its feature at once. release hands all
 * reserved counts back to their features.
 */
package com.tellenix.capability;

import com.tellenix.licensing.client.ILicense;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A collection of licensed features with a combined count and license
 * date range.
 */
public final class LicenseAggregate implements ILicense {
	
	private String name;
	private String version;
	private long count;
	private String vendorString;
	private String issuer;
	private String notice;
	private String serialNumber;
	private Date startDate;
	private Date issued;
	private Date expiration;
	
	private List<CountReservation> reservations;
	
	public LicenseAggregate() {
		this.reservations = new LinkedList<CountReservation>();
	}
	
	/**
	 * Add a feature with a count to the aggregate.
	 * @param feature The feature to add.
	 * @param count The count to reserve.
	 */
	public final void addFeature(LicensedFeature feature, long count) { 
		// A null name marks an empty aggregate, so only the first feature's identity fields are
		// kept.
		if (this.name == null) {
			this.name = feature.getName();
			this.version = feature.getVersion();
			this.vendorString = feature.getVendorString();
			this.issuer = feature.getIssuer();
			this.notice = feature.getNotice();
			this.serialNumber = feature.getSerialNumber();
			this.startDate = feature.getStartDate();
			this.issued = feature.getIssued();
			this.expiration = feature.getExpiration();
		} else {
			// Later features only narrow the range: a later start date replaces the current one,
			// and an earlier expiration replaces the current one.
			if (feature.getStartDate().compareTo(this.startDate) > 0) {
				this.startDate = feature.getStartDate();
			}
			if (feature.getExpiration().compareTo(this.expiration) < 0) {
				this.expiration = feature.getExpiration();
			}
		}
		// The total is the plain sum of added counts: adding 3 and then 2 gives 5.
		this.count += count;
		this.reservations.add(new CountReservation(this, feature, count));
	}
	
	/**
	 * Release this aggregate and restore licensed counts to the
	 * source features.
	 */
	public final void release() {
		for (CountReservation reservation : this.reservations) {
			reservation.release();
		}
		// Clearing the list means a second release restores nothing more.
		this.reservations.clear();
	}

	@Override
	public final String getName() {
		return this.name;
	}

	@Override
	public final String getVersion() {
		return this.version;
	}

	@Override
	public final long getCount() {
		return this.count;
	}

	@Override
	public final Date getExpiration() {
		return this.expiration;
	}

	@Override
	public final String getVendorString() {
		return this.vendorString;
	}

	@Override
	public final String getIssuer() {
		return this.issuer;
	}

	@Override
	public final Date getIssued() {
		return this.issued;
	}

	@Override
	public final String getNotice() {
		return this.notice;
	}

	@Override
	public final String getSerialNumber() {
		return this.serialNumber;
	}

	@Override
	public final Date getStartDate() {
		return this.startDate;
	}

	@Override
	public final String getRequestorId() {
		// Both ids are reported as empty strings, not null.
		return "";
	}

	@Override
	public final String getAcquisitionId() {
		return "";
	}

	@Override
	public final boolean isPerpetual() {
		// Perpetual only when no expiration is held.
		if (this.expiration == null) {
			return true;
		}
		return false;
	}
}
