// Stand-in for the Certicom ECC provider (not to be had here): ECDSA key pairs, key factory,
// SHA-1 ECDSA signatures (DER-encoded) and SHA1PRNG, done with BouncyCastle's curve arithmetic.
package com.certicom.ecc.jcae;

import com.certicom.ecc.interfaces.ECParams;
import com.certicom.ecc.scheme.CurveList;
import com.certicom.ecc.scheme.ECDSA;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.security.spec.ECRawPublicKeySpec;

public class Certicom extends Provider
{
    public Certicom()
    {
        super("Certicom", "1.0", "ECDSA stand-in over BouncyCastle");
        put("KeyPairGenerator.ECDSA", KeyPairGen.class.getName());
        put("KeyFactory.ECDSA", Factory.class.getName());
        put("Signature.ECDSA", Dsa.class.getName());
        put("SecureRandom.SHA1PRNG", Random.class.getName());
    }

    public static class KeyPairGen extends KeyPairGeneratorSpi
    {
        private ECParams params;
        private SecureRandom random = new SecureRandom();

        public void initialize(int keysize, SecureRandom random)
        {
            params = CurveList.byName("sect" + keysize + "k1");
            this.random = random == null ? this.random : random;
        }

        public void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException
        {
            if (!(spec instanceof ECParams)) {
                throw new InvalidAlgorithmParameterException("EC parameters expected");
            }
            params = (ECParams) spec;
            this.random = random == null ? this.random : random;
        }

        public KeyPair generateKeyPair()
        {
            ECDomainParameters domain = params.getDomain();
            BigInteger d;
            do {
                d = new BigInteger(domain.getN().bitLength(), random);
            } while (d.signum() == 0 || d.compareTo(domain.getN()) >= 0);
            return new KeyPair(new ECPublicKey(domain.getG().multiply(d), params), new ECPrivateKey(d, params));
        }
    }

    public static class Factory extends KeyFactorySpi
    {
        protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException
        {
            try {
                if (spec instanceof ECRawPublicKeySpec raw) {
                    return new ECPublicKey(raw.getParams().getDomain().getCurve().decodePoint(raw.getEncoded()), raw.getParams());
                }
                if (spec instanceof X509EncodedKeySpec x509) {
                    SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(x509.getEncoded());
                    ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(info.getAlgorithm().getParameters());
                    ECParams params = CurveList.byName(ECNamedCurveTable.getName(oid));
                    return new ECPublicKey(params.getDomain().getCurve().decodePoint(info.getPublicKeyData().getBytes()), params);
                }
            } catch (RuntimeException e) {
                throw new InvalidKeySpecException(e);
            }
            throw new InvalidKeySpecException("Unsupported key spec");
        }

        protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException
        {
            throw new InvalidKeySpecException("Unsupported key spec");
        }

        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> spec) throws InvalidKeySpecException
        {
            throw new InvalidKeySpecException("Unsupported key spec");
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException
        {
            throw new InvalidKeyException("Unsupported key");
        }
    }

    public static class Dsa extends SignatureSpi
    {
        private MessageDigest digest;
        private ECPrivateKey privateKey;
        private ECPublicKey publicKey;

        public Dsa() throws Exception
        {
            digest = MessageDigest.getInstance("SHA-1");
        }

        protected void engineInitSign(PrivateKey key) throws InvalidKeyException
        {
            if (!(key instanceof ECPrivateKey)) {
                throw new InvalidKeyException("EC private key expected");
            }
            privateKey = (ECPrivateKey) key;
            digest.reset();
        }

        protected void engineInitVerify(PublicKey key) throws InvalidKeyException
        {
            if (!(key instanceof ECPublicKey)) {
                throw new InvalidKeyException("EC public key expected");
            }
            publicKey = (ECPublicKey) key;
            digest.reset();
        }

        protected void engineUpdate(byte b)
        {
            digest.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len)
        {
            digest.update(b, off, len);
        }

        protected byte[] engineSign() throws SignatureException
        {
            ECDomainParameters domain = privateKey.getParams().getDomain();
            BigInteger[] rs = ECDSA.sign(domain, privateKey.getD(), digest.digest(), appRandom == null ? new SecureRandom() : appRandom);
            try {
                return StandardDSAEncoding.INSTANCE.encode(domain.getN(), rs[0], rs[1]);
            } catch (java.io.IOException e) {
                throw new SignatureException(e);
            }
        }

        protected boolean engineVerify(byte[] signature)
        {
            ECDomainParameters domain = publicKey.getParams().getDomain();
            byte[] hash = digest.digest();
            try {
                BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(domain.getN(), signature);
                return ECDSA.verify(domain, publicKey.getQ(), hash, rs[0], rs[1]);
            } catch (Exception e) {
                return false;
            }
        }

        @Deprecated
        protected void engineSetParameter(String param, Object value)
        {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        protected Object engineGetParameter(String param)
        {
            throw new UnsupportedOperationException();
        }
    }

    public static class Random extends SecureRandomSpi
    {
        private final SecureRandom random = new SecureRandom();

        protected void engineSetSeed(byte[] seed)
        {
            random.setSeed(seed);
        }

        protected void engineNextBytes(byte[] bytes)
        {
            random.nextBytes(bytes);
        }

        protected byte[] engineGenerateSeed(int numBytes)
        {
            return random.generateSeed(numBytes);
        }
    }
}
