package app.table.editor;

/**
 * Holds the entry models of the popup editors of image and icon options, and makes their panel
 * editors: in a panel such options are shown as a label; tables edit them with a
 * {@link PopupCellEditor}.
 */
final class ChoiceEditors {
   /** The entries of icon options. */
   static final OptionModel DEFAULT_MODEL = new IconOptionModel();
   /** The entries of image options. */
   static final OptionModel IMAGE_MODEL = new ImageOptionHandler();

   private ChoiceEditors() {
   }

   static SettingEditor create(ImageOptionItem item, Translator translator) {
      return new LabelEditor(item);
   }

   static SettingEditor create(URLIconOptionItem item, Translator translator) {
      return new LabelEditor(item);
   }
}
