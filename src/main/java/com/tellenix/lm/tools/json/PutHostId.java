package com.tellenix.lm.tools.json;

/**
 * The body that selects the host id in use: a type and a value.
 */
public class PutHostId extends JsonHostId {

    public PutHostId(String type, String value) {
        super(type, value);
    }
}
