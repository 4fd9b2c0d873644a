/*
 * Produces and checks a six-byte keyed check value over a byte stream, using one eight-byte key as
 * both public and private key. Bytes passed to update collect in a growable buffer, and initSign
 * or initVerify empties it. getSignature folds the buffer in eight-byte blocks, mixing the key
 * into the first block, and returns six bytes of the result. isSignatureValid recomputes that
 * value from the same buffer and compares it.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Signer implementation whose "signature" is a 6-byte license key derived from the data and an 8-byte key.
 */
public class LicenseKeySigner implements Signer
{
    public SharedConstants.CryptoType getType()
    {
        return SharedConstants.CryptoType.LICENSE_KEY;
    }

    public String getDisplayName()
    {
        return "lk.label";
    }

    public void generateKeys() throws SignerException
    {
        //...prepare the "public key"
        SecureRandom r = null;
        try
        {
            r = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException x)
        {
            throw new SignerException(x, "flxErr.signer.createRandomGenerator");
        }

        // Each int is split big-endian into four bytes, e.g. key1 = 0x12345678 gives 12 34 56 78.
        // The byte cast keeps only the low eight bits, so >>> and >> give the same byte here.
        int key1 = r.nextInt();
        int key2 = r.nextInt();
        keyBytes = new byte[8];
        keyBytes[0] = (byte)(key1 >>> 24);
        keyBytes[1] = (byte)(key1 >> 16);
        keyBytes[2] = (byte)(key1 >> 8);
        keyBytes[3] = (byte)key1;
        keyBytes[4] = (byte)(key2 >>> 24);
        keyBytes[5] = (byte)(key2 >> 16);
        keyBytes[6] = (byte)(key2 >> 8);
        keyBytes[7] = (byte)key2;
    }

    /**
     * One key serves both roles, so this returns the stored array itself. It is null until
     * generateKeys or a key setter has run.
     */
    public byte[] getPrivateKey()
    {
        return getPublicKey();
    }

    public byte[] getPublicKey()
    {
        return keyBytes;
    }

    public void setPrivateKey(byte[] theKey) throws SignerException
    {
        setPublicKey(theKey);
    }

    public void setPublicKey(byte[] theKey) throws SignerException
    {
        // Only an exact eight-byte key is accepted, and it is copied so later changes to the
        // caller's array leave the key alone.
        if ((theKey == null) || (theKey.length != 8))
        {
            throw new SignerException("flxErr.signer.badPublicKey");
        }

        keyBytes = new byte[8];
        System.arraycopy(theKey, 0, keyBytes, 0, 8);
    }

    public int getStrength()
    {
        return standardStrengthId;
    }

    public void setStrength(int strengthId) throws SignerException
    {
        if (strengthId != standardStrengthId)
        {
            throw new SignerException("flxErr.signer.badStrength", strengthId);
        }
    }

    public String[] getStrengthDisplays()
    {
        return new String[] { "lk.strength.standard.label" };
    }

    public int[] getStrengthValues()
    {
        return new int[] { standardStrengthId };
    }

    public void initSign() throws SignerException
    {
        initVerify();
    }

    /**
     * A key must be set whenever there is data, since the first block is mixed with keyBytes. The
     * buffer is left as it is, so a second call with no update between returns the same value.
     */
    public byte[] getSignature()
    {
        //...pad the data to 8 byte quantities
        int blocks = (dataLength / 8) + ((0 != (dataLength % 8)) ? 1 : 0);
        // Rounds up to whole blocks so the loop can read i+7. For example, dataLength 13 gives 2
        // blocks and 16 bytes, with bytes 13 to 15 zero.
        byte[] paddedData = new byte[blocks << 3];
        System.arraycopy(dataBuffer, 0, paddedData, 0, dataLength);
        for (int i = dataLength; i < paddedData.length; i++)
        {
            paddedData[i] = 0x00;
        }

        //...hash the data
        byte[] hash = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            hash[i] = 0x00;
        }
        // With no data this loop never runs and the result is six zero bytes.
        for (int i = 0; i < dataLength; i += 8)
        {
            hash[0] ^= paddedData[i];
            hash[1] ^= paddedData[i + 1];
            hash[2] ^= paddedData[i + 2];
            hash[3] ^= paddedData[i + 3];
            hash[4] ^= paddedData[i + 4];
            hash[5] ^= paddedData[i + 5];
            hash[6] ^= paddedData[i + 6];
            hash[7] ^= paddedData[i + 7];
            if (0 == i)
            {
                // Hash bytes 0-3 take key bytes 3 to 0, and bytes 4-7 take key bytes 7 to 4.
                this.mixBlock(hash, 0);
                this.mixBlock(hash, 4);
            }
            // The old values are saved because each new byte sums two of them.
            byte hashTemp0 = hash[0];
            byte hashTemp1 = hash[1];
            byte hashTemp2 = hash[2];
            byte hashTemp3 = hash[3];
            byte hashTemp4 = hash[4];
            byte hashTemp5 = hash[5];
            byte hashTemp6 = hash[6];
            byte hashTemp7 = hash[7];
            hash[0] = (byte)(hashTemp7 + hashTemp4);
            hash[1] = (byte)(hashTemp5 + hashTemp3);
            hash[2] = (byte)~(hashTemp4 + hashTemp2);
            hash[3] = (byte)(hashTemp0 + hashTemp5);
            hash[4] = (byte)(hashTemp6 + hashTemp3);
            hash[5] = (byte)~(hashTemp1 + hashTemp6);
            hash[6] = (byte)(hashTemp0 + hashTemp7);
            hash[7] = (byte)(hashTemp1 + hashTemp2);
        }
        // Bytes 7 and 6 are bit-reversed and added into bytes 0 and 1, so they count only through
        // those two bytes of the six returned.
        hash[7] = (byte)reverseBits(hash[7]);
        hash[6] = (byte)reverseBits(hash[6]);
        hash[0] = (byte)(hash[7] + hash[0]);
        hash[1] = (byte)(hash[6] + hash[1]);
        hash[7] = 0;
        hash[6] = 0;

        //...now convert the hash into 48 bits -- 6 octets
        byte[] bits = new byte[6];
        for (int i = 0; i < 6; i++)
        {
            bits[i] = hash[i];
        }

        return bits;
    }

    /**
     * Both initSign and initVerify come here; resetting the length discards earlier data without
     * clearing the buffer.
     */
    public void initVerify() throws SignerException
    {
        dataLength = 0;
    }

    public boolean isSignatureValid(byte[] signature)
    {
        //...check the length of the signature
        if (6 != signature.length)
        {
            return false;
        }

        //...generate a signature from the data we were signing, and compare it to the given signature
        byte[] mySignature = getSignature();
        for (int i = 0; i < 6; i++)
        {
            if (mySignature[i] != signature[i])
            {
                return false;
            }
        }

        return true;
    }

    public void update(int b) throws IOException
    {
        // A full buffer doubles (16, 32, 64 ...) and keeps the bytes written so far.
        if (dataLength >= dataBuffer.length)
        {
            byte[] newBuffer = new byte[dataBuffer.length << 1];
            System.arraycopy(dataBuffer, 0, newBuffer, 0, dataLength);
            dataBuffer = newBuffer;
        }
        dataBuffer[dataLength++] = (byte)b;
    }

    private void mixBlock(byte[] data, int offset)
    {
        data[offset + 0] ^= keyBytes[offset + 3];
        data[offset + 1] ^= keyBytes[offset + 2];
        data[offset + 2] ^= keyBytes[offset + 1];
        data[offset + 3] ^= keyBytes[offset + 0];
    }

    /**
     * Mirrors the low eight bits, e.g. 0x06 (00000110) becomes 0x60 (01100000). Higher bits from
     * sign extension are ignored.
     */
    private static int reverseBits(int b)
    {
        int result = 0;
        for (int i = 0, bit = 7; i < 8; i++, bit--)
        {
            result |= (0 != (b & (1 << i))) ? (1 << bit) : 0;
        }
        return result;
    }

    private byte[] dataBuffer = new byte[16];

    private int dataLength = 0;

    private byte[] keyBytes;

    private static final int standardStrengthId = SharedConstants.CryptoStrengthLk.STANDARD.getId();
}
