package app.table.editor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is a named collection of flags options which can be edited in a panel.
 */
public class OptionSection extends Vector implements OptionNode, ObservableSource {

    /**
     * The key of the Flags option holding the context for the hosted editors.
     */
    public static final String CONTEXT_KEY = "OptionSection.context";

    /**
     * The key of the Flags option holding a long description for that instance.
     */
    public static final String LONG_DESCRIPTION_KEY = "OptionSection.longDescription";

	/**
	 * The key holding the tracker for the expanded state of the option section.
	 */
	public static final String EXPANDED_TRACKER_KEY = "OptionSection.expandedTracker";

	/**
	 * The key holding the description of the option section.
	 */
	public static final String DESCRIPTION_KEY = "OptionSection.description";
 
    String name;
	private final ChangeSupport changeSupport;

    /**
     * Construct an <code>OptionSection</code> object using the supplied name argument.
     *
     * @param    name        the name of the <code>OptionSection</code> object.
     */
    public OptionSection(String name) {
		this.name = name;
		changeSupport = new ChangeSupport(this);
	}

	/**
	* Get the value associated with the key.
	*
	* @param        key        the key of the attribute to be returned.
	*
	* @return        the attribute associated with the key.
	*/
	public Object getOption(String key) {
		return changeSupport.getOption(key);
	}

	/**
	* Remove the value associated with the key.
	*
	* @param        key        the key of the attribute to be removed.
	*/
	public void clearOption(String key) {
		changeSupport.clearOption(key);
	}

	/**
	* Set the description of the object.
	*
	* @param        description        the new description of this object.
	*/
	public void setDescription(String description) {
		changeSupport.setOption(DESCRIPTION_KEY, description);
	}

	/**
	* Set the value associated with the key.
	*
	* @param        key        the key to be set on this object.
	* @param        value    the value to be set as an attribute on this object.
	*/
	public void setOption(String key, Object value) {
		changeSupport.setOption(key, value);
	}

    /**
     * Get the name of the <code>OptionSection</code> object.
     *
     * @return    the name of the <code>OptionSection</code> object.
     */
    public String getName() {
        return name;
    }

    /**
     * Create a panel with components suitable to edit a list of <code>Flags</code> objects.
	 *
	 * @return	a panel with components suitable to edit this option section.
     */
    public JComponent createComponent(int mode) {
		return createComponent(mode, null, null);
	}

    /**
     * Create a panel with components suitable to edit a list of <code>Flags</code> objects.
	 *
	 * @param localizer: the translator for labels and tooltips.
	 * @param name: the optional parent section name.
	 * @return	a panel with components suitable to edit this option section.
     */
    public JComponent createComponent(int mode, Translator localizer, String name) {

		int flags = Flags.debugLevel;
		// An empty or null own name counts as no name; a non-empty parent name is prefixed, giving
		// for example "parent.child".
		String sectionName = (getName() == null || getName().length() <= 0) ? null : getName();
		if (name != null && name.length() > 0) {
			if (sectionName != null) {
				sectionName = name + "." + sectionName;
				if (flags != 0) {
					sectionName = name;
				}
			}
			else {
				sectionName = name;
			}
		}
        JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
        panel.setLayout(new GridBagLayout());

		GridBagConstraints c1 = new GridBagConstraints();
		GridBagConstraints c2 = new GridBagConstraints();
		GridBagConstraints c3 = new GridBagConstraints();

		c1.gridy = 0;
		c1.anchor = GridBagConstraints.NORTHWEST;
		c1.fill = GridBagConstraints.BOTH;
		c1.gridwidth = 1;
		c1.gridheight = 1;
		c1.weightx = 0.0;
		c1.weighty = 0.0;
		c1.gridx = 0;
		c1.insets = new Insets(1, 6, 4, 4);

		c2.gridy = 0;
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridwidth = 1;
		c2.gridheight = 1;
		c2.weightx = 1.0;
		c2.weighty = 0.0;
		c2.gridx = 1;
		c2.insets = new Insets(1, 3, 4, 6);

		c3.anchor = GridBagConstraints.NORTHWEST;
		c3.fill = GridBagConstraints.BOTH;
		c3.gridwidth = 2;
		c3.gridheight = 1;
		c3.weightx = 1.0;
		c3.weighty = 0.0;
		c3.gridx = 0;
		c3.gridy = 0;
		c3.insets = new Insets(1, 6, 4, 6);

        // Rows are laid out top to bottom: editable items get a label in column 0 and a control in
        // column 1, others span both columns.
        for (int n = 0; n < size(); n++) {
			Flags item = getItem(n);

			// Spanning options take extra vertical space for their row only; the weights and fills
			// are reset after the row is added.
			if (item instanceof SpanningOption) {
				c3.weighty = 10;
				c2.fill = GridBagConstraints.BOTH;
				c3.fill = GridBagConstraints.BOTH;
				c2.weighty = 10;
			}
			String toolTip = item.getTipText();
			if (toolTip == null && localizer != null) {
				String key = item.getDescription();
				toolTip = localizer.translate(sectionName + "." + key + ".TOOLTIP");
				// A returned string ending in "TOOLTIP" is taken as the key echoed back for a
				// missing entry and discarded.
				if (toolTip != null && toolTip.endsWith("TOOLTIP")) {
					toolTip = null;
				}
			}
			HelpPopupListener helpListener = new HelpPopupListener();
			JComponent comp;
			if (!(item.isEditable())) {
		        comp = item.createComponentWith(localizer, sectionName);
				panel.add(comp, c3);
			}
			else {
				Action helpAction = null;
				String label = item.getDescription();
				if (localizer != null) {
					if (getName() != null && getName().length() > 0) {
						// Labels are looked up as parent.section.description, or
						// parent.description when the section has no name.
						label = localizer.translate(sectionName + "." + label);
						if (flags != 0) {
							label = localizer.translate(name + "." + label);
						}
					}
					else {
						label = localizer.translate(sectionName + "." + label);
					}
					helpAction = localizer.getAction(sectionName + "." + (item.getDescription() + ".ONLINE_HELP.URL"));
				}
				JLabel itemLabel = new JLabel(label, JLabel.LEFT);
				itemLabel.setVerticalAlignment(JLabel.TOP);
				itemLabel.setText(label);
				panel.add(itemLabel, c1);
				if (helpAction != null) {
					itemLabel.addMouseListener(helpListener);
					itemLabel.putClientProperty("HELP_ACTION_KEY", helpAction);
				}
		        comp = item.createComponentWith(localizer, sectionName);
				panel.add(comp, c2);
				itemLabel.setLabelFor(comp);
				if (toolTip != null && toolTip.trim().length() > 0) {
					itemLabel.setToolTipText(toolTip);
					if (flags != 0) {
				        comp = item.createComponentWith(localizer, sectionName);
						panel.add(item.createComponentWith(localizer, sectionName), c3);
					}
				}
			}
			if (toolTip != null && toolTip.trim().length() > 0) {
				// A tooltip the component already set is kept; the section tooltip only fills an
				// empty one.
				if (comp.getToolTipText() == null) {
					comp.setToolTipText(toolTip);
				}
			}
			c1.gridy++;
			c2.gridy++;
			c3.gridy++;
			if (item instanceof SpanningOption) {
				c3.weighty = 0;
				c2.weighty = 0;
				c2.fill = GridBagConstraints.HORIZONTAL;
				c3.fill = GridBagConstraints.HORIZONTAL;
			}
			if (flags != 0) {
				break;
			}
		}
		GridBagConstraints c4 = new GridBagConstraints();
        c4.weightx = 1.0;
        c4.weighty = 1.0;
        c4.gridwidth = 2;
        c4.gridheight = 1;
        c4.fill = GridBagConstraints.BOTH;
        c4.gridx = 0;
        // The filler sits in the row after the last item with full weight, pushing the rows to the
        // top of the panel.
        c4.gridy = c1.gridy;
		JPanel filler = new JPanel();
		filler.setMinimumSize(new Dimension(0,0));
		panel.add(filler, c4);
        return panel;
    }

    /**
     * Get the number of <code>Flags</code> objects held by this object.
     *
     * @return the number of <code>Flags</code> objects held by this object.
     */
    public int getItemCount() {
        return size();
    }

    /**
     * Get the option at the specified index.
     *
     * @param    index    a value between 0 and the size of this section.
     *
     * @return    the option at the specified index, as a <code>Flags</code> object.
     */
    public Flags getItem(int index) {
        return (Flags)elementAt(index);
    }

   	//
   	// ObservableSource
   	//

	/**
	* Listen for property value changes.
	*/
    public void addPropertyChangeListener(PropertyChangeListener l) {
    	changeSupport.addPropertyChangeListener(l);
    }

    /**
	 * Stop listening for property value changes.
	 */
    public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
    }

    /**
	 * Listen for property value changes.
	 */
    public void addPropertyChangeListener(String propName, PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(propName, l);
    }

    /**
	 * Stop listening for property value changes.
	 */
    public void removePropertyChangeListener(String propName, PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(propName, l);
    }
}
