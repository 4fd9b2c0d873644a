package com.tellenix.lm.swing;

import javax.swing.JButton;

/**
 * A button labelled by a resource key.
 */
public class Button extends JButton
{
    public Button(String key)
    {
        super(UI.getString(key));
    }
}
