package com.tellenix.lm.swing;

import java.awt.Insets;

/**
 * A button labelled by a resource key, with a smaller font and margin.
 */
public class SmallButton extends Button
{
    public SmallButton(String key)
    {
        super(key);
        setMargin(new Insets(1, 6, 1, 6));
        setFont(getFont().deriveFont(getFont().getSize2D() - 1));
    }
}
