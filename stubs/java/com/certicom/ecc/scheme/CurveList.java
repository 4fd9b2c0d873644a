// Stand-in for the Certicom ECC library (not to be had here): named curves from BouncyCastle.
package com.certicom.ecc.scheme;

import com.certicom.ecc.interfaces.ECParams;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;

import javax.security.spec.ECParameterSpec;

public class CurveList
{
    public static ECParams byName(String name)
    {
        X9ECParameters x9 = ECNamedCurveTable.getByName(name);
        if (x9 == null) {
            throw new IllegalArgumentException("Unknown curve: " + name);
        }
        return new ECParameterSpec(new ECNamedDomainParameters(ECNamedCurveTable.getOID(name), x9), true);
    }
}
