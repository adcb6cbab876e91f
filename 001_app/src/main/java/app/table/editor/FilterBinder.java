package app.table.editor;

import java.util.Map;

/**
 * This binding listener attaches an array value listener to the value property
 * of editors holding a given context.
 */
final class FilterBinder implements BindingListener {

	private ArrayValueListener listener;
	private final AppContext factory;
	private final Flags context;
	private final ListenerFactory source;

	public FilterBinder(AppContext factory, ListenerFactory source, Flags context) {
		this.factory = factory;
		this.context = context;
		this.source = source;
	}

	public void apply(ComponentHost context, Map targets) {
		listener = new ArrayValueListener(source, context, factory, targets);
	}

	/**
	 * Only editors whose context equals the bound one and that support listeners get the value
	 * listener; call bind first, or a null listener is added.
	 */
	public void attach(SettingEditor editor) {
		if (context.equals(editor.getFlags()) && editor instanceof ObservableSource) {
			((ObservableSource)editor).addPropertyChangeListener(ItemEditor.VALUE, listener);
		}
	}

	public void bind() {
		listener = null;
	}
}
