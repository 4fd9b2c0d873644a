package com.tellenix.lm.swing;

import javax.swing.JTextField;

/**
 * A text field of the tools' windows.
 */
public class TextField extends JTextField
{
    public TextField(int columns)
    {
        super(columns);
        setBackground(UI.CONTROL_BACKGROUND);
    }
}
