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

   /** Shows the value in the editor. */
   void setValue(Object value);

   default Flags getContext() {
      return getFlags();
   }

   /** Whether the editor is bound to an option. */
   default boolean hasItem() {
      return getFlags() != null;
   }

   /** Whether the value is undefined: renderers show it blank on the undefined background. */
   default boolean isProhibited() {
      return getFlags().isValueUndefined();
   }

   default boolean isNullValue() {
      return isProhibited();
   }

   /** Whether the value may be changed. */
   default boolean isEditable() {
      return isEnabled();
   }

   default boolean isActive() {
      return isEnabled();
   }
}
