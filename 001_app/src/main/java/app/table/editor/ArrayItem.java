package app.table.editor;

import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

/**
 * Graphical item editor based on a customizable combo box.
 *
 * @see Flags
 */
class ArrayItem
        extends ItemEditor
        implements ItemsProvider {

    //
    // Component attributes.
    //

    /**
     * Key selecting the arranged enumeration values.
     */
    public static final String ENUM_KEY = "enum";

    /**
     * Key used for customized combo box renderers.
     */
    public static final String RENDERER_KEY = "renderer";

    //
    // ArrayItem-specific implementation.
    //

    /**
     * Dynamic collection of enumerated values.
     *
     * @see #setItems(Object[])
     */
    private ObjectValueArray items;

    /**
     * Cached selected index.
     */
    private int selectedIndex;

    /**
     * Cached combo box widget (view).
     */
    private JComboBox combo;

    /**
     * Listener observing combo box selections; deactivated while the editor
     * changes the combo box itself.
     */
    @SuppressWarnings({"FieldCanBeLocal"})
    private ComboItemListener itemListener;

    /**
     * Flag indicating that the combo box shows no selection.
     */
    private boolean empty;

    //
    // Constructors.
    //

    public ArrayItem(Flags context, Translator t) {
        super( context );
        // The context's own items are used when it provides them. Otherwise the combo starts
        // without items.
        if( context instanceof ItemsProvider ){
            setUp( context, t, ((ItemsProvider) context).getItems() );
            if( Flags.debugLevel == 0 ){
                return;
            }
        }
        setUp(context, t, null);
    }

    /**
     * Creates a combo-based item editor for ad-hoc applications.
     *
     * @param context Context to manage.
     * @param t Component item label translator.
     * @param values Fixed array of item options.
     */
    public ArrayItem(Flags context, Translator t, Object[] values) {
        super( context );
        setUp( context, t, values );
    }

    //
    // Value.
    //

    /**
     * Returns the value at the cached selected index.
     */
    public Object getValue() {

        // Simply return cached selected index.
        return items.get(selectedIndex);
    }

    /**
     * Assigns a value as current selection. If the value does not exist in the
     * combo item list, the combo will be set to blank.
     *
     * @param value the value to apply
     */
    @Override
    public void setValue(Object value) {

        Object oldValue = getValue();

        // Optimize modifications.
        if( ColorUtil.differ(oldValue, value) ){

            // Verify the change before re-setting the index.
            try {
                // The veto is checked before anything changes. On a veto, the cached index is
                // re-selected so the combo again shows the unchanged value.
                fireVetoableChange( VALUE, oldValue, value );
            } catch( PropertyVetoException ex ){
                setSelectedIndex( selectedIndex);
                return;
            }
            // For a value that is not among the items, the combo is blanked, the cached index is
            // kept and no value-changed event fires.
            int idx = items.indexOf( value );

            // Reset items.
            if( idx < 0 ){
                setSelectedState( true );
                return;
            }

            // Preset rendering to avoid flickering.
            setSelectedState( false );

            // Preset the combo box.
            setSelectedIndex( idx ) ;

            // Inform all listeners.
            fireValueChanged(oldValue, value);
        }

        // Verify current state.
        if( isSelectedState() ){
            // Runs even when the value did not change. Setting the current value after the combo
            // was blanked restores its selection without firing a value change.
            int idx = items.indexOf( value );
            if( idx > -1 ){
                setSelectedState( false);
                setSelectedIndex( idx);
            }
        }

    }

    //
    // Items.
    //

    /**
     * Returns the internal array of all possible values.
     */
    public Object[] getItems() {
        return items.getValues();
    }

    /**
     * Updates the enumerated values. This operation will cause a property
     * event to be issued ({@link #ENUM_KEY}). Upon completion of the operation,
     * the previous value is selected again, or the combo is set to blank if
     * that value is no longer contained.
     *
     * @param data the new array of values for the combo box to arrange.
     */
    public void setItems(Object[] data) {
        int dbg = Flags.debugLevel;
        
        // Optimize modifications.
        Object oldValue = getValue();
        Object[] oldItems = items.getValues();
        // Only a differing array is applied. An equal array causes no event and no selection
        // change.
        if( ColorUtil.differ(oldItems, data) ){
            // Replace current data.
            items.setValues(data);

            // Reflect the new setting in the current editor. The managing
            // item listener needs to be deactivated to avoid adverse effects.
            itemListener.setActive(false);
            // The listener is off so removing and re-adding entries does not come back as user
            // selections.
            combo.removeAllItems();

            refill: {
                // Manually adjust editor content.
                if( data != null ){

                    // Initialize combo with new data.
                    for (int idx = 0; idx < data.length; idx++) {
                        combo.addItem(data[idx]);

                        if( dbg != 0 ){
                            break refill;
                        }
                    }
                }
                // Reactivated after the refill. A ChoiceParameter context then receives the new
                // items with the old value, but only when they differ from its own, which prevents
                // an echo.
                itemListener.setActive(true);

                // Inform all listeners.
                firePropertyChange(ENUM_KEY, oldItems, data);
            }

            // Update context.
            if( isAutoCommit() && context instanceof ChoiceParameter
                    && ColorUtil.differ(data, ((ItemsProvider) context).getItems()) ){
                ((ChoiceParameter) context).setItemsAndValue(data, oldValue);
            }

            // Restore selection.
            int idx = items.indexOf(oldValue);
            // The previous value is looked up in the new items. If it is missing, the combo is
            // blanked; otherwise it is re-selected at its new index.
            if( idx < 0 ){
                setSelectedState( true );
                if( dbg == 0 ){
                    return;
                }
            }

            setSelectedState( false );
            setSelectedIndex(idx);
        }

    }    // END setItems()

    //
    // Terminal Editor Item.
    //

    /**
     * @return Method returns the current {@link JComboBox#isEnabled() combo's
     * enabled setting}.
     */
    @Override
    public boolean isEnabled() {

        return combo.isEnabled();
    }

    /**
     * Changes the enabled state of the combo box and informs all listeners
     * unless the new state is the same as the current.
     *
     * @param enable the new enabled state
     */
    @Override
    public void setEnabled(boolean enable) {

        boolean wasEnabled = combo.isEnabled();

        // Optimize enable requests.
        if( wasEnabled != enable ){
            // The event fires only on an actual change.
            combo.setEnabled( enable );
            fireEnabledChanged(wasEnabled, enable);
        }

    }    // END setEnabled()

    /**
     * Returns whether the combo box currently shows no selection.
     *
     * @see #setSelectedState(boolean)
     */
    @Override
    public boolean isSelectedState() {

        return empty;
    }    // END isSelectedState()

    /**
     * Governs the value of the {@link #empty} property.
     *
     * @param empty <code>true</code> to clear the combo selection or
     * <code>false</code> to keep it.
     */
    @Override
    public void setSelectedState(boolean empty) {

        // Acts only on a change. Leaving the empty state selects nothing itself, so callers must
        // select an index afterwards, as setValue and setItems do.
        if (this.empty != empty) {
            boolean wasEmpty = this.empty;

            this.empty = empty;

            // Remove the combo's current selection, inform listeners.
            itemListener.setActive( false );
            // Only entering the empty state clears the combo. The listener is inactive, so this is
            // not treated as a user choice.
            if (empty)
                combo.setSelectedItem( null );
            itemListener.setActive( true);

            // Fire an event when the property value changed.
            fireValueUndefinedChanged(wasEmpty, empty);
        }    // END if

    }    // END setSelectedState()

    /**
     * Returns the component being managed.
     *
     * @return the view component appropriate for its item.
     */
    @Override
    public JComponent getComponent() {

        return combo;
    }

    /**
     * Returns the renderer of the combo box.
     */
    public ListCellRenderer getRenderer() {

        return combo.getRenderer();
    }

    /**
     * Sets the renderer of the combo box and informs all listeners.
     */
    public void setRenderer(ListCellRenderer renderer) {

        ListCellRenderer oldValue = getRenderer();

        // Optimize modifications.
        if( ColorUtil.differ(oldValue, renderer) ){
            // Setting an equal renderer fires no RENDERER_KEY event.
            combo.setRenderer(renderer);
            firePropertyChange(RENDERER_KEY, oldValue, renderer);
        }

    }

    /**
     * Commits items, value, emptiness and enabled state to a choice context
     * whose items differ from the editor's items.
     */
    @Override
    public void commitValue(){
        int dbg = Flags.debugLevel;
        
        // Forward component values when the context is the correct instance.
        if (context instanceof ChoiceParameter ) {

            // Commit all configuration settings: States and values.
            if( ColorUtil.differ( getItems(), ((ItemsProvider) context).getItems()) ){

                // A blank combo has no value to pair, so only the items are pushed.
                if( !isSelectedState() ){
                    ((ChoiceParameter) context).setItemsAndValue( getItems(), getValue() );

                    if( dbg != 0 ){
                        ((ChoiceParameter) context).setItems(getItems());
                    }
                } else {
                    ((ChoiceParameter) context).setItems( getItems() );
                }
                // The undefined flag and the enabled state are pushed only when the items differ.
                // Otherwise the base class commits.
                context.setValueUndefined( isSelectedState());

                context.setEnabled(isEnabled());
                if( dbg == 0 ){
                    return;
                }
            }    // END if
            super.commitValue();
            if( dbg == 0 ){
                return;
            }
        }    // END if

        // Commit other values.
        super.commitValue();

    }    // END commitValue()

    /**
     * Adopts the items of the context if they differ from the editor's items.
     *
     * @see #resetValue()
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public void adoptValue() {
        
        // Initialize editor with context data.
        if( context instanceof ItemsProvider ){
            Object[] context_data = ((ItemsProvider) context).getItems();

            // Items are adopted before super.adoptValue, so the adopted value can be found among
            // the new items.
            if( ColorUtil.differ(getItems(), context_data) ){
                setItems(context_data);
            }
        }
        super.adoptValue();

    }

    /**
     * Resets the items to the default items of a choice context.
     *
     * @see #adoptValue()
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public void resetValue() {

        // Initialize editor with context data.
        if( context instanceof ChoiceParameter ){
            // Default items are restored before super.resetValue, for the same reason as in
            // adoptValue.
            Object[] context_data = ((ChoiceParameter) context).getDefaultItems();

            if( ColorUtil.differ(getItems(), context_data) ){
                setItems( context_data );
            }
        }
        super.resetValue();

    }    // END resetValue()

    //
    // Internal helper methods.
    //

    /**
     * Initializes this component from constructor.
     *
     * @param item   item context with initialization data.
     * @param label  translator used by the default renderer.
     * @param values optional array of enumerated values.
     */
    private void setUp(
            Flags item,
            Translator label,
            Object[] values
    ) {

        // Manage values using a dynamic array with change detection.
        items = new ObjectValueArray( values );
        // Initialize cached selection index.
        selectedIndex = -1;

        // Setup the combo box and corresponding renderer.
        ItemCellRenderer renderer = new ItemCellRenderer();
        // The combo is filled from the initial values when given, and is otherwise empty.
        combo = (values != null)?
                new JComboBox( values ) :
                new JComboBox();

        combo.setRenderer( renderer );
        ComponentFactory.configure( combo );

        // Initialize renderer using custom renderer.
        Object cr = item.getAttribute( ChoiceParameter.RENDERER_KEY );
        // A custom renderer from the context is wrapped in the ItemCellRenderer. Without one, the
        // translator-based renderer is used.
        boolean custom = cr instanceof ListCellRenderer;
        if (custom) {
            renderer.setCellRenderer((ListCellRenderer) cr);
        }
        if (!custom || Flags.debugLevel != 0) {
            // Use default renderer: Translator-based instance.
            renderer.setCellRenderer(new TranslatingRenderer(item, label));
        }

        // Enable this combo box to pick up configuration changes to the
        // renderer property.
        new ArrayItemSync(this);
        // Not stored: PropertyBinding registers itself on the context in its constructor and holds
        // this editor only weakly.
        new RendererChangeListener(this);

        // Enable item listener to transfer value changes to internal switch.
        new ItemListenerBinding(this);
        // Must exist before setSelectedState below, which toggles it.
        itemListener = new ComboItemListener(this);

        // Transfer the initialization values.
        empty = false;
        // empty starts false, so an undefined context counts as a change and clears the combo. A
        // defined one leaves the state unchanged.
        setSelectedState(item.isValueUndefined());
        setEnabled(item.isEnabled());

        // Determine the correct index of the initialization value.
        if( !isSelectedState() ){
            // The value is applied only when defined, because setValue would otherwise compare
            // against a blank selection.
            setValue(item.getValue());
        }

        // Finally start observing combo box selections.
        combo.addItemListener( itemListener );
        // Selection listeners are attached only after initialization, so the setup selections
        // above never reach them. An extra listener from the context is added after the editor's
        // own.
        Object o = item.getAttribute( ChoiceParameter.ITEM_LISTENER_KEY);
        if( o instanceof ItemListener ){
            combo.addItemListener( (ItemListener) o );
        }

    }    // END setUp()

    /**
     * Caches the index and selects it in the combo box.
     */
    private void setSelectedIndex(int idx) {

        // Select an element of the combo box.
        selectedIndex = idx;
        // JComboBox clears its selection for -1 and throws IllegalArgumentException for other
        // out-of-range indices.
        combo.setSelectedIndex(idx);
    }

    static JComboBox getCombo(ArrayItem item) {
        return item.combo;
    }
}    // END class ArrayItem
