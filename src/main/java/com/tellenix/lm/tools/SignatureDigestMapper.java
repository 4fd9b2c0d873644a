package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.CryptoType;

/**
 * Maps between an identity's signature strength and the window's two choices: the strength
 * (RSA 0-4 for 512 to 4096 bits, ECDSA 0-2 for 113, 163 and 239 bits) and the SHA family
 * (0 SHA-1, 1 SHA-256, 2 SHA-512, which RSA 512 lacks). RSA strengths follow CryptoStrengthRsa:
 * SHA-1 ids are 0x00 + strength, SHA-256 ids 0x10 + strength, SHA-512 ids 0x20 + strength - 1.
 * The other signature types have one SHA choice, 0.
 */
public final class SignatureDigestMapper
{
    private SignatureDigestMapper() {}

    public static int getIdentityStrength(int strengthChoice, int shaChoice, CryptoType type)
    {
        if (type != CryptoType.RSA) {
            return strengthChoice;
        }
        switch (shaChoice) {
        case 1:
            return 0x10 + strengthChoice;
        case 2:
            return 0x20 + strengthChoice - 1;
        default:
            return strengthChoice;
        }
    }

    public static int getSignatureStrengthChoice(int identityStrength, CryptoType type)
    {
        if (type != CryptoType.RSA) {
            return identityStrength;
        }
        return identityStrength >= 0x20 ? (identityStrength & 0xF) + 1 : identityStrength & 0xF;
    }

    public static int getShaFamilyChoice(int identityStrength, CryptoType type)
    {
        return type == CryptoType.RSA ? identityStrength >> 4 : 0;
    }
}
