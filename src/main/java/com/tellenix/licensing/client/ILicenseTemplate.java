package com.tellenix.licensing.client;

/**
 * A license template, for short code requests.
 */
public interface ILicenseTemplate {

    int getId();
}
