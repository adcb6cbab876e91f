/*
 * Supplies icon options with their item list, loading of items from a URL, browse permission, file
 * filter, attribute key names and conversion of values for display. The item and browse methods
 * cast the context to SiblingComparator, so any other context type throws ClassCastException.
 */
package app.table.editor;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

final class IconEditorSupport implements IconItemSupport
{
  public Collection getItems(Flags context)
  {
    return ((SiblingComparator)context).getItemSource().getItems();
  }

  public Result loadItems(Flags context, URL source) throws IOException
  {
    return ((SiblingComparator)context).getItemSource().load(source);
  }

  public boolean isBrowsable(Flags context)
  {
    return ((SiblingComparator)context).isBrowsable();
  }

  public FileFilter getFileFilter(Flags context)
  {
    // A FileFilter stored under this attribute takes precedence; any other value, or none, yields
    // a new IconFileFilter on every call.
    Object obj = context.getAttribute("IconOptionItem.CUSTOM_FILE_FILTER");

    return (obj instanceof FileFilter
            ? (FileFilter)obj
            : new IconFileFilter());
  }

  public String getListCellRendererKey()
  {
    return "IconOptionItem.ATTRIBUTE_LISTCELL_RENDERER";
  }

  public String getAllowBrowseKey()
  {
    return "IconOptionItem.ALLOW_BROWSE";
  }

  public String getAllowEmptyIconKey()
  {
    return "IconOptionItem.ALLOW_EMPTY_ICON";
  }

  public String getEmptyIconValueKey()
  {
    return "IconOptionItem.EMPTY_ICON_VALUE";
  }

  public String getFileChooserKey()
  {
    return "IconOptionItem.ATTRIBUTE_FILE_CHOOSER";
  }

  public String getCustomFileChooserMethodKey()
  {
    return "IconOptionItem.CUSTOM_FILE_CHOOSER_METHOD";
  }

  public String getShowUrlKey()
  {
    return "IconOptionItem.ATTRIBUTE_SHOW_URL";
  }

  public Icon toIcon(Object value)
  {
    // Values must be Icons; each one is shown scaled to 24 pixels high.
    return scaleIcon((Icon)value);
  }

  public Result createOption(Object value)
  {
    return new ImageValue((Icon)value, null);
  }

  /** Scales the specified <code>Icon</code> to a height of 24 pixels, keeping its aspect ratio. */
  private static Icon scaleIcon(Icon source)
  {
    // For a 48 by 32 icon: the aspect ratio is 1.5, the new width is 36 and the scale ratio is 36
    // / 48 = 0.75, giving 36 by 24. The ratio always reduces to 24 divided by the height. The
    // arithmetic is in double, so a zero width or height gives infinity or NaN, not an exception.
    double src_aspect_ratio = (double)source.getIconWidth() / source.getIconHeight();
    int new_icon_height = 24;
    double new_icon_width = src_aspect_ratio * new_icon_height;
    double scale_ratio = new_icon_width / source.getIconWidth();

    return new GraphicsHints(source, scale_ratio);
  }


  /**
   * The private constructor keeps other classes from creating instances.
   */
  private IconEditorSupport()
  {
  }

}
