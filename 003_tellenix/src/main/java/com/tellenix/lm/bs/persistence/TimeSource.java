package com.tellenix.lm.bs.persistence;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Timestamp;

/**
 * This interface is used to return current time from DB. The time may be used to provide server time-stamp(s).
 * A(n) DAO must not be created not managed by a corresponding DaoManager
 *
 */
public interface TimeSource extends DaoContextBase {
	
	/**
	 * Returns the database clock, not the local one, so server time-stamps from different hosts
	 * stay consistent.
	 */
	public Timestamp getDatabaseTime() throws FlxException;

}
