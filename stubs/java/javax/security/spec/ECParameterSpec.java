// Stand-in for the Certicom ECC library's parameter spec (not to be had here), over BouncyCastle.
package javax.security.spec;

import com.certicom.ecc.interfaces.ECParams;
import org.bouncycastle.crypto.params.ECDomainParameters;

import java.security.spec.AlgorithmParameterSpec;

public class ECParameterSpec implements AlgorithmParameterSpec, ECParams
{
    private final ECDomainParameters domain;
    private final boolean named;

    public ECParameterSpec(ECDomainParameters domain, boolean named)
    {
        this.domain = domain;
        this.named = named;
    }

    public ECDomainParameters getDomain()
    {
        return domain;
    }

    public boolean isNamed()
    {
        return named;
    }
}
