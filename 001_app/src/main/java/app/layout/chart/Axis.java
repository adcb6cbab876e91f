package app.layout.chart;

import app.geom.Distance;

/**
 * The settings of a bus that its backbone search ({@link RouterAdapter}) reads: the grid its
 * segments snap to in compact mode (the port's model is the grid's origin, the gap its spacing),
 * the shortest and longest span of a bus segment, and the spacing kept to nodes and edges.
 */
class Axis {
    private final Port port;
    private final boolean compact;
    private final double gap;
    private final double minSpan;
    private final double maxSpan;
    private final double nodeSpacing;
    private final double edgeSpacing;

    Axis(Distance gridOrigin, double gap, boolean compact, double minSpan, double maxSpan, double nodeSpacing,
            double edgeSpacing) {
        this.port = new Port(gridOrigin);
        this.gap = gap;
        this.compact = compact;
        this.minSpan = minSpan;
        this.maxSpan = maxSpan;
        this.nodeSpacing = nodeSpacing;
        this.edgeSpacing = edgeSpacing;
    }

    Port getPort() {
        return port;
    }

    boolean isCompact() {
        return compact;
    }

    double getGap() {
        return gap;
    }

    double getMinSpan() {
        return minSpan;
    }

    double getMaxSpan() {
        return maxSpan;
    }

    double getNodeSpacing() {
        return nodeSpacing;
    }

    double getEdgeSpacing() {
        return edgeSpacing;
    }

    /** The sides of a node, as port candidates name them, in the order of its box's sides ({@link GeometryUtils#getSides}): north, east, south, west. */
    static int[] sideFlags() {
        return new int[] {1, 4, 2, 8};
    }

    /** Where the bus's segments are put on the grid: the grid's origin. */
    static final class Port {
        private final Distance model;

        Port(Distance model) {
            this.model = model;
        }

        Distance getModel() {
            return model;
        }
    }
}
