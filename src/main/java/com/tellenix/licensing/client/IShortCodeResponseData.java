package com.tellenix.licensing.client;

/**
 * What a processed short code response held.
 */
public interface IShortCodeResponseData {
}
