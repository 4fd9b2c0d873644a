package com.tellenix.licensing.client.exceptions;

// Marker interface of a licensing exception kind.
public interface IFeatureNotFoundException extends ILicensingException {
}
