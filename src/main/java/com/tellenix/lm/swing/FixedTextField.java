package com.tellenix.lm.swing;

/**
 * A text field that keeps the width of its columns when its row is stretched or squeezed.
 */
public class FixedTextField extends TextField
{
    public FixedTextField(int columns)
    {
        super(columns);
        setMinimumSize(getPreferredSize());
    }
}
