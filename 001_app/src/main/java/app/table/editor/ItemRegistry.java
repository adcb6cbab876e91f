/*
 * Keeps a list of SettingNodes without duplicates and keeps a CardLayout panel in step with a
 * source's value. Once an ObservableSource and a card panel are both set, in either order,
 * showCurrentCard ties the shown card to the source's value. dispose drops every reference, after
 * which the list methods throw NullPointerException.
 */
package app.table.editor;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;

final class ItemRegistry {
    ComponentHost source;
    Collection items = new ArrayList();
    JPanel cardPanel;

    public SettingNode addItem(SettingNode item) {
        // Duplicates are judged by equals; adding an existing item returns the argument, not the
        // stored one.
        if (!this.items.contains(item)) {
            this.items.add(item);
        }

        return item;
    }

    public Iterator iterator() {
        return this.items.iterator();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public void dispose() {
        this.source = null;
        this.items.clear();
        this.items = null;
        this.cardPanel = null;
    }

    public void setSource(ComponentHost source) {
        this.source = source;
        if (this.cardPanel != null && this.source instanceof ObservableSource) {
            this.showCurrentCard();
        }

    }

    public void setCardPanel(JPanel cardPanel) {
        this.cardPanel = cardPanel;
        if (this.source != null && this.source instanceof ObservableSource) {
            this.showCurrentCard();
        }

    }

    /**
     * Each call adds a new listener, so setting the source or panel again registers another one.
     * It then shows the card whose name is the current value's toString.
     */
    private void showCurrentCard() {
        ((ObservableSource) this.source)
                .addListener(ItemEditor.VALUE, new CardSwitchListener(
                        this.cardPanel));
        if (this.source instanceof SettingEditor) {
            Object value = ((SettingEditor) this.source).getValue();
            if (value != null) {
                ((CardLayout) this.cardPanel.getLayout()).show(this.cardPanel,
                        value.toString());
            }
        }

    }
}
