package com.tellenix.lm.swing;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a Chooser: ids, each shown by the string of a resource key.
 */
public class Choices
{
    final List<String> ids = new ArrayList<String>();
    final List<String> displayKeys = new ArrayList<String>();

    public void addChoice(String id, String displayKey)
    {
        ids.add(id);
        displayKeys.add(displayKey);
    }
}
