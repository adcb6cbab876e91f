/*
 * Builds the editor for a set of option sections, first stamping each section with the set's name
 * under CONTEXT_KEY. A single section with an empty name is shown directly with a 5-pixel border.
 * Otherwise there is one tab per section, titled through ColorUtil.tabTitle. Each section editor
 * comes from the PropertyKeys handler and is registered with addChild, so the recursive enable and
 * focus calls reach it. The built component carries this editor as a client property.
 */
package app.table.editor;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * An editor for several panels with different options.
 *
 */
class TabbedEditor extends ItemGroup {

	/**
	 * Holds the built component returned by getComponent.
	 */
	private JComponent setSelectedState;

	TabbedEditor(final AppContext options, final PropertyKeys handler) {
		super(options.size());
		final int debug = Flags.debugLevel;
		String name = options.getName();
		int count = options.size();
		int i = 0;
		while (i < count) {
			OptionSection current = options.getSection(i);
			// Stamped before buildComponent runs, so every section editor is created with its
			// context name in place.
			current.setOption(OptionSection.CONTEXT_KEY, name);
			++i;
			if (debug != 0) return;
		}
		setSelectedState = buildComponent( options, handler);
		setSelectedState.putClientProperty("DefaultEditor.editor", this);
	}
	@Override
	public JComponent getComponent() {
		return setSelectedState;
	}

	@Override
	void setEnabledRecursively(final boolean isEnabled) {
		setEnabledRecursively(isEnabled, this);
	}

	@Override
	void setFocus(final boolean b) {
		setEditableRecursively( b, this);
	}

	private JComponent buildComponent( final AppContext options, final PropertyKeys handler) {
		final int debug = Flags.debugLevel;
		final int count = options.size();
		JComponent result;
		if (count == 1 && options.getSection(0).getName().length() == 0) {
			final ComponentHost editor = handler.createSpecEditor( options.getSection(0));
			addChild(editor);
			JComponent comp = editor.getComponent();
			Dimension sz = comp.getPreferredSize();
			// Editors narrower than the set's minimumWidth are widened to it; wider ones keep
			// their size.
			if (sz.width < options.minimumWidth) {
				sz.width = options.minimumWidth;
				comp.setPreferredSize(sz);
			}
			comp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			result = comp;
		} else {
			final Translator context = handler.getContext();
			final JTabbedPane sets = new JTabbedPane();
			sets.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			int i = 0;
			while (i < count) {
				final OptionSection section = options.getSection(i);
				final ComponentHost editor2 = handler.createSpecEditor( section);
				addChild(editor2);
				final JComponent comp2 = editor2.getComponent();
				Dimension sz2 = comp2.getPreferredSize();
				if (sz2.width < options.minimumWidth) { 
					sz2.width = options.minimumWidth;
					comp2.setPreferredSize(sz2);
				}
				sets.add( ColorUtil.tabTitle( section, context), comp2);
				i++;
				if (debug != 0) {
					break;
				}
			}
			
			result = sets;
		}

		return result;
	}

}
