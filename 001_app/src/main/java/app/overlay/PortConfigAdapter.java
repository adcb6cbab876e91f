/*
 * Adapts a map of implementations, keyed by class, to the port configuration, renderer and style
 * interfaces. The constructor loads three classes by name and records whether the map holds an
 * instance of each under its own class. containsPoint, intersects and paintNode rely on those
 * flags and throw IllegalStateException when the matching one is false. Each of these calls works
 * on a state prepared for the given realizer from the shared state, while the color and label
 * model accessors read and write the shared state directly. Loaded classes are cached in static
 * fields after the first lookup.
 */
package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Map;

public class PortConfigAdapter implements PortConfiguration, PortRenderer, PortStyle {
    /**
     * Key passed to StateCopier.copyInto, together with the map, when the shared state is made.
     */
    private static final String TEMPORARY_KEY="y.view.PortConfigurationAdapter.TEMPORARY";
    /**
     * Key under which prepareState stores the realizer in each per-call state.
     */
    private static final String PORT_KEY="y.view.PortConfigurationAdapter.PORT";
    /**
     * Template for every shared state: point (0, 0), null fill, outline and highlight colors, and
     * no entries.
     */
    private static final ConnectionEnd DEFAULT_STATE=createDefaultState();
    private final ConnectionEnd state;
    private final boolean containsTestAvailable;
    private final boolean intersectTestAvailable;
    private final boolean paintAvailable;
    /**
     * While false, per-call states are never temporary; while true, the realizer also has to
     * agree.
     */
    private boolean temporary;
    static Class paletteType;
    static Class painterType;
    static Class viewportType;
    static Class hotSpotType;

    /**
     * createState adds a HotSpotState to the given map when it lacks an instance of that class, so
     * the caller's map can change.
     */
    public PortConfigAdapter(Map table) {
        state=createState(table);
        try {
            if (paletteType==null) {paletteType=loadClass("z.F.Q");}
            containsTestAvailable=hasInstance(paletteType, table);
            if (painterType==null) {painterType=loadClass("z.F.RZ");}
            intersectTestAvailable=hasInstance(painterType, table);
            if (viewportType==null) {viewportType=loadClass("z.F.WK");}
            paintAvailable=hasInstance(viewportType, table);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean flag) {
        temporary=flag;
    }

    public boolean containsPoint(final NodeRealizer row, final double x, final double y) {
        try {
            if (containsTestAvailable) {
                ConnectionEnd key=stateFor(row);
                return key.contains(x, y);
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        throw new IllegalStateException("No ContainsTest implementation");
    }

    public void paintNode(final NodeRealizer row, final Graphics2D table) {
        try {
            if (paintAvailable) {
                ConnectionEnd key=stateFor(row);
                boolean temporary0;
                try {
                    // This replaces the temporary flag that prepareState set from isHighlighted;
                    // for painting, it depends on NodeRealizer.isPaintedTemporary instead.
                    temporary0=isTemporary() && NodeRealizer.isPaintedTemporary(row, table);
                    key.setTemporary(temporary0);
                    key.paint(table);
                    if (!ConnectionEnd.debugFlag) {
                        return;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        throw new IllegalStateException("No Painter implementation.");
    }

    public boolean intersects(final NodeRealizer row, final double x, final double y, final double width, final double height, final Point2D point2D) {
        try {
            if (intersectTestAvailable) {
                ConnectionEnd key=stateFor(row);
                return key.intersects(x, y, width, height, point2D);
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        throw new IllegalStateException("No IntersectionTest implementation.");
    }

    public Color getFillColor() {
        return this.state.getFillColor();
    }

    public void setFillColor(final Color color) {
        this.state.setFillColor(color);
    }

    public Color getOutlineColor() {
        return this.state.getOutlineColor();
    }

    public void setOutlineColor(final Color color) {
        this.state.setOutlineColor(color);
    }

    public Color getHighlightColor() {
        return this.state.getHighlightColor();
    }

    public void setHighlightColor(final Color color) {
        this.state.setHighlightColor(color);
    }

    public StrokeFactory getLabelModel() {
        return this.state.getLabelModel();
    }

    public void setLabelModel(final StrokeFactory model) {
        this.state.setLabelModel(model);
    }

    /**
     * Builds a MutableConnectionEnd from the given state, stores the realizer under PORT_KEY and
     * sets the owning realizer. It marks the state temporary only when both this adapter and the
     * realizer's highlight say so; subclasses can override it to add more.
     */
    protected ConnectionEnd prepareState(final ConnectionEnd connectionEnd, final NodeRealizer row) {
        MutableConnectionEnd table=new MutableConnectionEnd(connectionEnd);
        boolean temporary0;
        try {
            table.put(PORT_KEY, row);
            table.setOwnerRealizer(NodeRealizer.realizerOf(row));
            temporary0=isTemporary() && row.isHighlighted();
            table.setTemporary(temporary0);
            return table;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    private ConnectionEnd stateFor(final NodeRealizer row) {
        return prepareState(this.state, row);
    }

    private static ConnectionEnd createDefaultState() {
        MutableConnectionEnd v1=new MutableConnectionEnd();
        v1.setPoint(0, 0);
        v1.setFillColor((Color)null);
        v1.setOutlineColor((Color)null);
        v1.setHighlightColor((Color)null);
        try {
            // Removes entries one at a time from index 0 until the size is 0, leaving the template
            // with no entries.
            while (v1.size() > 0) {
                v1.remove(v1.getAt(0));
            }
            return v1;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Makes the shared state: ensures the map holds an instance of the hot-spot class under that
     * class, builds a state from DEFAULT_STATE, and passes it, TEMPORARY_KEY and the map to
     * StateCopier.copyInto.
     */
    private static ConnectionEnd createState(Map table) {
        Class c1;
        try {
            if (hotSpotType==null) {hotSpotType=loadClass("z.F.gt");}
            c1=hotSpotType;
            if (!hasInstance(c1, table)) {
                if (hotSpotType==null) {hotSpotType=loadClass("z.F.gt");}
                table.put(hotSpotType, new HotSpotState());
            }
            MutableConnectionEnd v3=new MutableConnectionEnd(DEFAULT_STATE);
            StateCopier.copyInto(v3, TEMPORARY_KEY, table);
            return v3;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * True only when the value stored under the class key is an instance of that class; a missing
     * entry gives null, which is an instance of nothing.
     */
    private static boolean hasInstance(Class type, Map table) {
        return type.isInstance(table.get(type));
    }

    /**
     * A missing class becomes NoClassDefFoundError, which is an Error, so callers that catch only
     * exceptions do not stop it.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
