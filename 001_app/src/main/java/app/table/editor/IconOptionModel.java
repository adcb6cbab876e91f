package app.table.editor;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import javax.swing.filechooser.FileFilter;

/**
 * Option model for icon items: the entries are the icons of the item's icon list.
 */
final class IconOptionModel implements OptionModel {
   IconOptionModel() {
   }

   public Collection getItems(Flags option) {
      return ((URLIconOptionItem) option).getIconList().getValues();
   }

   public Object loadImage(Flags option, URL url) throws IOException {
      return ((URLIconOptionItem) option).getIconList().toValue(url);
   }

   public boolean isAllowBrowse(Flags option) {
      return !Boolean.FALSE.equals(option.getAttribute(URLIconOptionItem.ALLOW_BROWSE));
   }

   public FileFilter getFileFilter(Flags option) {
      Object filter = option.getAttribute(URLIconOptionItem.CUSTOM_FILE_FILTER);
      return filter instanceof FileFilter ? (FileFilter) filter : new IconFileFilter();
   }

   public String getRendererKey() {
      return URLIconOptionItem.LISTCELL_RENDERER_ATTRIBUTE;
   }

   public String getAllowBrowseKey() {
      return URLIconOptionItem.ALLOW_BROWSE;
   }

   public String getAllowEmptyKey() {
      return URLIconOptionItem.ALLOW_EMPTY_ICON;
   }

   public String getEmptyValueKey() {
      return URLIconOptionItem.EMPTY_ICON_VALUE;
   }

   public String getFileChooserKey() {
      return URLIconOptionItem.FILE_CHOOSER_ATTRIBUTE;
   }

   public String getFileChooserMethodKey() {
      return URLIconOptionItem.CUSTOM_FILE_CHOOSER_METHOD;
   }
}
