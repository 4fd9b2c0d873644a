package com.tellenix.lm.swing;

import com.tellenix.lm.resources.Resources;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Look, colours and strings shared by the tools' windows. Strings come from the resource chain
 * (a key without an entry shows as itself).
 */
public final class UI
{
    public static final Color BACKGROUND = new Color(0xEE, 0xEE, 0xEE);
    public static final Color CONTROL_BACKGROUND = Color.WHITE;
    public static final Color ERROR_COLOR = new Color(0xFF, 0xC0, 0xC0);

    private UI() {}

    public static void initLookAndFeel()
    {
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            // The default look and feel stays.
        }
    }

    public static String getString(String key)
    {
        return Resources.getString(key);
    }
}
