package com.tellenix.lm.tools;

/**
 * The admin client's cursor over its arguments: the core's ArgumentHelper.
 */
public class ArgumentHelper extends com.tellenix.lm.binary.ArgumentHelper {

    public ArgumentHelper(String[] args) {
        super(args);
    }
}
