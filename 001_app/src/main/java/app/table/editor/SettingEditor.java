package app.table.editor;

/**
 * An editor of an option, or of a value an option is bound to.
 */
public interface SettingEditor {
   boolean isEnabled();

   void setEnabled(boolean enabled);

   /** The option this editor edits. */
   Flags getFlags();

   /** The value the editor shows. */
   Object getValue();
}
