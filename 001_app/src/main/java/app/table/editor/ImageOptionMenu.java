/*
 * Builds a popup menu that shows selectable image items in a JList, with optional Browse and No
 * image actions, and reports the user's choice to registered ImageOptionListeners. The items, the
 * list renderer and the switches for the two actions are read from the Flags context through keys
 * that the OptionModel supplies. Browsing opens a file chooser, loads the file through the model
 * and fires selected; cancelling or a failed load fires reset instead. defaultImage records
 * whether the current choice is the default or a browsed file, and the static accessors give the
 * helper listener and action classes access to private state.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;

class ImageOptionMenu {
  private JPopupMenu popupMenu;
  private Object[] items;
  private Flags context;
  private OptionModel source;
  private String browseLabel;
  private JComponent parentComponent;
  private String noImageLabel;
  /**
   * Starts true because nothing has been browsed yet.
   */
  private boolean defaultImage = true;
  private final FileChooser fileChooser;
  /**
   * Listeners are kept in the order added; one added twice is notified twice.
   */
  private Collection listeners = new ArrayList();

  public JPopupMenu getPopupMenu() {
    return popupMenu;
  }

  public ImageOptionMenu(Flags context, OptionModel source, JComponent parentComponent, Rectangle ownerBounds, Translator translator) {
    this.context = context;
    this.source = source;
    // The items are copied into an array once, so later changes to the model's collection do not
    // show in this menu.
    this.items = source.itemsFor(context).toArray();
    // Without a translator, both labels come straight from AppContext.
    if (translator == null) {
      this.browseLabel = AppContext.current().translate("IMAGE_OPTION_ITEM." + "BROWSE");
      this.noImageLabel = AppContext.current().translate("IMAGE_OPTION_ITEM." + "NO_IMAGE");
      if (Flags.debugLevel == 0) {
        this.parentComponent = parentComponent;
        this.fileChooser = FileChooserFactory.createChooser(context, source);
        buildMenu(ownerBounds);
        return;
      }
    }
    this.browseLabel = translator.translate("IMAGE_OPTION_ITEM." + "BROWSE");
    this.noImageLabel = translator.translate("IMAGE_OPTION_ITEM." + "NO_IMAGE");
    // Fall back to the application's texts when the translator does not know the key.
    if (("IMAGE_OPTION_ITEM." + "BROWSE").equals(this.browseLabel)) {
      this.browseLabel = AppContext.current().translate("IMAGE_OPTION_ITEM." + "BROWSE");
    }
    if (("IMAGE_OPTION_ITEM." + "NO_COLOR").equals(this.noImageLabel)) {
      this.noImageLabel = AppContext.current().translate("IMAGE_OPTION_ITEM." + "NO_COLOR");
    }
    this.parentComponent = parentComponent;
    this.fileChooser = FileChooserFactory.createChooser(context, source);
    buildMenu(ownerBounds);
  }

  private void buildMenu(Rectangle ownerBounds) {
    int itemsPerColumn;
    this.popupMenu = new JPopupMenu();
    JList list = new JList(this.items);
    // The renderer is looked up in the context under the model's key; without one, the JList
    // renders items with its default renderer.
    ListCellRenderer renderer = (ListCellRenderer) this.context.getAttribute(this.source.rendererKey());
    if (renderer != null) {
      list.setCellRenderer(renderer);
      if (renderer instanceof ImageItemRenderer) {
        ImageItemRenderer imageItemRenderer = (ImageItemRenderer) renderer;
        // Counts how many cells fit across the owner's width: a width of 300 and a cellWidth of 64
        // give 4, so 10 items need ceil(10 / 4) = 3 visible rows.
        itemsPerColumn = (int) (ownerBounds.getWidth() / imageItemRenderer.cellWidth);
        list.setVisibleRowCount((int) Math.ceil(((float) this.items.length) / itemsPerColumn));
        // 2 is JList.HORIZONTAL_WRAP, which fills each row left to right before starting the next.
        list.setLayoutOrientation(2);
      }
    }
    this.popupMenu.setBackground(Color.WHITE);
    // 0 is ListSelectionModel.SINGLE_SELECTION.
    list.setSelectionMode(0);
    list.setBackground(Color.WHITE);
    list.setOpaque(false);
    this.popupMenu.add(list);
    BrowseAction browseAction = new BrowseAction(this, this.browseLabel);
    // readBoolean unboxes the attribute directly, so a missing or non-Boolean attribute throws
    // instead of counting as false.
    if (readBoolean(this.context, this.source.showBrowse())) {
      this.popupMenu.addSeparator();
      this.popupMenu.add(browseAction);
    }
    if (readBoolean(this.context, this.source.showNoImage())) {
      // The context's default value is passed to NoImageAction along with the label.
      Object attribute = this.context.getAttribute(this.source.defaultKey());
      this.popupMenu.addSeparator();
      this.popupMenu.add(new NoImageAction(this, this.noImageLabel, attribute));
    }
    // Clicks and hover selection are handled on the list, and closing is handled on the popup.
    list.addMouseListener(new PopupMouseListener(this, list));
    list.addMouseMotionListener(new ListHoverSelector(this, list));
    this.popupMenu.addPopupMenuListener(new PopupCloseHandler(this));
  }

  public void browse(JPopupMenu popupMenu) {
    File selectedFile = this.fileChooser.chooseFile(JOptionPane.getFrameForComponent(this.parentComponent));
    if (selectedFile != null) {
      try {
        URL url = selectedFile.toURL();
        // The flag is cleared before loading and set back to true if the load fails.
        this.defaultImage = false;
        fireSelected(this.source.load(this.context, url));
        return;
      } catch (MalformedURLException e) {
        // A bad URL or a failed read is treated like a cancelled chooser: back to the default
        // image, with reset fired.
        this.defaultImage = true;
        fireReset();
        return;
      } catch (IOException e) {
        this.defaultImage = true;
        fireReset();
        if (Flags.debugLevel == 0) {
          return;
        }
      }
    }
    this.defaultImage = true;
    fireReset();
  }

  public void fireSelected(Object obj) {
    int i = Flags.debugLevel;
    if (!this.listeners.isEmpty()) {
      // Listeners are notified from an array copy, so a listener that adds another during
      // notification does not disturb the loop.
      ImageOptionListener[] imageOptionListenerArr = new ImageOptionListener[this.listeners.size()];
      this.listeners.toArray(imageOptionListenerArr);
      for (ImageOptionListener selected : imageOptionListenerArr) {
        selected.selected(this.popupMenu, obj);
        if (i != 0) {
          return;
        }
      }
    }
  }

  public void fireReset() {
    int i = Flags.debugLevel;
    if (!this.listeners.isEmpty()) {
      // Same copy-then-notify loop as fireSelected, but reset takes no argument.
      ImageOptionListener[] imageOptionListenerArr = new ImageOptionListener[this.listeners.size()];
      this.listeners.toArray(imageOptionListenerArr);
      for (ImageOptionListener reset : imageOptionListenerArr) {
        reset.reset();
        if (i != 0) {
          return;
        }
      }
    }
  }

  public void addListener(ImageOptionListener imageOptionListener) {
    this.listeners.add(imageOptionListener);
  }

  static boolean readBoolean(Flags flags, String str) {
    return ((Boolean) flags.getAttribute(str)).booleanValue();
  }

  static JPopupMenu popupOf(ImageOptionMenu imageOptionMenu) {
    return imageOptionMenu.popupMenu;
  }

  /**
   * Returns the value it stores, so callers can set the flag inside an expression.
   */
  static boolean setDefaultImage(ImageOptionMenu imageOptionMenu, boolean z) {
    imageOptionMenu.defaultImage = z;
    return z;
  }

  static Object[] itemsOf(ImageOptionMenu imageOptionMenu) {
    return imageOptionMenu.items;
  }

  static boolean isDefaultImage(ImageOptionMenu imageOptionMenu) {
    return imageOptionMenu.defaultImage;
  }
}
