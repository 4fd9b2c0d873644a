package com.tellenix.lm.swing;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A drop-down list of choices, each an id shown by the string of a resource key. Adding the
 * first choice selects it; selecting a choice, by the user or by code, notifies the listeners.
 */
public class Chooser
{
    private final JComboBox<String> comboBox = new JComboBox<String>();
    private final Choices choices = new Choices();

    /**
     * @param choices the first choices
     * @param visibleRows how many rows the open list shows before it scrolls
     */
    public Chooser(Choices choices, int visibleRows)
    {
        this((String) null, visibleRows);
        for (int i = 0; i < choices.ids.size(); i++) {
            addChoice(choices.ids.get(i), choices.displayKeys.get(i));
        }
    }

    /**
     * @param tipKey resource key of the tool tip
     * @param visibleRows how many rows the open list shows before it scrolls; 0 for the default
     */
    public Chooser(String tipKey, int visibleRows)
    {
        if (tipKey != null) {
            comboBox.setToolTipText(UI.getString(tipKey));
        }
        if (visibleRows > 0) {
            comboBox.setMaximumRowCount(visibleRows);
        }
    }

    public JComponent getComponent()
    {
        return comboBox;
    }

    public void addActionListener(ActionListener listener)
    {
        comboBox.addActionListener(listener);
    }

    public void addChoice(String id, String displayKey)
    {
        choices.addChoice(id, displayKey);
        comboBox.addItem(UI.getString(displayKey));
    }

    /** @return the id of the selected choice, or null if none is */
    public String getSelected()
    {
        int index = comboBox.getSelectedIndex();
        return index < 0 || index >= choices.ids.size() ? null : choices.ids.get(index);
    }

    /** Selects the choice with the id; an unknown id leaves the selection as it is. */
    public void setSelected(String id)
    {
        int index = choices.ids.indexOf(id);
        if (index >= 0) {
            comboBox.setSelectedIndex(index);
        }
    }

    public void clear()
    {
        choices.ids.clear();
        choices.displayKeys.clear();
        comboBox.removeAllItems();
    }

    public void setEnabled(boolean enabled)
    {
        comboBox.setEnabled(enabled);
    }
}
