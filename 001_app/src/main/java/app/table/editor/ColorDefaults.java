/*
 * Reads colors, icons and font sizes from the Swing UIManager, and falls back to fixed values when
 * a key is missing, holds the wrong type, or the lookup throws. The label foreground is read once
 * when the class loads and is cached in a static field, while the other lookups query UIManager on
 * every call. Each icon lookup tries a table-specific key and then the matching Tree key before it
 * builds a local icon.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.UIManager;

class ColorDefaults {
    /**
     * Set once at class load, so a later look-and-feel change does not update it.
     */
    private static Color defaultForeground = loadDefaultForeground();

    private ColorDefaults() {
    }

    static Color getDefaultForeground() {
        return defaultForeground;
    }

    /**
     * Returns the first non-null icon from the table key and then the Tree key, and treats a
     * lookup that throws as a miss; expandedIcon follows the same steps with its own keys.
     */
    public static Icon collapsedIcon() {
        Icon icon = null;
        try {
            icon = UIManager.getIcon("TableEditor.collapsedIcon");
        } catch (Exception ignored) {
        }
        if (icon != null) {
            return icon;
        }

        try {
            icon = UIManager.getIcon("Tree.collapsedIcon");
        } catch (Exception ignored) {
        }
        if (icon != null) {
            return icon;
        } else {
            // Neither key resolved, so a new CrossIcon is built on each call.
            return new CrossIcon();
        }

    }

    public static Icon expandedIcon() {
        Icon icon = null;
        try {
            icon = UIManager.getIcon("TableEditor.expandedIcon");
        } catch (Exception ignored) {
        }
        if (icon != null) {
            return icon;
        }

        try {
            icon = UIManager.getIcon("Tree.expandedIcon");
        } catch (Exception ignored) {
        }
        if (icon != null) {
            return icon;
        } else {
            // Neither key resolved, so a new CheckBoxIcon is built on each call.
            return new CheckBoxIcon();
        }

    }

    public static Color getColorOrDefault(String key, Color defaultColor) {
        Object color = null;
        try {
            color = UIManager.get(key);
        } catch (Exception ignored) {
        }

        // Any value that is not a Color, null included, yields the default; for example, a Font
        // stored under the key returns defaultColor.
        return color instanceof Color ? (Color) color : defaultColor;
    }

    public static Color getDefaultColor() {
        return getColorOrDefault("ItemEditor.undefined", Flags.DEFAULT_BACKGROUND);
    }

    public static Color getStyleColor(String key) {
        Color defaultColor;
        // Only these seven keys get a default of their own; any other key falls back to
        // Flags.DEFAULT_BACKGROUND.
        if ("CheckBox.background".equals(key)) {
            defaultColor = Color.gray;
        } else if ("TextArea.inactiveBackground".equals(key)) {
            defaultColor = Color.gray;
        } else if ("TextField.inactiveBackground".equals(key)) {
            defaultColor = Color.gray;
        } else if ("TextArea.background".equals(key)) {
            defaultColor = Color.white;
        } else if ("TextField.background".equals(key)) {
            defaultColor = Color.white;
        } else if ("Label.foreground".equals(key)) {
            defaultColor = Color.black;
        } else if ("Label.disabledForeground".equals(key)) {
            defaultColor = Color.lightGray;
        } else {
            defaultColor = Flags.DEFAULT_BACKGROUND;
        }
        // a non-zero debug level ignores the per-key defaults
        if (Flags.debugLevel != 0) {
            defaultColor = Flags.DEFAULT_BACKGROUND;
        }

        return getColorOrDefault(key, defaultColor);
    }

    public static float getFontSize(String key) {
        try {
            Font font = UIManager.getFont(key);
            if (font != null) {
                return font.getSize2D();
            }
        } catch (Exception ignored) {
        }

        try {
            // Every key falls back to 12 points when UIManager has no font for it or the lookup
            // throws.
            return "Label.font".equals(key) ? 12.0F : 12.0F;
        } catch (Exception e) {
            throw e;
        }
    }

    static void applyFont(Component component, Object font, Font defaultFont) {
        // At debug level zero, a String is taken as a font family name and keeps the default
        // font's style and size; any other value applies defaultFont as it is.
        if (font instanceof String) {
            String fontName = (String) font;
            int fontStyle = defaultFont.getStyle();
            int fontSize = defaultFont.getSize();
            component.setFont(new Font(fontName, fontStyle, fontSize));
            if (Flags.debugLevel == 0) {
                return;
            }
        }

        component.setFont(defaultFont);
    }

    private static Color loadDefaultForeground() {
        Color color = null;
        try {
            color = UIManager.getColor("Label.foreground");
        } catch (Exception ignored) {
        }

        // Falls back to black when the key is absent or reading it throws.
        return color != null ? color : Color.black;
    }


}
