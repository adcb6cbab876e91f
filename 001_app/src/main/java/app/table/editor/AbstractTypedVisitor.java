/*
 * Casts each host to SettingEditor so that subclasses handle only typed editors through
 * acceptTyped.
 */
package app.table.editor;

abstract class AbstractTypedVisitor implements ValueCallback {

    public void accept(ComponentHost host) {
        SettingEditor typedHost = (SettingEditor) host;
        this.acceptTyped(typedHost);
    }

    public abstract void acceptTyped(SettingEditor editor);
}
