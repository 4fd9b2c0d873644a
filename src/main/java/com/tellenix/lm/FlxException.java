package com.tellenix.lm;

import com.tellenix.lm.resources.Resources;

import java.text.MessageFormat;

/**
 * A checked exception identified by a message key; its message is the key's text from
 * {@link Resources}, formatted with the arguments.
 */
public class FlxException extends Exception {
    public FlxException(String key, Object... args) {
        super(format(key, args));
        this.key = key;
        this.arguments = args;
    }

    public FlxException(Throwable cause, String key, Object... args) {
        super(format(key, args), cause);
        this.key = key;
        this.arguments = args;
    }

    public String getKey() { return key; }

    public Object[] getArguments() { return arguments; }

    private static String format(String key, Object[] args) {
        String text = Resources.getString(key);
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    private final String key;
    private final Object[] arguments;
}
