// Stand-in for the Certicom ECC library (not to be had here): the domain parameters of a curve.
package com.certicom.ecc.interfaces;

import org.bouncycastle.crypto.params.ECDomainParameters;

public interface ECParams
{
    ECDomainParameters getDomain();

    /** True for a named curve, whose public keys are X.509-encoded; false for raw points. */
    boolean isNamed();
}
