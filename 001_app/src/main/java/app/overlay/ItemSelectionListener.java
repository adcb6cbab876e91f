/*
 * Session that reports one item to the owner's listener as selected when opened and deselected
 * when closed; the listener is read at each call and skipped while null.
 */
package app.overlay;

class ItemSelectionListener implements Session {

    private final ConnectionEnd item;
    private final EdgeEditController owner;

    ItemSelectionListener(EdgeEditController owner, ConnectionEnd item) {
        this.owner = owner;
        this.item = item;
    }

    public void onOpen() {
        if (owner.listener != null) {
            owner.listener.itemSelected(item);
        }
    }

    public void onClose() {
        if (owner.listener != null) {
            owner.listener.itemDeselected(item);
        }
    }

}
