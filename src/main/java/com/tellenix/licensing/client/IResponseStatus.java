package com.tellenix.licensing.client;

import com.tellenix.lm.SharedConstants;

/**
 * One status item of a capability response.
 */
public interface IResponseStatus {

    long getCode();

    SharedConstants.PropStatusCode getStatus();

    SharedConstants.PropStatusCategory getCategory();

    String getDetails();
}
