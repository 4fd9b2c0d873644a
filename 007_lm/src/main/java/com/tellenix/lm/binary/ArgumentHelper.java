package com.tellenix.lm.binary;

/**
 * Steps through command-line arguments: options, and the values that follow them.
 * Option names match without regard to case.
 */
public class ArgumentHelper
{
    private final String[] args;
    private int index = -1;

    public ArgumentHelper(String[] args)
    {
        this.args = args;
    }

    /**
     * Moves to the next argument.
     * @return the argument, or null at the end
     */
    public String getNextOption()
    {
        return ++index < args.length ? args[index] : null;
    }

    /** @return the current argument */
    public String getOption()
    {
        return index < args.length ? args[index] : null;
    }

    public boolean isOption(String name)
    {
        return name.equalsIgnoreCase(getOption());
    }

    /** @return true if the current argument is the option and a value follows it */
    public boolean isOptionWithValue(String name)
    {
        return isOption(name) && haveNext(1);
    }

    /** @return true if at least count arguments follow the current one */
    public boolean haveNext(int count)
    {
        return index + count < args.length;
    }

    /**
     * Moves to the next argument, a value.
     * @return the value, or null at the end
     */
    public String getNext()
    {
        return getNextOption();
    }
}
