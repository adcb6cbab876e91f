package app.table.editor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;

/**
 * The icons an icon option offers: icons loaded from URLs, kept in the order they were added.
 */
public class IconList {
   private final List values = new ArrayList();

   /** Adds the icon unless one from the same URL is already there. */
   public void apply(ImageValue value) {
      for (int i = 0; i < values.size(); i++)
         if (((ImageValue) values.get(i)).getUrl() != null && ((ImageValue) values.get(i)).getUrl().equals(value.getUrl()))
            return;
      values.add(value);
   }

   /** The icon loaded from the URL, added to this list. */
   public ImageValue toValue(URL url) {
      ImageValue v = new ImageValue(new ImageIcon(url), url);
      apply(v);
      return v;
   }

   public List getValues() {
      return values;
   }
}
