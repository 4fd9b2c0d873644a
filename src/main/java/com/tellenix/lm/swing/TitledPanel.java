package com.tellenix.lm.swing;

import javax.swing.BorderFactory;

/**
 * A panel framed by a border with a title, given as a resource key.
 */
public class TitledPanel extends Panel
{
    public TitledPanel(String titleKey)
    {
        setBorder(BorderFactory.createTitledBorder(UI.getString(titleKey)));
    }
}
