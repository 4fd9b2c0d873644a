package com.tellenix.lm.tools;

import com.tellenix.lm.binary.PublisherIdentityRecord;

public interface PublisherIdentityInput {

	void show(PublisherIdentityRecord pi);
	
	/**
	 * Default does nothing, so implementors may ignore the old record.
	 */
	default void show(PublisherIdentityRecord pi, PublisherIdentityRecord piOld) {}

}
