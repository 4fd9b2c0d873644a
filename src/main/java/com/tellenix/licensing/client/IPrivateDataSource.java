package com.tellenix.licensing.client;

/**
 * A store of the application's private data.
 */
public interface IPrivateDataSource {
}
