/*
 * Icon option whose value is usually an ImageValue pairing an icon with its URL. It can push
 * values into an IconList and round-trips values through strings. The constructor sets defaults:
 * browsing and empty icons allowed, URL shown, no auto-update of the list, and a 24×24 renderer.
 */
package app.table.editor;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;

public class URLIconOptionItem extends BaseOption {
  public static final String FILE_CHOOSER_ATTRIBUTE =
      "IconOptionItem.ATTRIBUTE_FILE_CHOOSER";
  public static final String LISTCELL_RENDERER_ATTRIBUTE =
      "IconOptionItem.ATTRIBUTE_LISTCELL_RENDERER";
  public static final String SHOW_URL_ATTRIBUTE =
      "IconOptionItem.ATTRIBUTE_SHOW_URL";
  public static final String ALLOW_BROWSE =
      "IconOptionItem.ALLOW_BROWSE";
  public static final String ALLOW_EMPTY_ICON =
      "IconOptionItem.ALLOW_EMPTY_ICON";
  public static final String EMPTY_ICON_VALUE =
      "IconOptionItem.EMPTY_ICON_VALUE";
  public static final String AUTOUPDATE_ICONLIST =
      "IconOptionItem.AUTOUPDATE_ICONLIST";
  public static final String CUSTOM_FILE_FILTER =
      "IconOptionItem.CUSTOM_FILE_FILTER";
  public static final String CUSTOM_FILE_CHOOSER_METHOD =
      "IconOptionItem.CUSTOM_FILE_CHOOSER_METHOD";
  private IconList iconList;

  /**
   * Cached item class, loaded on first construction and shared by all instances.
   */
  static Class iconClass;

  public void setIconList(IconList iconList) {
    this.iconList = iconList;
  }

  public String getTitle() {
    return "URLIcon";
  }

  public IconList getIconList() {
    return this.iconList;
  }

  /**
   * Builds a pair from the arguments and applies it to the icon list directly, leaving this
   * option's value unchanged.
   */
  public void setIconAndUrl(Icon icon, URL url) {
    final ImageValue imageValue = new ImageValue(icon, url);
    applyIcon(imageValue);
  }

  private void applyIcon(ImageValue imageValue) {
    this.iconList.apply(imageValue);
  }

  public URLIconOptionItem(String str, IconList iconList, Object obj) {
    super(str, obj);
    setItemClass((iconClass == null ?
        (iconClass = loadClass3("z.k.zn")) :
        iconClass));
    this.iconList = iconList;
    setAttribute(ALLOW_BROWSE, Boolean.TRUE);
    setAttribute(ALLOW_EMPTY_ICON, Boolean.TRUE);
    setAttribute(EMPTY_ICON_VALUE, new ImageValue(null, null));
    setAttribute(AUTOUPDATE_ICONLIST, Boolean.FALSE);
    setAttribute(SHOW_URL_ATTRIBUTE, Boolean.TRUE);
    ImageItemRenderer imageItemRenderer = new ImageItemRenderer(null, 24, 24);
    setAttribute(LISTCELL_RENDERER_ATTRIBUTE, imageItemRenderer);
    setAttribute(ComponentFactory.LISTCELL_RENDERER_KEY, imageItemRenderer);
    setAttribute(
        ComponentFactory.POPUP_EDITOR_KEY,
        PopupCellEditor.forUrlItem(this)
    );
  }

  /**
   * Normalizes input before storing it. An Icon becomes an ImageValue with a null URL, a URL is
   * resolved through the icon list, and anything else is kept as given.
   */
  public void setValue(Object obj) {
    Object obj2;
    if (obj instanceof Icon) {
      obj2 = new ImageValue((Icon) obj, null);
    } else if (obj instanceof URL) {
      obj2 = getIconList().toValue((URL) obj);
    } else {
      obj2 = obj;
    }
    super.setValue(obj2);
    // The list is updated only when AUTOUPDATE_ICONLIST is true, and the constructor sets it
    // false. The attribute must hold a Boolean, or the cast fails.
    if (!((Boolean) getAttribute(AUTOUPDATE_ICONLIST)).booleanValue()) {
      return;
    }
    if (obj2 instanceof ImageValue) {
      applyIcon((ImageValue) obj2);
    }
  }

  public Object getValue() {
    return super.getValue();
  }

  /**
   * Returns null for any value that is neither an Icon nor an ImageValue.
   */
  public Icon getIcon() {
    Object obj = getValue();
    Icon icon = null;
    if (obj instanceof Icon) {
      icon = (Icon) obj;
    } else if (obj instanceof ImageValue) {
      icon = ((ImageValue) obj).getIcon();
    }
    return icon;
  }

  /**
   * "<NONE>" and "<null/>" both clear the value. So an ImageValue without a URL, which displays as
   * "<null/>", reads back as null.
   */
  public void setValueFromString(String str) {
    if ("<NONE>".equals(str)) {
      setValue(null);
      return;
    }
    if ("<null/>".equals(str)) {
      setValue(null);
      return;
    }
    try {
      setValue(new URL(str));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns "<NONE>" for null, "" for values other than ImageValue, the URL text when a URL is
   * present, and "<null/>" otherwise.
   */
  public String toDisplayString() {
    if (this.value == null) {
      String str = "<NONE>";
      return str;
    } else if (!(this.value instanceof ImageValue)) {
      String str2 = "";
      return str2;
    } else {
      URL url = ((ImageValue) this.value).getUrl();
      if (url != null) {
        return url.toString();
      }
      return "<null/>";
    }
  }

  public boolean isEmptyIcon() {
    return ((this.value == null) || ((((this.value instanceof ImageValue && ((ImageValue) this.value).isEmptyIcon()))) ? true : false));
  }

  /**
   * A missing class turns into NoClassDefFoundError, which callers are not forced to catch.
   */
  static Class loadClass3(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
