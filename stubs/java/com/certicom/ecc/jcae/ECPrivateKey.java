// Stand-in for the Certicom ECC library (not to be had here): a private key as a raw scalar.
package com.certicom.ecc.jcae;

import com.certicom.ecc.interfaces.ECParams;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.PrivateKey;

public class ECPrivateKey implements PrivateKey
{
    private final BigInteger d;
    private final ECParams params;

    /** The format is the raw scalar, the only one this stand-in reads. */
    public ECPrivateKey(int format, byte[] raw, ECParams params)
    {
        this(new BigInteger(1, raw), params);
    }

    ECPrivateKey(BigInteger d, ECParams params)
    {
        if (d.signum() <= 0 || d.compareTo(params.getDomain().getN()) >= 0) {
            throw new IllegalArgumentException("Private key out of range");
        }
        this.d = d;
        this.params = params;
    }

    BigInteger getD()
    {
        return d;
    }

    ECParams getParams()
    {
        return params;
    }

    public String getAlgorithm()
    {
        return "ECDSA";
    }

    public String getFormat()
    {
        return "RAW";
    }

    public byte[] getEncoded()
    {
        return BigIntegers.asUnsignedByteArray(BigIntegers.getUnsignedByteLength(params.getDomain().getN()), d);
    }
}
