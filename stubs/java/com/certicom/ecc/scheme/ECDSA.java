// Stand-in for the Certicom ECC library (not to be had here): ECDSA over BouncyCastle's curve
// arithmetic. With the old hash truncation the digest is cut to whole octets, not to bits.
package com.certicom.ecc.scheme;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class ECDSA
{
    private static final ThreadLocal<Boolean> OLD_HASH_TRUNCATE = ThreadLocal.withInitial(() -> false);

    public static void setThreadOldHashTruncate(boolean old)
    {
        OLD_HASH_TRUNCATE.set(old);
    }

    /** Returns r and s. */
    public static BigInteger[] sign(ECDomainParameters domain, BigInteger d, byte[] hash, SecureRandom random)
    {
        BigInteger n = domain.getN();
        BigInteger e = toInteger(n, hash);
        while (true) {
            BigInteger k = new BigInteger(n.bitLength(), random);
            if (k.signum() == 0 || k.compareTo(n) >= 0) {
                continue;
            }
            BigInteger r = domain.getG().multiply(k).normalize().getAffineXCoord().toBigInteger().mod(n);
            BigInteger s = k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n);
            if (r.signum() != 0 && s.signum() != 0) {
                return new BigInteger[] { r, s };
            }
        }
    }

    public static boolean verify(ECDomainParameters domain, ECPoint q, byte[] hash, BigInteger r, BigInteger s)
    {
        BigInteger n = domain.getN();
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger w = s.modInverse(n);
        ECPoint x = ECAlgorithms.sumOfTwoMultiplies(domain.getG(), toInteger(n, hash).multiply(w).mod(n),
            q, r.multiply(w).mod(n)).normalize();
        return !x.isInfinity() && x.getAffineXCoord().toBigInteger().mod(n).equals(r);
    }

    private static BigInteger toInteger(BigInteger n, byte[] hash)
    {
        int bits = n.bitLength();
        if (OLD_HASH_TRUNCATE.get()) {
            return new BigInteger(1, Arrays.copyOf(hash, Math.min(hash.length, (bits + 7) / 8)));
        }
        BigInteger e = new BigInteger(1, hash);
        return hash.length * 8 > bits ? e.shiftRight(hash.length * 8 - bits) : e;
    }
}
