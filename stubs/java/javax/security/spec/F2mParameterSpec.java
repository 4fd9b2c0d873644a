// Stand-in for the Certicom ECC library (not to be had here): a curve over GF(2^m) with the
// reduction polynomial x^m + x^k + 1 (one k) or x^m + x^k3 + x^k2 + x^k1 + 1 (three).
package javax.security.spec;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;

public class F2mParameterSpec extends ECParameterSpec
{
    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
                            int cofactor, int m, int[] k, String oid)
    {
        super(domain(a, b, seed, gx, gy, order, cofactor, m, k), false);
    }

    private static ECDomainParameters domain(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy,
                                             byte[] order, int cofactor, int m, int[] k)
    {
        BigInteger n = new BigInteger(1, order);
        BigInteger h = BigInteger.valueOf(cofactor);
        ECCurve curve = k.length == 1
            ? new ECCurve.F2m(m, k[0], new BigInteger(1, a), new BigInteger(1, b), n, h)
            : new ECCurve.F2m(m, k[0], k[1], k[2], new BigInteger(1, a), new BigInteger(1, b), n, h);
        return new ECDomainParameters(curve,
            curve.createPoint(new BigInteger(1, gx), new BigInteger(1, gy)), n, h, seed);
    }
}
