package app.table.editor;

import java.beans.PropertyChangeEvent;

import javax.swing.ListCellRenderer;

/**
 * Internal property listener changing the cell renderer of an associated
 * {@link ArrayItem} when the {@link ChoiceParameter#RENDERER_KEY} property
 * of its context changes.
 */
final class RendererChangeListener extends PropertyBinding {

	public RendererChangeListener( ArrayItem source ){
		super( ChoiceParameter.RENDERER_KEY, source );
	}

	/**
	 * Propagate property modifications onto the observed editor.
	 */
	void handleChange( ArrayItem selected, PropertyChangeEvent evt ){

		// Resolve automatic configuration message.
		if( selected.isAutoAdopt() ){

			// Adjust combo cell renderer.
			ItemCellRenderer renderer = (ItemCellRenderer) selected.getRenderer();
			// Changes apply only in auto-adopt mode. Values that are not renderers, including
			// null, leave the current renderer in place. The cast requires the combo to still use
			// an ItemCellRenderer.
			Object nv = evt.getNewValue();
			if( nv instanceof ListCellRenderer ){
				renderer.setCellRenderer( (ListCellRenderer) nv );
			}
		}

	}	// END handleChange()

}	// END class RendererChangeListener
