package com.tellenix.licensing.client.exceptions;

// Marker interface grouping licensing exceptions.
public interface ILicensingException {
}
