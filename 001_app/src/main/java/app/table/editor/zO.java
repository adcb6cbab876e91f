/*
 * Decides where a dialog appears, using one of five fixed placement rules held as zO instances.
 * resolvePolicy finds the rule for an owner through lookupSetting and falls back to
 * WINDOW_ANCESTOR. placeDialog moves a window by that rule. resolveComponent instead returns the
 * component a dialog should be parented on, as FileOptionCellEditor does for its chooser.
 */
package app.table.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public final class zO {
    /**
     * The int kind selects the case in place and resolveComponent: 0 centers on screen, 1 uses the
     * owner's window, 2 a panel, 3 a configured parent component, 4 the owner itself.
     */
    public static final zO SCREEN_CENTER = new zO(0);
    public static final zO WINDOW_ANCESTOR = new zO(1);
    public static final zO PANEL = new zO(2);
    public static final zO PARENT_COMPONENT = new zO(3);
    public static final zO COMPONENT = new zO(4);
    private final int kind;

    private zO(int kind) {
        this.kind = kind;
    }

    private void place(Flags flags, JComponent owner, Window dialog) {
        boolean debug = Flags.debugLevel != 0;
        switch (this.kind) {
            case 0:
                centerOnScreen(dialog);
                if (!debug) {
                    return;
                }
            case 1:
                positionRelativeTo(owner, dialog);
                if (!debug) {
                    return;
                }
            case 2:
                // Anchors on the component of the OptionTablePanel behind the owner's model; for
                // any other owner the anchor is null, which Swing treats as centering on screen.
                dialog.setLocationRelativeTo(getTableComponent(owner));
                if (!debug) {
                    return;
                }
            case 3:
                placeRelativeToParent(flags, owner, dialog);
                if (!debug) {
                    return;
                }
            case 4:
                dialog.setLocationRelativeTo(owner);
                if (!debug) {
                    return;
                }
                centerOnScreen(dialog);
                break;
            default:
                centerOnScreen(dialog);
        }
    }

    /**
     * Centers horizontally and places the window a third of the free height down, so a 400x300
     * window on a 1920x1080 screen goes to (760, 260). A window larger than the screen on an axis
     * is pinned to 0 on that axis.
     */
    private static void centerOnScreen(Window w) {
        Dimension m = w.getSize();
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        int x = s.width - m.width;
        int y = s.height - m.height;
        x = x > 0 ? x / 2 : 0;
        y = y > 0 ? y / 3 : 0;
        w.setLocation(x, y);
    }

    private static void positionRelativeTo(JComponent owner, Window dialog) {
        if (owner == null) {
            // Without an owner, a null anchor centers the dialog on the screen.
            dialog.setLocationRelativeTo((Component) null);
            if (Flags.debugLevel == 0) {
                return;
            }
        }

        dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(owner));
    }

    private static Component getTableComponent(JComponent owner) {
        if (owner instanceof JTable) {
            JTable table = (JTable) owner;
            TableModel m = table.getModel();
            if (m instanceof OptionTableModel) {
                return ((OptionTableModel) m).getPanel().getComponent();
            }
        }

        return null;
    }

    private static void placeRelativeToParent(Flags flags, JComponent owner, Window dialog) {
        Component anchor = resolveParent(flags, owner);
        dialog.setLocationRelativeTo(anchor);
    }

    static void placeDialog(Flags flags, JComponent owner, Window dialog) {
        resolvePolicy(flags, owner).place(flags, owner, dialog);
    }

    /**
     * Returns the anchor for the rule rather than moving anything. That anchor is null for screen
     * centering, the owner's window (null without an owner), the given panel, the configured
     * parent, or the owner.
     */
    static Component resolveComponent(Flags flags, JComponent owner, JComponent panel) {
        zO p = resolvePolicy(flags, owner);
        switch (p.kind) {
            case 0:
                return null;
            case 1:
                return owner == null ? null : SwingUtilities.getWindowAncestor(owner);
            case 2:
                return panel;
            case 3:
               return resolveParent(flags, owner);
            case 4:
                return owner;
            default:
                return panel;
        }
    }

    private static Component resolveParent(Flags flags, JComponent owner) {
        // The Class objects used for the type checks are looked up once and cached in
        // ComponentFactory's static fields.
        Class type = ComponentFactory.componentClass == null ? (ComponentFactory.componentClass = ComponentFactory.classForName("java.awt.Component")) : ComponentFactory.componentClass;
        // There is no fallback here: without a Component under the parent key the result is null,
        // and a dialog placed against it is centered on screen.
        Object obj = lookupSetting(flags, owner, ComponentFactory.PARENT_COMPONENT_KEY, type, null);
        return (Component) obj;
    }

    private static zO resolvePolicy(Flags flags, JComponent owner) {
        Class type = ComponentFactory.locationPolicyClass == null ? (ComponentFactory.locationPolicyClass = ComponentFactory.classForName("z.k.zO")) : ComponentFactory.locationPolicyClass;
        zO fallback = WINDOW_ANCESTOR;

        // Any value not of the looked-up type, including a missing one, yields WINDOW_ANCESTOR.
        Object obj = lookupSetting(flags, owner, ComponentFactory.LOCATION_POLICY_KEY, type, fallback);
        return (zO) obj;
    }

    // looks in the flags first, then in the table panel's overrides, then in its context
    private static Object lookupSetting(Flags flags, JComponent owner, String key, Class type, Object fallback) {
        // flags must be non-null here; a value of the wrong type is ignored and the next source is
        // tried, ending with the fallback.
        Object obj = flags.getAttribute(key);
        if (type.isInstance(obj)) {
            return obj;
        }

        if (owner instanceof JTable) {
            TableModel m = ((JTable) owner).getModel();
            if (m instanceof OptionTableModel) {
                OptionTablePanel panel = ((OptionTableModel) m).getPanel();
                Map overrides = panel.getOverrides();
                if (overrides != null) {
                    Object value = overrides.get(key);
                    if (type.isInstance(value)) {
                        return value;
                    }
                }

                AppContext context = panel.getContext();
                if (context != null) {
                    Object value = context.getAttribute(key);
                    if (type.isInstance(value)) {
                        return value;
                    }
                }
            }
        }

        return fallback;
    }
}
