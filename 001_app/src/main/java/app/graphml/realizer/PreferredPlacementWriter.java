package app.graphml.realizer;

import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.layout2.EventPoint;

/**
 * Serializer implementation for preferred placement descriptor objects
 * under the namespace "http://www.yworks.com/xml/graphml".
 */
public class PreferredPlacementWriter implements BindingListener {
    /**
     * Separates the names of combined flags.
     */
    private static final String separator = "|";

    /**
     * Writes the value of the event if it is a preferred placement descriptor
     * and marks the event as consumed.
     */
    public void onEvent(BindingEvent event) throws WriteException {
        Object value = event.getValue();

        if (value instanceof EventPoint) {
            writePlacementDescriptor((EventPoint) value, event.getTarget(), event.getContext());

            event.setConsumed(true);
        }
    }

    protected void writePlacementDescriptor(EventPoint descriptor, XmlWriter target, WriteScope ctx) {
        // Every descriptor writes all seven keyed values plus angle and distance. frozen is
        // written only when true and omitted otherwise.
        target.addAttribute("PreferredPlacementDescriptor", "http://www.yworks.com/xml/graphml");

        target.addKeyValue("placement", encodePlacement(descriptor.getPlacement()));
        target.addKeyValue("side", encodeSide(descriptor.getSide()));
        target.addKeyValue("sideReference", encodeSideReference(descriptor.getSideReference()));
        target.addDouble("angle", descriptor.getAngle());
        target.addKeyValue("angleReference", encodeAngleReference(descriptor.getAngleReference()));
        target.addKeyValue("angleRotationOnRightSide", encodeRotation(descriptor.getAngleRotation()));
        target.addKeyValue("angleOffsetOnRightSide", encodeAngleOffset(descriptor.getAngleOffset()));
        target.addDouble("distance", descriptor.getDistance());

        if (descriptor.isFrozen()) {
            target.addBoolean("frozen", true);
        }

        target.beginScope();
    }

    /**
     * Returns the names of the placement flags set in <code>placement</code>,
     * or "anywhere" if none is set.
     */
    private static String encodePlacement(byte placement) {
        // Zero has no flag to name, so it is written as "anywhere" rather than as an empty string.
        if (placement == 0) {
            return "anywhere";
        }

        // Example: placement 5 (1|4) gives "source|center".
        byte[] vals = new byte[] { 1, 2, 4, 8, 16 };
        String[] ids = new String[] {
                           "source", "target", "center", "source_port",
                           "target_port"
                       };

        return joinFlags(placement, vals, ids);
    }

    /**
     * Returns the names of the side flags set in <code>side</code>,
     * or "anywhere" if none is set.
     */
    private static String encodeSide(byte side) {
        if (side == 0) {
            return "anywhere";
        }

        // -128 is the byte with only the high bit set, since 128 does not fit a signed byte.
        // Example: side -96 (bits 128 and 32) gives "on_edge|right", and 96 gives "on_edge|left".
        byte[] vals = new byte[] { 32, 64, -128 };
        String[] ids = new String[] { "on_edge", "left", "right" };

        return joinFlags(side, vals, ids);
    }

    /**
     * Returns the names of the side reference flags set in
     * <code>sideReference</code>.
     */
    private static String encodeSideReference(byte sideReference) {
        // There is no zero case here or in the three encoders below, so 0 gives an empty string.
        byte[] vals = new byte[] { 1, 2, 4 };
        String[] ids = new String[] {
                           "relative_to_edge_flow", "absolute_left_in_north",
                           "absolute_right_in_north"
                       };

        return joinFlags(sideReference, vals, ids);
    }

    /**
     * Returns the names of the angle reference flags set in
     * <code>angleReference</code>.
     */
    private static String encodeAngleReference(byte angleReference) {
        byte[] vals = new byte[] { 1, 2 };
        String[] ids = new String[] { "absolute", "relative_to_edge_flow" };

        return joinFlags(angleReference, vals, ids);
    }

    /**
     * Returns the names of the rotation flags set in <code>rotation</code>.
     */
    private static String encodeRotation(byte rotation) {
        byte[] vals = new byte[] { 1, 2 };
        String[] ids = new String[] { "co", "counter" };

        return joinFlags(rotation, vals, ids);
    }

    /**
     * Returns the names of the angle offset flags set in
     * <code>angleOffset</code>.
     */
    private static String encodeAngleOffset(byte angleOffset) {
        byte[] vals = new byte[] { 1, 2 };
        // Flags 1 and 2 are named "0" and "180". If both are set the result is "0|180".
        String[] ids = new String[] { "0", "180" };

        return joinFlags(angleOffset, vals, ids);
    }

    /**
     * Goes through the specified values and matches them to the specified <code>byte</code>
     * flags. For every match, the string for the value is added to the returned
     * <code>String</code>. The strings are separated by {@link #separator}.
     * @param flags The <code>byte</code> flags that need to be
     *           represented as <code>String</code>.
     * @param vals The <code>byte</code> values to be used for encoding.
     * @param ids  The <code>String</code>-based representations
     *           of the values in <code>vals</code>.
     *
     * @return A <code>String</code> representation of the flags set in <code>flags</code>.
     */
    private static String joinFlags(byte flags, byte[] vals, String[] ids) {
        String sep = "";
        StringBuffer buffer = new StringBuffer();

        for (int i = 0, n = vals.length; i < n; i++) {
            // With single-bit values this is a plain bit test. Names follow the order of vals, and
            // bits not listed in vals are dropped silently.
            if ((flags & vals[i]) == vals[i]) {
                buffer.append(sep).append(ids[i]);
                sep = separator;
            }
        }

        return buffer.toString();
    }
}
