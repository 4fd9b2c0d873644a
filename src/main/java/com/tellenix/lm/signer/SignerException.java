package com.tellenix.lm.signer;

import com.tellenix.lm.FlxException;

/**
 * A failure to make, load or use a signer or its keys.
 */
public class SignerException extends FlxException
{
    public SignerException(String key, Object... args)
    {
        super(key, args);
    }

    public SignerException(Throwable cause, String key, Object... args)
    {
        super(cause, key, args);
    }
}
