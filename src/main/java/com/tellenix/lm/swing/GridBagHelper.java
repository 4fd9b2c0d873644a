package com.tellenix.lm.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Adds components to a container with a GridBagLayout, left to right in rows. The stretch
 * settings apply to the components added after them; a width set by setWidth or setRemainder
 * applies to the next component only.
 */
public class GridBagHelper
{
    private final Container container;
    private final GridBagConstraints constraints = new GridBagConstraints();

    public GridBagHelper(Container container)
    {
        this.container = container;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 4, 2, 4);
        stretchNone();
    }

    public void add(Component component)
    {
        container.add(component, constraints);
        constraints.gridx += constraints.gridwidth == GridBagConstraints.REMAINDER ? 1 : constraints.gridwidth;
        constraints.gridwidth = 1;
    }

    /** Adds the component with its label above it, in one cell. */
    public void addTopLabeledComponent(String labelKey, JComponent component)
    {
        JPanel labeled = new JPanel(new BorderLayout());
        labeled.setOpaque(false);
        labeled.add(new JLabel(UI.getString(labelKey)), BorderLayout.NORTH);
        labeled.add(component, BorderLayout.CENTER);
        add(labeled);
    }

    /** Adds the component with the key's string as its tool tip. */
    public void addTippedComponent(String tipKey, JComponent component)
    {
        component.setToolTipText(UI.getString(tipKey));
        add(component);
    }

    public void nextRow()
    {
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
    }

    public void setWidth(int width)
    {
        constraints.gridwidth = width;
    }

    public void setRemainder()
    {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
    }

    public void stretchHorizontal()
    {
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
    }

    public void stretchHorizontalNoFill()
    {
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
    }

    public void stretchVertical()
    {
        constraints.weightx = 0;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
    }

    public void stretchNone()
    {
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
    }
}
