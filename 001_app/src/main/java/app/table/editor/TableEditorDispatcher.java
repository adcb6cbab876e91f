/*
 * A single TableCellEditor for a table of option entries that hands each edit to the editor
 * registered for that row's item. putEditor stores editors under a key derived from an item's
 * Flags. getTableCellEditorComponent looks up that key for the edited entry and makes the found
 * editor the active one. It attaches an EditorForwarder so the active editor's events can reach
 * the listeners registered here. Cancel, stop and value calls go straight to the active editor, so
 * the last lookup must have found one.
 */
package app.table.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import app.config.ClassLookup;
import app.config.ValueConverter;

final class TableEditorDispatcher
    implements TableCellEditor
{

    /**
     * A CheckBoxCellEditor is the initial active editor, so delegated calls have a target before
     * the first edit. No forwarder is attached to it.
     */
    public TableEditorDispatcher(Map opts)
    {
        listeners = new ArrayList();
        options = opts;
        editorsByKey = new HashMap();
        registry = ClassLookup.getDefaultConverter();
        activeEditor = new CheckBoxCellEditor();
        forwarder = new EditorForwarder(this);
    }

    /**
     * An editor stored in the item's editor attribute takes precedence over the argument, and
     * nothing is stored when neither exists. A later put under the same key replaces the earlier
     * editor.
     */
    public void putEditor(Flags key, TableCellEditor editor)
    {
        String sValue = OptionTablePanel.getEditorKey(key);
        Object editorValue = key.getAttribute(OptionTablePanel.getEditorAttributeKey());
        TableCellEditor casted = null;
        if(editorValue instanceof TableCellEditor) {
            casted = (TableCellEditor)editorValue;
        } else
        if(editor != null) {
            casted = editor;
        }
        if(casted != null) {
            editorsByKey.put(sValue, casted);
        }
    }

    public void clearEditors()
    {
        editorsByKey.clear();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        boolean debugPredicate = Flags.debugLevel != 0;
        // The forwarder is detached from the previous editor first, so its events stop reaching
        // this dispatcher's listeners. activeEditor stays null if no editor is found below.
        if(activeEditor != null) {
            activeEditor.removeCellEditorListener(forwarder);
            activeEditor = null;
        }
        // The value must be an OptionEntry, and an editable, required one must be a
        // BeanPropertyItem, or the casts throw ClassCastException. Any entry without a registered
        // editor yields null.
        OptionEntry item = (OptionEntry)value;
        if(item.isEditable() && item.isRequired()) {
            BeanPropertyItem pi = (BeanPropertyItem)item;
            Flags key = pi.getFlags();
            String sValue = OptionTablePanel.getEditorKey(key);
            if(sValue != null) {
                TableCellEditor editor = (TableCellEditor)editorsByKey.get(sValue);
                if(editor != null) {
                    activeEditor = editor;
                    activeEditor.addCellEditorListener(forwarder);
                    if(editor instanceof ItemAware) {
                        ((ItemAware)editor).setEditor(pi);
                    }
                    Object v = pi.getValue();
                    // For a visible item whose Flags is a ValueSupplier, the supplier's value
                    // replaces the property value handed to the editor.
                    if(pi.isVisible() && pi.getFlags() instanceof ValueSupplier) {
                        v = ((ValueSupplier)pi.getFlags()).getValue();
                    }
                    Component comp = editor.getTableCellEditorComponent(table, v, isSelected, row, column);
                    boolean autoSelect;
                    // The select-all flag comes from the options map when one is set, else from
                    // the item's property. With a nonzero Flags.debugLevel the item's property is
                    // used in both cases, and only Boolean.TRUE enables it.
                    if(options != null) {
                        autoSelect = Boolean.TRUE.equals(options.get("ItemEditor.selectTextOnFocusGained"));
                        if(debugPredicate) {
                            autoSelect = Boolean.TRUE.equals(pi.getProperty("ItemEditor.selectTextOnFocusGained"));
                        }
                    } else {
                        autoSelect = Boolean.TRUE.equals(pi.getProperty("ItemEditor.selectTextOnFocusGained"));
                    }
                    if(autoSelect) {
                        if(comp instanceof JTextComponent) {
                            JTextComponent jtc = (JTextComponent)comp;
                            // A read-only text component is focused without selecting its text,
                            // while an editable one gets selectAll. With a nonzero
                            // Flags.debugLevel the code falls through, so the FieldHost check also
                            // runs.
                            if(!jtc.isEditable()) {
                                comp.requestFocus();
                                return comp;
                            }
                            jtc.selectAll();
                            if(!debugPredicate) {
                                comp.requestFocus();
                                return comp;
                            }
                        }
                        if(comp instanceof FieldHost) {
                            ((FieldHost)comp).selectAllText();
                        }
                    }
                    comp.requestFocus();
                    return comp;
                }
            }
        }
        return null;
    }

    /**
     * Listeners are copied to an array first, so one that removes itself during notification does
     * not disturb the loop. With a nonzero Flags.debugLevel only the first listener is told.
     */
    private void fireEditingCanceled()
    {
        boolean debugPredicate = Flags.debugLevel != 0;
        if(!listeners.isEmpty()) {
            javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
            javax.swing.event.CellEditorListener array[] = new javax.swing.event.CellEditorListener[listeners.size()];
            listeners.toArray(array);
            for(int i = 0; i < array.length; i++) {
                array[i].editingCanceled(e);
                if(debugPredicate) {
                    break;
                }
            }

        }
    }

    /**
     * This uses the same copy-then-notify pattern as fireEditingCanceled, sending editingStopped.
     */
    private void fireEditingStopped()
    {
        boolean debugPredicate = Flags.debugLevel != 0;
        if(!listeners.isEmpty()) {
            javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
            javax.swing.event.CellEditorListener array[] = new javax.swing.event.CellEditorListener[listeners.size()];
            listeners.toArray(array);
            for(int i = 0; i < array.length; i++) {
                array[i].editingStopped(e);
                if(debugPredicate) {
                    break;
                }
            }

        }
    }

    /**
     * These calls delegate to activeEditor, which is null after a lookup that found no editor; a
     * call then throws NullPointerException.
     */
    public void cancelCellEditing()
    {
        activeEditor.cancelCellEditing();
    }

    public boolean stopCellEditing()
    {
        return activeEditor.stopCellEditing();
    }

    public Object getCellEditorValue()
    {
        return activeEditor.getCellEditorValue();
    }

    /**
     * Every event is accepted, so whether editing really starts depends on
     * getTableCellEditorComponent finding an editor.
     */
    public boolean isCellEditable(EventObject anEvent)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }

    public void addCellEditorListener(javax.swing.event.CellEditorListener l)
    {
        listeners.add(l);
    }

    public void removeCellEditorListener(javax.swing.event.CellEditorListener l)
    {
        listeners.remove(l);
    }

    Map getOptions()
    {
        return options;
    }

    void setOptions(Map options)
    {
        this.options = options;
    }

    /**
     * These static package hooks give other classes a way to fire this dispatcher's private
     * notifications.
     */
    static void notifyCanceled(TableEditorDispatcher d)
    {
        d.fireEditingCanceled();
    }

    static void notifyStopped(TableEditorDispatcher d)
    {
        d.fireEditingStopped();
    }

    Map options;
    private javax.swing.event.CellEditorListener forwarder;
    final Map editorsByKey;
    /**
     * This is the default converter fetched at construction; this class does not read it.
     */
    final ValueConverter registry;
    private List listeners;
    TableCellEditor activeEditor;
}
