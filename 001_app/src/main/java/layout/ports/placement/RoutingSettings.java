/*
 * Holds the routing parameters of an edge: a routing style object, minimum segment and edge
 * lengths, a minimum slope and distance, and several flags. Each numeric setter rejects negative
 * values with IllegalArgumentException and then leaves the field unchanged. The recursive style
 * setter accepts only the three declared constants. The constructor creates a style and resets it
 * to mode 2, and copy builds a fresh instance filled in through the same checking setters.
 */
package layout.ports.placement;

public class RoutingSettings {
    /**
     * These are the only values setRecursiveEdgeStyle accepts, and 0 is also the field's default.
     */
    public static final int RECURSIVE_STYLE_DEFAULT = 0;
    public static final int RECURSIVE_STYLE_ALTERNATE = 1;
    public static final int RECURSIVE_STYLE_OPPOSITE = 2;

    /**
     * Never null: the constructor creates it and setRoutingStyle refuses null.
     */
    private EdgeStyle routingStyle;
    /**
     * Defaults are 10 for the first segment, 15 for the last, 20 for both minimum lengths, 0.2 for
     * the slope and 10 for the distance.
     */
    private double minFirstSegmentLength = 10.0d;
    private double minLastSegmentLength = 15.0d;
    private double minLength = 20.0d;
    private double minEdgeLength = 20.0d;
    private double minSlope = 0.2d;
    private double minDistance = 10.0d;
    private boolean alternateSides = false;
    private boolean preferSourceSide = false;
    private int recursiveEdgeStyle = RECURSIVE_STYLE_DEFAULT;
    private boolean ignoreNodes = false;

    public RoutingSettings() {
        // The style starts in mode 2; resetStyle(false) sets mode 2 again and sets spacing,
        // smoothing, alignment and padding to 0.
        routingStyle = new EdgeStyle((byte) 2);
        resetStyle(false);
    }

    public void setMinFirstSegmentLength(final double length) {
        try {
            // Only values below zero are refused, so a length of zero is allowed.
            if (length < 0) {

                throw new IllegalArgumentException(
                        "Minimum first segment length must be non-negative: " + length);
            }
            minFirstSegmentLength = length;
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    public double getMinFirstSegmentLength() {
        return minFirstSegmentLength;
    }

    public void setMinLastSegmentLength(final double length) {
        try {
            if (length < 0) {
                throw new IllegalArgumentException(
                        "Minimum last segment length must be non-negative: " + length);

            }
            minLastSegmentLength = length;
        } catch (final IllegalArgumentException e) {
            throw e;
        }

    }

    public double getMinLastSegmentLength() {
        return minLastSegmentLength;
    }

    public void setMinLength(final double minLength) {
        try {
            if (minLength < 0) {
                throw new IllegalArgumentException(
                        "Minimum length must be non-negative: " + minLength);
            }
            this.minLength = minLength;
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    public double getMinLength() {
        return minLength;
    }

    public void setMinDistance(final double distance) {
        try {
            if (distance < 0) {
                throw new IllegalArgumentException(
                        "Minimum distance must be non-negative: " + distance);
            }
            minDistance = distance;
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    public double getMinDistance() {
        return minDistance;
    }

    public void setMinSlope(final double minSlope) {
        try {
            // A slope of zero is allowed; only negative slopes throw.
            if (minSlope < 0) {
                throw new IllegalArgumentException("Negative minimum slope: " + minSlope);
            }
            this.minSlope = minSlope;
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    public double getMinSlope() {
        return minSlope;
    }

    public boolean isAlternateSides() {
        return alternateSides;
    }

    public void setAlternateSides(final boolean alternateSides) {
        this.alternateSides = alternateSides;
    }

    public boolean isPreferSourceSide() {
        return preferSourceSide;
    }

    public void setPreferSourceSide(final boolean preferSourceSide) {
        this.preferSourceSide = preferSourceSide;
    }

    /**
     * With arctic true the mode is 0, which isDefaultRouting reports as default routing; with
     * false it is 2. Either way the other four style values return to 0.
     */
    public void resetStyle(final boolean arctic) {
        byte mode;
        if (arctic) {
            mode = 0;
        } else {
            mode = 2;
        }
        routingStyle.setMode(mode);
        routingStyle.setSpacing((byte) 0);
        routingStyle.setSmoothing((byte) 0);
        routingStyle.setAlignment((byte) 0);
        routingStyle.setPadding((byte) 0);
    }

    public boolean isDefaultRouting() {
        try {
            // A new instance returns false here, because its style stays in mode 2 until
            // resetStyle(true) sets mode 0.
            return routingStyle.getMode() == 0;
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    public EdgeStyle getRoutingStyle() {
        return routingStyle;
    }

    public void setRoutingStyle(final EdgeStyle style) {
        try {
            // Refusing null keeps routingStyle usable for the getMode and resetStyle calls.
            if (style == null) {
                throw new IllegalArgumentException("Routing style must not be null");

            }
            routingStyle = style;
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * EdgeValueMapper reads this value for each edge that has settings.
     */
    public double getMinEdgeLength() {
        return minEdgeLength;
    }

    public void setMinEdgeLength(final double minEdgeLength) {
        try {
            if (minEdgeLength < 0) {
                throw new IllegalArgumentException(
                        "Minimum length must be non-negative: " + minEdgeLength);
            }
            this.minEdgeLength = minEdgeLength;
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    public RoutingSettings copy() {
        // The new instance starts with defaults and its own style object. Each listed value is
        // then passed through the checking setters, and setRoutingStyle hands over this instance's
        // style object rather than a new one.
        final RoutingSettings newStyle = new RoutingSettings();
        newStyle.setRoutingStyle(getRoutingStyle());
        newStyle.setMinDistance(getMinDistance());
        newStyle.setMinLength(getMinLength());
        newStyle.setMinSlope(getMinSlope());
        newStyle.setMinEdgeLength(getMinEdgeLength());
        newStyle.setMinFirstSegmentLength(getMinFirstSegmentLength());
        newStyle.setMinLastSegmentLength(getMinLastSegmentLength());
        newStyle.setAlternateSides(isAlternateSides());
        newStyle.setPreferSourceSide(isPreferSourceSide());
        newStyle.setRecursiveEdgeStyle(getRecursiveEdgeStyle());
        return newStyle;
    }

    public int getRecursiveEdgeStyle() {
        return recursiveEdgeStyle;
    }

    public void setRecursiveEdgeStyle(final int recursiveEdgeStyle) {
        try {
            // Any value other than 0, 1 or 2 throws and keeps the previous style.
            switch (recursiveEdgeStyle) {
                case RECURSIVE_STYLE_DEFAULT:
                case RECURSIVE_STYLE_ALTERNATE:
                case RECURSIVE_STYLE_OPPOSITE: {
                    this.recursiveEdgeStyle = recursiveEdgeStyle;
                    break;
                }
                default:
                    throw new IllegalArgumentException(
                            "Unknown recursive edge style: " + recursiveEdgeStyle);
            }
        } catch (final IllegalArgumentException e) {
            throw e;
        }
    }

    public boolean isIgnoreNodes() {
        return ignoreNodes;
    }

    public void setIgnoreNodes(final boolean value) {
        this.ignoreNodes = value;
    }

}
