// Stand-in for the Certicom ECC library (not to be had here): a public key, X.509-encoded on a
// named curve and as a raw point on explicit parameters.
package com.certicom.ecc.jcae;

import com.certicom.ecc.interfaces.ECParams;
import com.certicom.ecc.system.SystemConfig;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.io.IOException;
import java.security.PublicKey;

public class ECPublicKey implements PublicKey
{
    private final ECPoint q;
    private final ECParams params;

    ECPublicKey(ECPoint q, ECParams params)
    {
        this.q = q.normalize();
        this.params = params;
    }

    ECPoint getQ()
    {
        return q;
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
        return params.isNamed() ? "X.509" : "RAW";
    }

    public byte[] getEncoded()
    {
        if (!params.isNamed()) {
            return q.getEncoded(SystemConfig.getCurrentThreadSystemConfig().isPtCompressed());
        }
        try {
            X962Parameters curve = new X962Parameters(((ECNamedDomainParameters) params.getDomain()).getName());
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, curve),
                q.getEncoded(false)).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
