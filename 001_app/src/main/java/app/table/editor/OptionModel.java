package app.table.editor;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import javax.swing.filechooser.FileFilter;

/**
 * Supplies the entries of a popup option editor (images, icons) and the attribute keys the
 * editor reads. Implementors write the getX names; callers also use the short names.
 */
public interface OptionModel {
   Collection getItems(Flags option);

   Object loadImage(Flags option, URL url) throws IOException;

   boolean isAllowBrowse(Flags option);

   FileFilter getFileFilter(Flags option);

   String getRendererKey();

   String getAllowBrowseKey();

   String getAllowEmptyKey();

   String getEmptyValueKey();

   String getFileChooserKey();

   /** The attribute holding a method that shows a file chooser of the application's own. */
   default String getFileChooserMethodKey() {
      return getFileChooserKey() + "Method";
   }

   default Collection itemsFor(Flags option) {
      return getItems(option);
   }

   default Object load(Flags option, URL url) throws IOException {
      return loadImage(option, url);
   }

   default String rendererKey() {
      return getRendererKey();
   }

   default String showBrowse() {
      return getAllowBrowseKey();
   }

   default String showNoImage() {
      return getAllowEmptyKey();
   }

   default String defaultKey() {
      return getEmptyValueKey();
   }

   default String getOpenKey() {
      return getFileChooserKey();
   }
}
