package com.tellenix.lm.binary;

/**
 * Steps through command-line arguments: options, and the values that follow them.
 * Option names match without regard to case. An option written -name=value is read as the
 * option -name followed by the value.
 */
public class ArgumentHelper
{
    private static final java.util.regex.Pattern OPTION_WITH_VALUE = java.util.regex.Pattern.compile("(-+[^\\s=]+)=(.+)");

    private final String[] args;
    private int index = -1;

    public ArgumentHelper(String[] args)
    {
        java.util.List<String> split = new java.util.ArrayList<String>();
        for (String arg : args) {
            java.util.regex.Matcher option = OPTION_WITH_VALUE.matcher(arg);
            if (option.matches()) {
                split.add(option.group(1));
                split.add(option.group(2));
            } else {
                split.add(arg);
            }
        }
        this.args = split.toArray(new String[0]);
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

    /** @return true if an argument follows the current one */
    public boolean haveNext()
    {
        return haveNext(1);
    }

    /** @return true if the next argument matches the regular expression as a whole */
    public boolean haveNextMatching(String regex)
    {
        return haveNext() && args[index + 1].matches(regex);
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
