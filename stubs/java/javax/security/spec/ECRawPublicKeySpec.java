// Stand-in for the Certicom ECC library (not to be had here): a public key as an encoded point.
package javax.security.spec;

import java.security.spec.KeySpec;

public class ECRawPublicKeySpec implements KeySpec
{
    private final byte[] encoded;
    private final ECParameterSpec params;

    public ECRawPublicKeySpec(byte[] encoded, ECParameterSpec params)
    {
        this.encoded = encoded.clone();
        this.params = params;
    }

    public byte[] getEncoded()
    {
        return encoded.clone();
    }

    public ECParameterSpec getParams()
    {
        return params;
    }
}
