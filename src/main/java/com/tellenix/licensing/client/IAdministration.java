package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;

/**
 * Deletes stored license data.
 */
public interface IAdministration {

    enum AdminDeleteSourceOption {
        DELETE_TRUSTED_STORAGE,
        DELETE_TRIAL_STORAGE,
        DELETE_PRIVATE_DATA_STORAGE,
        DELETE_SHORT_CODE_STORAGE
    }

    void delete(AdminDeleteSourceOption option) throws FlxException;
}
