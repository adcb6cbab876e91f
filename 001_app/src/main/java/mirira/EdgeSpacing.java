/*
 * Holds a mutable spacing value with a mode byte, MODE_PRIMARY (0) or MODE_SECONDARY (1); neither
 * the constructor nor setMode checks the mode against these constants.
 */
package mirira;

class EdgeSpacing {
    public static final byte MODE_PRIMARY = 0;
    public static final byte MODE_SECONDARY = 1;
    private double spacing;
    private byte mode;

    EdgeSpacing(double spacing, byte mode) {
        this.mode = mode;
        this.spacing = spacing;
    }

    public byte getMode() {
        return this.mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public double getSpacing() {
        return this.spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }
}
