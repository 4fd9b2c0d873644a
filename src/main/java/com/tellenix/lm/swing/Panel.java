package com.tellenix.lm.swing;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A panel laid out with a GridBagLayout, filled through its GridBagHelper.
 */
public class Panel extends JPanel
{
    private final GridBagHelper gridBagHelper;

    public Panel()
    {
        super(new GridBagLayout());
        setOpaque(false);
        gridBagHelper = new GridBagHelper(this);
    }

    public GridBagHelper getGridBagHelper()
    {
        return gridBagHelper;
    }
}
