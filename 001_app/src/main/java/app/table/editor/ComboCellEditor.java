/*
 * Table cell editor built on a combo box whose choices, item listener and list renderer come from
 * the edited setting's attributes. The constructor fills the box from the given items and wraps
 * rendering in an ItemCellRenderer. That wrapper falls back to a TranslatingRenderer when no list
 * renderer attribute is set. Call setEditor before editing to get per-setting updates. Each time
 * editing starts, refreshItems reloads the choices from an ItemsProvider editor and swaps in a
 * changed listener or renderer.
 */
package app.table.editor;

import java.awt.Component;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

class ComboCellEditor extends DefaultCellEditor implements ItemAware {
    /**
     * Editor of the setting being edited; it is also handed to the wrapping renderer.
     */
    private SettingEditor item;
    /**
     * Items last loaded into the box, so refreshItems can skip reloading when the provider returns
     * equal items.
     */
    private Object[] cachedItems;
    private ItemListener itemListener;
    private final ItemCellRenderer listCellRenderer;

    public ComboCellEditor(ChoiceParameter parameter, Translator translator) {
        this(parameter, parameter.getItems(), translator);
    }

    protected ComboCellEditor(Flags flags, Object[] items, Translator translator) {
        super(new JComboBox());
        int level = Flags.debugLevel;
        JComboBox component = (JComboBox) getComponent();
        ComponentFactory.configure(component);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                component.addItem(items[i]);
                if (level != 0) {
                    break;
                }
            }
        }

        listCellRenderer = new ItemCellRenderer();
        component.setRenderer(listCellRenderer);
        Object renderer = null;
        int i = 0;
        while (true) {
            if (i < component.getComponentCount()) {
                Component child = component.getComponent(i);
                renderer = child;
                if (level != 0) {
                    break;
                }

                // Removes the border of each child component of the combo box.
                if (renderer instanceof JComponent) {
                    ((JComponent) child).setBorder(BorderFactory.createEmptyBorder());
                }

                i++;
                if (level == 0) {
                    continue;
                }
            }

            // The renderer read from the children is overwritten here by the flags' list renderer
            // attribute, so only that attribute decides the renderer below.
            renderer = flags.getAttribute(ChoiceParameter.LIST_RENDERER_KEY);
            break;
        }

        if (renderer instanceof ListCellRenderer) {
            listCellRenderer.setCellRenderer((ListCellRenderer) renderer);
        } else {
            listCellRenderer.setCellRenderer(new TranslatingRenderer(flags, translator));
        }

        // An ItemListener attribute, if present, is registered now and remembered so that
        // refreshItems can swap it later.
        Object listener = flags.getAttribute(ChoiceParameter.ITEM_LISTENER_KEY);
        if (listener instanceof ItemListener) {
            this.itemListener = (ItemListener) listener;
            component.addItemListener(itemListener);
        }
    }

    public SettingEditor getEditor() {
        return item;
    }

    public void setEditor(SettingEditor item) {
        this.item = item;
        listCellRenderer.setEditor(item);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Refreshes before Swing hands the value to the combo box, so the value is selected among
        // the current items.
        refreshItems();
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    private void refreshItems() {
        int level = Flags.debugLevel;
        if (item != null && item instanceof ItemsProvider) {
            JComboBox component = (JComboBox) getComponent();
            Object[] items = ((ItemsProvider) item).getItems();
            // Reloads only when the provider's array differs, per ColorUtil.equal, from the cached
            // one; a null array leaves the box empty.
            if (!ColorUtil.equal(cachedItems, items)) {
                component.removeAllItems();
                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        component.addItem(items[i]);
                        if (level != 0) {
                            break;
                        }
                    }
                }

                cachedItems = items;
            }

            // The setting's flags are cast to ChoiceParameter here, so an item that reports
            // hasItem must carry a ChoiceParameter.
            if (item.hasItem()) {
                ChoiceParameter parameter = (ChoiceParameter) item.getFlags();
                Object listener = parameter.getAttribute(ChoiceParameter.ITEM_LISTENER_KEY);
                if (listener instanceof ItemListener) {
                    // The old listener is removed before the new one is added, so the previous
                    // attribute listener stops receiving events.
                    if (!ColorUtil.equal(itemListener, listener)) {
                        component.removeItemListener(itemListener);
                        this.itemListener = (ItemListener) listener;
                        component.addItemListener(itemListener);
                    }
                }

                Object attribute = parameter.getAttribute(ChoiceParameter.LIST_RENDERER_KEY);
                if (attribute instanceof ListCellRenderer) {
                    if (!ColorUtil.equal(listCellRenderer.getCellRenderer(), attribute)) {
                        listCellRenderer.setCellRenderer((ListCellRenderer) attribute);
                    }
                }
            }
        }
    }
}
