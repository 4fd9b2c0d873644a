package com.tellenix.lm.swing;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * A panel painted in one colour.
 */
public class SolidPanel extends Panel
{
    public SolidPanel(Color background)
    {
        setOpaque(true);
        setBackground(background);
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }
}
