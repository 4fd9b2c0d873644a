// Stand-in for the Certicom ECC library (not to be had here): explicit GF(2^m) curve parameters.
package com.certicom.ecc.jcae;

import javax.security.spec.F2mParameterSpec;

public class ECF2mParams extends F2mParameterSpec
{
    public ECF2mParams(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
                       int cofactor, int m, int[] k, String oid)
    {
        super(a, b, seed, gx, gy, order, cofactor, m, k, oid);
    }
}
