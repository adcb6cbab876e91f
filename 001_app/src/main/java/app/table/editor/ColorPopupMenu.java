/*
 * Builds and drives a color-picking popup for a color option. The menu can hold a no-color item, a
 * large fixed palette, a small palette of recently picked colors and a more-colors action, and
 * each is added only when the option asks for it. Helper items and listeners report back through
 * select and dismiss. Both record the outcome in the state field and notify every registered
 * PopupOwner. The two palettes are static, so all menus in the program share one recent-colors
 * list. Labels come from the given translator and fall back to the application's translations.
 */
package app.table.editor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

class ColorPopupMenu {
  static final ColorHistoryModel largePalette;
  /**
   * Shared by every menu; addRecentColor feeds it each non-null color passed to select.
   */
  static final ColorHistoryModel smallPalette;
  /**
   * Values for state: open while shown, closed after dismiss, picked after select. Helper classes
   * read and write it through stateOf and setState.
   */
  static final int STATE_OPEN = 0;
  static final int STATE_CLOSED = 1;
  static final int STATE_PICKED = 2;
  private int state;
  /**
   * Current color of the option, refreshed through setColor before the popup is shown.
   */
  private Color color;
  private final ColorTests option;
  private final Collection listeners;
  private JPopupMenu popupMenu;
  private String moreColorsLabel;
  private String noColorLabel;

  ColorPopupMenu(ColorTests option, JComponent component, Translator translator) {
    super();
    this.state = STATE_OPEN;
    this.color = (Color)option.getValue();
    this.option = option;
    this.listeners = new ArrayList();
    // Without a translator the labels come straight from the application's translations.
    if (translator == null) {
      this.moreColorsLabel = AppContext.getInstance().translate("COLOR_OPTION_ITEM.MORE_COLORS");
      this.noColorLabel = AppContext.getInstance().translate("COLOR_OPTION_ITEM.NO_COLOR");
      if (Flags.debugLevel == 0) {
        this.buildMenu(component, translator);
        return;
      }
    }

    this.moreColorsLabel = translator.translate("COLOR_OPTION_ITEM.MORE_COLORS");
    this.noColorLabel = translator.translate("COLOR_OPTION_ITEM.NO_COLOR");
    // A translator that returns the key itself is treated as having no entry, so the application's
    // translation is used instead.
    if ("COLOR_OPTION_ITEM.MORE_COLORS".equals(this.moreColorsLabel)) {
      this.moreColorsLabel = AppContext.getInstance().translate("COLOR_OPTION_ITEM.MORE_COLORS");
    }

    if ("COLOR_OPTION_ITEM.NO_COLOR".equals(this.noColorLabel)) {
      this.noColorLabel = AppContext.getInstance().translate("COLOR_OPTION_ITEM.NO_COLOR");
    }

    this.buildMenu(component, translator);
  }

  private void buildMenu(JComponent component, Translator translator) {
    ColorChooserAction moreColorsAction = new ColorChooserAction(this, this.moreColorsLabel, translator, component);
    ComboActionListener paletteListener = new ComboActionListener(this);
    this.popupMenu = new JPopupMenu();
    // Each enabled section is followed by a separator. The more-colors entry is added last and
    // gets none.
    if (this.option.showNoColor()) {
      this.popupMenu.add(new NoColorMenuItem(this, this.noColorLabel));
      this.popupMenu.addSeparator();
    }

    ColorPalettePanel palette;
    if (this.option.showLargePalette()) {
      palette = new ColorPalettePanel(largePalette, 8, ColorTests.cellWidthOf(this.option), ColorTests.cellHeightOf(this.option));
      palette.addActionListener(paletteListener);
      this.popupMenu.add(palette);
      this.popupMenu.addSeparator();
    }

    if (this.option.showSmallPalette()) {
      palette = new ColorPalettePanel(smallPalette, 8, ColorTests.cellWidthOf(this.option), ColorTests.cellHeightOf(this.option));
      palette.addActionListener(paletteListener);
      this.popupMenu.add(palette);
      this.popupMenu.addSeparator();
    }

    if (this.option.showMoreColors()) {
      this.popupMenu.add(moreColorsAction);
    }

    // Show and hide events of the popup go to a PopupMenuHandler bound to this menu.
    this.popupMenu.addPopupMenuListener(new PopupMenuHandler(this));
  }

  public void dismiss() {
    this.state = STATE_CLOSED;
    this.fireDismissed();
  }

  /**
   * The pick is recorded among the recent colors before owners are notified, so the small palette
   * already holds it when they run. A selection that isn't a Color throws ClassCastException. A
   * null selection is allowed and is not recorded.
   */
  public void select(Object selected) {
    addRecentColor((Color)selected);
    this.state = STATE_PICKED;
    this.fireColorSelected(selected);
  }

  /**
   * Copies the listeners into an array first, so an owner that registers another listener while it
   * is being notified doesn't disturb the loop. Each owner receives the popup menu and the
   * selection.
   */
  private void fireColorSelected(Object selected) {
    int debugLevel = Flags.debugLevel;
    if (!this.listeners.isEmpty()) {
      PopupOwner[] owners = new PopupOwner[this.listeners.size()];
      this.listeners.toArray(owners);
      int index = 0;

      do {
        if (index >= owners.length) {
          return;
        }

        owners[index].showPopup(this.popupMenu, selected);
        ++index;
      } while(debugLevel == 0);
    }

  }

  /**
   * Tells each registered owner to cancel its selection, looping over a snapshot array in the same
   * way as fireColorSelected.
   */
  private void fireDismissed() {
    int debugLevel = Flags.debugLevel;
    if (!this.listeners.isEmpty()) {
      PopupOwner[] owners = new PopupOwner[this.listeners.size()];
      this.listeners.toArray(owners);
      int index = 0;

      do {
        if (index >= owners.length) {
          return;
        }

        owners[index].cancelSelection();
        ++index;
      } while(debugLevel == 0);
    }

  }

  /**
   * Duplicates are not filtered, so an owner added twice is notified twice.
   */
  public void addListener(PopupOwner owner) {
    this.listeners.add(owner);
  }

  public JPopupMenu getPopupMenu() {
    return this.popupMenu;
  }

  /**
   * Only the stored color changes; menu items that were already built are not rebuilt.
   */
  public void setColor(Color color) {
    this.color = color;
  }

  static void addRecentColor(Color color) {
    if (color != null) {
      smallPalette.addColor(color);
    }

  }

  /**
   * Forty colors, in the order they are handed to the large palette model.
   */
  static Collection defaultSwatches() {
    ArrayList swatches = new ArrayList();
    swatches.add(Color.black);
    swatches.add(new Color(153, 51, 0));
    swatches.add(new Color(51, 51, 0));
    swatches.add(new Color(0, 51, 0));
    swatches.add(new Color(0, 51, 102));
    swatches.add(new Color(0, 0, 128));
    swatches.add(new Color(51, 51, 153));
    swatches.add(new Color(51, 51, 51));
    swatches.add(new Color(128, 0, 0));
    swatches.add(new Color(255, 102, 0));
    swatches.add(new Color(128, 128, 0));
    swatches.add(new Color(0, 128, 0));
    swatches.add(new Color(0, 128, 128));
    swatches.add(Color.blue);
    swatches.add(new Color(102, 102, 153));
    swatches.add(new Color(128, 128, 128));
    swatches.add(Color.red);
    swatches.add(new Color(255, 153, 0));
    swatches.add(new Color(153, 204, 0));
    swatches.add(new Color(51, 153, 102));
    swatches.add(new Color(51, 204, 204));
    swatches.add(new Color(51, 102, 255));
    swatches.add(new Color(128, 0, 128));
    swatches.add(new Color(153, 153, 153));
    swatches.add(new Color(255, 0, 255));
    swatches.add(new Color(255, 204, 0));
    swatches.add(new Color(255, 255, 0));
    swatches.add(Color.green);
    swatches.add(new Color(0, 255, 255));
    swatches.add(new Color(0, 204, 255));
    swatches.add(new Color(153, 51, 102));
    swatches.add(new Color(192, 192, 192));
    swatches.add(new Color(255, 153, 204));
    swatches.add(new Color(255, 204, 153));
    swatches.add(new Color(255, 255, 153));
    swatches.add(new Color(204, 255, 204));
    swatches.add(new Color(204, 255, 255));
    swatches.add(new Color(153, 204, 255));
    swatches.add(new Color(204, 153, 255));
    swatches.add(Color.white);
    return swatches;
  }

  // Accessors used by the menu's helper classes.
  static ColorTests optionOf(ColorPopupMenu menu) {
    return menu.option;
  }

  static Color colorOf(ColorPopupMenu menu) {
    return menu.color;
  }

  static int stateOf(ColorPopupMenu menu) {
    return menu.state;
  }

  /**
   * Returns the state it set, so a caller can assign and use it in one expression.
   */
  static int setState(ColorPopupMenu menu, int state) {
    menu.state = state;
    return state;
  }

  static {
    // Created once when the class loads. The small palette gets no initial colors here.
    largePalette = new ColorHistoryModel(40, defaultSwatches());
    smallPalette = new ColorHistoryModel(8);
  }
}
