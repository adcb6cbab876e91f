package app.table.editor;

import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * A graphical component that supports editing an item using a {@link JTextComponent}.
 * <p>
 * This text component is embedded within a panel returned by
 * {@link #getComponent}.
 */
abstract class AbstractItemEditor extends TextItemEditor {

    /**
     * Action command key.
     */
    static final String ACTION_COMMAND_KEY = "JTextFieldJButtonEditor.actionCommand";

    //
    // Implementation.
    //

    /**
     * Display panel used to show the item editor view.
     */
    EditorPanel view;

	/**
	 * Creates an editor for the given text component.
	 */
	AbstractItemEditor( Flags context, Map options, JTextComponent tc ){
		super( context, options, tc );
	}

	/**
	 * Performs view configuration for this editor.
	 */
	@Override
	void applyOptions(Flags context, Map options) {

		// The panel wraps the text component. getComponent and setEnabled both use view, so
		// applyOptions must run before either is called.
		view = new EditorPanel(textComponent);
        // Enter in the text component is routed to this editor through the listener.
        textComponent.addKeyListener( new EnterKeyListener( this ));

	}	// END applyOptions()

	/**
	 * Returns the display panel that contains the text component of this
	 * item editor.
	 */
	public JComponent getComponent(){
		return view;
	}

	/**
	 * Commit text value from the current component text.
	 *
	 * @see #updateText(String, boolean)
	 */
	@Override
	protected void commitText() {
		// Commits the raw field text. A subclass's updateText decides whether the text is parsed
		// or reformatted first.
		updateText( textComponent.getText(), true );
	}

    public void setEnabled(boolean enable) {
        // The state is read from the text component but written through the panel. The event fires
        // only on a real change, so repeating the current state stays silent.
        boolean wasEnabled = textComponent.isEnabled();
        if( wasEnabled != enable ){
            view.setEnabled( enable );
            fireEnabledChanged( wasEnabled, enable );
        }
	}

	/**
	 * Get the background color that's appropriate for the specified enabled state.
	 * <p>
	 * This implementation of the <code>backgroundFor</code> method checks the
	 * component style for the <code>TextField.background</code> and the
	 * <code>TextField.inactiveBackground</code> setting.
	 *
	 * @return Color The proper background color for either enabled or disabled state based on the supplied enabled setting.
	 */
	Color getBackgroundColor( boolean isEnabled ){

		// Disabled editors take the inactive style color instead of the normal text field
		// background.
		return isEnabled ?
			ColorDefaults.getStyleColor( "TextField.background" ) :
			ColorDefaults.getStyleColor( "TextField.inactiveBackground" );

	}

}	// END class AbstractItemEditor
