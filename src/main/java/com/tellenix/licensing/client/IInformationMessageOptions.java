package com.tellenix.licensing.client;

/**
 * Options of an information message.
 */
public interface IInformationMessageOptions {
}
