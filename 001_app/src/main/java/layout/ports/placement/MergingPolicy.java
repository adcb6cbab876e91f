package layout.ports.placement;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.LayoutGraph;

/**
 * A strategy that decides how to merge pairs of adjacent {@link Rows}.
 */
public class MergingPolicy implements LayoutVisitor {
    /**
     * The first rows are placed after all rows of the second rows; nodes are
     * appended.
     */
    public static final byte ZERO = 0;

    /**
     * The first rows are placed in new rows before the second rows; nodes are
     * appended.
     */
    public static final byte ONE = 1;

    /**
     * The first rows are aligned with the start of the second rows; nodes are
     * appended.
     */
    public static final byte LEFT = 18;

    /**
     * The first rows are aligned with the end of the second rows; nodes are
     * appended.
     */
    public static final byte LEFT_SHIFTED = 34;

    /**
     * The first rows are centered on the second rows; nodes are appended.
     */
    public static final byte RIGHT = 66;

    /**
     * The first rows are aligned with the start of the second rows; nodes are
     * prepended.
     */
    public static final byte RIGHT_SHIFTED = 19;

    /**
     * The first rows are aligned with the end of the second rows; nodes are
     * prepended.
     */
    public static final byte CENTER = 35;

    /**
     * The first rows are centered on the second rows; nodes are prepended.
     */
    public static final byte CENTER_SHIFTED = 67;

    private byte policy;

    /**
     * Creates a new instance with the default strategy.
     */
    public MergingPolicy() {
        this(LEFT);
    }

    /**
     * Creates an instance with the specified merging strategy.
     * 
     * @param mergingPolicy
     *            the strategy to use
     */
    public MergingPolicy(byte mergingPolicy) {
        setPolicy(mergingPolicy);
    }

    /**
     * Gets the current strategy.
     * 
     * @return the current strategy.
     */
    public byte getPolicy() {
        return policy;
    }

    /**
     * Sets the merging strategy to use.
     * 
     * @param mergingPolicy
     *            the current strategy
     */
    public void setPolicy(byte mergingPolicy) {
        // Only the eight listed constants are accepted, so a rejected value leaves the previous
        // policy unchanged.
        switch (mergingPolicy) {
            case ZERO:
            case ONE:
            case LEFT:
            case LEFT_SHIFTED:
            case RIGHT:
            case RIGHT_SHIFTED:
            case CENTER:
            case CENTER_SHIFTED:
                policy = mergingPolicy;
                break;
            default:
                throw new IllegalArgumentException("Invalid merging policy: " + mergingPolicy);
        }
    }

    public void visit(
            LayoutGraph graph,
            NodeEdgeInfoProvider edgeConstraintInfo,
            Rows rows1,
            Rows rows2) {

        // The offset is the rows2 index that the first row of rows1 lands on. Example: rows1 has 2
        // rows, rows2 has 5: LEFT gives 0, LEFT_SHIFTED gives 3, RIGHT gives (5-2)/2 = 1, ONE
        // gives -2.
        switch (getPolicy()) {
            case ONE:
                mergeLayer(rows1, rows2, -rows1.size(), true);
                break;
            case LEFT:
                mergeLayer(rows1, rows2, 0, true);
                break;
            case RIGHT_SHIFTED:
                mergeLayer(rows1, rows2, 0, false);
                break;
            case LEFT_SHIFTED:
                mergeLayer(rows1, rows2, rows2.size() - rows1.size(), true);
                break;
            case CENTER:
                mergeLayer(rows1, rows2, rows2.size() - rows1.size(), false);
                break;
            case RIGHT:
                // Integer division truncates toward zero, so an odd difference centers one row
                // toward the start, and a larger rows1 yields a negative offset.
                mergeLayer(rows1, rows2, (rows2.size() - rows1.size()) / 2, true);
                break;
            case CENTER_SHIFTED:
                mergeLayer(rows1, rows2, (rows2.size() - rows1.size()) / 2, false);
                break;
            // ZERO and any unexpected stored value fall back to appending after the last row of
            // rows2.
            case ZERO:
            default:
                mergeLayer(rows1, rows2, rows2.size(), true);
                break;
        }
    }

    /**
     * Merge rows1 into rows2, with an offset.
     * 
     * @param rows1
     *            the rows that shall be merged into rows2
     * @param rows2
     *            the result collection
     * @param offset
     *            the index in rows2 that the first row of rows1 is merged into;
     *            a negative offset inserts that many new rows at the start
     * @param append
     *            if the nodes of a row are appended at the end or inserted at
     *            the beginning of the target row
     */
    private void mergeLayer(Rows rows1, Rows rows2, int offset, boolean append) {
        int j, k;
        Row r1, r2;
        Slot adjsp, adjtp;

        // A negative offset prepends one empty row per missing position, raising offset to 0 so
        // later indices into rows2 stay valid. Example: offset -2 inserts two rows at index 0.
        for (j = 0; offset < 0; j++, offset++) {
            rows2.insert(rows1.get(j).getKind(), 0);
        }

        for (j = 0; j < rows1.size(); j++) {
            r1 = rows1.get(j);

            k = j + offset;
            // Grows rows2 at its end until index k exists, so rows1 may extend past the end of
            // rows2.
            while (rows2.size() <= k) {
                rows2.insert(r1.getKind(), rows2.size());
            }
            r2 = rows2.get(k);

            if (append) {
                adjsp = r1.getNodes().firstSlot();
                while (adjsp != null) {
                    r2.addNode((Node) adjsp.getValue());
                    adjsp = adjsp.succ();
                }
            } else {
                // Nodes of r1 are walked from last to first and each moved to the front, so they
                // end up before r2's nodes in their original order.
                Bundle targetNodes = r2.getNodes();
                adjtp = r1.getNodes().lastSlot();
                while (adjtp != null) {
                    // append the node, then move its cell to the front
                    r2.addNode((Node) adjtp.getValue());
                    // Relies on add having placed the new node's cell last in the list returned by
                    // nodes().
                    Slot partner = targetNodes.lastSlot();
                    targetNodes.removeSlot(partner);
                    targetNodes.prepend(partner);
                    adjtp = adjtp.pred();
                }
            }
        }
    }

}
