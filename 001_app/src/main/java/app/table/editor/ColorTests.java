package app.table.editor;

import java.awt.Color;

/**
 * An option holding a colour. Attributes say how editors show it: as RGB text, with alpha, with
 * a popup of palettes, recent colours and a colour chooser, and whether "no colour" is allowed.
 */
public class ColorTests extends BaseOption {
   public static final String SHOW_RGB_KEY = "ColorOptionItem.showRgb";
   public static final String SHOW_ALPHA_KEY = "ColorOptionItem.showAlpha";
   public static final String NULLABLE_KEY = "ColorOptionItem.nullable";
   public static final String POPUP_KEY = "ColorOptionItem.popup";
   public static final String RECENT_COLORS_KEY = "ColorOptionItem.recentColors";
   public static final String DEFAULT_SWATCHES_KEY = "ColorOptionItem.defaultSwatches";
   public static final String LARGE_PALETTE_KEY = "ColorOptionItem.largePalette";
   public static final String SMALL_PALETTE_KEY = "ColorOptionItem.smallPalette";
   public static final String MORE_COLORS_KEY = "ColorOptionItem.moreColors";
   public static final String READ_ONLY_KEY = "ColorOptionItem.readOnly";

   public ColorTests(String name, Color value) {
      super(name, value);
      setItemClass(Color.class);
   }

   public String getTypeName() {
      return "Color";
   }

   public void setValue(Object value) {
      if (value != null && !(value instanceof Color))
         throw new IllegalArgumentException("argument type mismatch");
      super.setValue(value);
   }

   private boolean flag(String key, boolean def) {
      Object v = getAttribute(key);
      return v == null ? def : Boolean.TRUE.equals(v);
   }

   public boolean isNullable() { return flag(NULLABLE_KEY, false); }
   public boolean isReadOnly() { return flag(READ_ONLY_KEY, false); }
   public boolean showNoColor() { return isNullable(); }
   public boolean showLargePalette() { return flag(LARGE_PALETTE_KEY, true); }
   public boolean showSmallPalette() { return flag(SMALL_PALETTE_KEY, false); }
   public boolean showMoreColors() { return flag(MORE_COLORS_KEY, true); }
   public boolean usesPopupMenu() { return flag(POPUP_KEY, true); }
   public boolean showsRecentColors() { return flag(RECENT_COLORS_KEY, true); }
   public boolean showsDefaultSwatches() { return flag(DEFAULT_SWATCHES_KEY, true); }

   static boolean showRgbOf(Flags o) { return Boolean.TRUE.equals(o.getAttribute(SHOW_RGB_KEY)); }
   static boolean showAlphaOf(Flags o) { return Boolean.TRUE.equals(o.getAttribute(SHOW_ALPHA_KEY)); }
   /** Whether palette swatches can be selected, and whether they show their icon. */
   static boolean cellWidthOf(ColorTests o) { return !o.isReadOnly(); }
   static boolean cellHeightOf(ColorTests o) { return showRgbOf(o); }
   static boolean getColorSpace(ColorTests o) { return showRgbOf(o); }
   static boolean getAlphaMode(ColorTests o) { return showAlphaOf(o); }
   /** A colour value is shown as numbers; any other value as text. */
   static boolean isNumeric(Object value) { return value instanceof Color; }
   static boolean isRightAligned(Object value) { return value instanceof Color; }
}
