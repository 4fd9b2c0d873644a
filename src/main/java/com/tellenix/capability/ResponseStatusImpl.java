/*
 * Wraps one item from a response status list and answers each getter by reading it from that item.
 */
package com.tellenix.capability;

import com.tellenix.licensing.client.IResponseStatus;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.StatusList;

public final class ResponseStatusImpl implements IResponseStatus {

	/**
	 * Create instance of ResponseStatus from individual status item encountered
	 * in response status list.
	 */
	public ResponseStatusImpl(StatusList.Item item) {
		m_item = item;
	}

	public final long getCode() {
		return m_item.getCode();
	}

	public final SharedConstants.PropStatusCode getStatus() {
		return m_item.getStatus();
	}

	public final SharedConstants.PropStatusCategory getCategory() {
		return m_item.getCategory();
	}

	public final String getDetails() {
		return m_item.getDetail();
	}

	/**
	 * Set once in the constructor; no method here changes it.
	 */
	private StatusList.Item m_item;
}
