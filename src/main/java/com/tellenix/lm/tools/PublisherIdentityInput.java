package com.tellenix.lm.tools;

import com.tellenix.lm.binary.PublisherIdentityRecord;

public interface PublisherIdentityInput {

	void show(PublisherIdentityRecord pi);
	
	/**
	 * Default shows only the new record, so implementors may ignore the old record.
	 */
	default void show(PublisherIdentityRecord pi, PublisherIdentityRecord piOld) { show(pi); }

}
