package app.graph.route;

/**
 * Container of layout parameters. Negative values passed
 * to a setter restore that parameter's default.
 * <p/>
 * Subclasses may override {@link #newInstance()} so that
 * {@link #copy()} returns an instance of their own type.
 */
public class LayoutBounds {

    /**
     * Preset with the default values.
     */
    public static final LayoutBounds DEFAULT = new LayoutBounds();

    /**
     * Preset with a larger pad, a smaller unit and a smaller label gap.
     */
    public static final LayoutBounds COMPACT = new LayoutBounds();

    /**
     * Preset with a larger unit and a larger label gap.
     */
    public static final LayoutBounds LOOSE;

    /**
     * Preset with a smaller pad and a large minimum gap.
     */
    public static final LayoutBounds WIDE;

    /**
     * The default pad.
     */
    private static final double DEFAULT_PAD = 3.00;

    /**
     * The default min gap.
     */
    private static final double DEFAULT_MIN_GAP = 2.00;

    /**
     * The default unit.
     */
    private static final double DEFAULT_UNIT = 1.00;

    /**
     * The default lab gap.
     */
    private static final double DEFAULT_LABEL_GAP = 7.00;

    /**
     * The default max length.
     */
    private static final double DEFAULT_MAX_LENGTH = 50.00;

    /**
     * The default time limit.
     */
    private static final double DEFAULT_TIME_LIMIT = 3000.00;

    /**
     * The default interval.
     */
    private static final double DEFAULT_INTERVAL = 60.00;

    /**
     * The default line height.
     */
    private static final double DEFAULT_LINE_HEIGHT = 13.00;

    /**
     * The default row height.
     */
    private static final double DEFAULT_ROW_HEIGHT = 13.00;

    /**
     * The default cell size.
     */
    private static final double DEFAULT_CELL_SIZE = 10.00;

    /**
     * The default cell gap.
     */
    private static final double DEFAULT_CELL_GAP = 10.00;

    /**
     * The default border.
     */
    private static final double DEFAULT_BORDER = 5.00;

    /**
     * The default spread.
     */
    private static final double DEFAULT_SPREAD = 6.00;

    /**
     * The default radius.
     */
    private static final double DEFAULT_RADIUS = 12.00;

    /**
     * The default step.
     */
    private static final double DEFAULT_STEP = 10.00;

    /**
     * The default base height.
     */
    private static final double DEFAULT_BASE_HEIGHT = 14.00;

    /**
     * The default offset.
     */
    private static final double DEFAULT_OFFSET = 7.00;

    /**
     * The default cap.
     */
    private static final double DEFAULT_CAP = 10000.00;

    /**
     * The default extent.
     */
    private static final double DEFAULT_EXTENT = 25.00;

    /**
     * The default inset.
     */
    private static final double DEFAULT_INSET = DEFAULT_LINE_HEIGHT - 4.00;

    /**
     * The default margin.
     */
    static final double DEFAULT_MARGIN = 4.50;

    /**
     * These initializers also run while DEFAULT and COMPACT are built during class initialization.
     * They see the right values because every DEFAULT_ constant is a compile-time constant; for
     * example DEFAULT_INSET is 13 - 4 = 9.
     */
    private double minGap = DEFAULT_MIN_GAP;
    private double pad = DEFAULT_PAD;
    private double margin = DEFAULT_MARGIN;
    private double unit = DEFAULT_UNIT;
    private double labelGap = DEFAULT_LABEL_GAP;
    private double maxLength = DEFAULT_MAX_LENGTH;
    private double timeLimit = DEFAULT_TIME_LIMIT;
    private double interval = DEFAULT_INTERVAL;
    private double lineHeight = DEFAULT_LINE_HEIGHT;
    private double rowHeight = DEFAULT_ROW_HEIGHT;
    private double cellSize = DEFAULT_CELL_SIZE;
    private double cellGap = DEFAULT_CELL_GAP;
    private double border = DEFAULT_BORDER;
    private double spread = DEFAULT_SPREAD;
    private double radius = DEFAULT_RADIUS;
    private double step = DEFAULT_STEP;
    private double baseHeight = DEFAULT_BASE_HEIGHT;
    private double offset = DEFAULT_OFFSET;
    private double cap = DEFAULT_CAP;
    private double extent = DEFAULT_EXTENT;
    private double inset = DEFAULT_INSET;

    /**
     * Creates a new data parameter.
     */
    protected LayoutBounds() {
    }

    static {
        // COMPACT doubles the default pad (3 to 6), halves the unit (1 to 0.5) and lowers the
        // label gap from 7 to 3. Every preset is one shared, mutable instance: a setter called on
        // it changes it for all users, while copy() gives an independent object.
        COMPACT.setPad(6.00);
        COMPACT.setUnit(.50);
        COMPACT.setLabelGap(3.00);
        // LOOSE sets unit 5 and label gap 10, and WIDE sets pad 1 and min gap 100; all other
        // values keep their defaults.
        LOOSE = new LayoutBounds();
        LOOSE.setUnit(5.00);
        LOOSE.setLabelGap(10.00);
        WIDE = new LayoutBounds();
        WIDE.setPad(1.00);
        WIDE.setMinGap(100.00);
    }

    /**
     * Gets the margin.
     *
     * @return the margin amount
     */
    public double getMargin() {
        return margin;
    }

    /**
     * Sets the margin.
     *
     * @param margin the margin amount
     */
    public void setMargin(double margin) {
        // A negative input restores the default, while zero is kept. NaN is not less than 0 and is
        // stored as given. Every setter in this class follows the same rule.
        this.margin = margin < 0? DEFAULT_MARGIN : margin;
    }

    /**
     * Gets the min gap.
     * 
     * @return    the min gap
     */
    public double getMinGap() {
        return minGap;
    }

    /**
     * Sets the min gap.
     *
     * @param minGap               the value
     */
    public void setMinGap(double minGap) {
        // Example: setMinGap(-1) stores 2, and setMinGap(0) stores 0.
        this.minGap = minGap < 0? DEFAULT_MIN_GAP : minGap;
    }

    /**
     * Gets the pad.
     *
     * @return    the pad
     */
    public double getPad() {
        return pad;
    }

    /**
     * Sets the pad.
     *
     * @param pad the pad
     */
    public void setPad(double pad) {
        this.pad = pad < 0? DEFAULT_PAD : pad;
    }

    /**
     * Gets the unit.
     *
     * @return    the unit
     */
    public double getUnit() {
        return unit;
    }

    /**
     * Sets the unit.
     *
     * @param unit  the value
     */
    public void setUnit(double unit) {
        this.unit = unit < 0? DEFAULT_UNIT : unit;
    }

    /**
     * Gets the label gap.
     *
     * @return    the label gap
     */
    public double getLabelGap() {
        return labelGap;
    }

    /**
     * Sets the label gap.
     *
     * @param labelGap  the label gap
     */
    public void setLabelGap(double labelGap) {
        this.labelGap = labelGap < 0? DEFAULT_LABEL_GAP : labelGap;
    }

    /**
     * Gets the max length.
     *
     * @return    the max length
     */
    public double getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the max length.
     *
     * @param maxLength  the max length
     */
    public void setMaxLength(double maxLength) {
        this.maxLength = maxLength < 0? DEFAULT_MAX_LENGTH : maxLength;
    }

    /**
     * Gets the time limit.
     *
     * @return    the time limit
     */
    public double getTimeLimit() {
        return timeLimit;
    }

    /**
     * Sets the time limit.
     *
     * @param timeLimit  the time limit
     */
    public void setTimeLimit(double timeLimit) {
        // Example: setTimeLimit(-5) restores 3000.
        this.timeLimit = timeLimit < 0? DEFAULT_TIME_LIMIT : timeLimit;
    }

    /**
     * Gets the interval.
     *
     * @return    the interval
     */
    public double getInterval() {
        return interval;
    }

    /**
     * Sets the interval.
     *
     * @param interval  the interval
     */
    public void setInterval(double interval) {
        this.interval = interval < 0? DEFAULT_INTERVAL : interval;
    }

    /**
     * Gets the line height.
     *
     * @return    the line height
     */
    public double getLineHeight() {
        return lineHeight;
    }

    /**
     * Sets the line height.
     *
     * @param lineHeight  the line height
     */
    public void setLineHeight(double lineHeight) {
        this.lineHeight = lineHeight < 0? DEFAULT_LINE_HEIGHT : lineHeight;
    }

    /**
     * Gets the row height.
     *
     * @return    the row height
     */
    public double getRowHeight() {
        return rowHeight;
    }

    /**
     * Sets the row height.
     *
     * @param rowHeight  the row height
     */
    public void setRowHeight(double rowHeight) {
        this.rowHeight = rowHeight < 0? DEFAULT_ROW_HEIGHT : rowHeight;
    }

    /**
     * Gets the cell size.
     *
     * @return    the cell size
     */
    public double getCellSize() {
        return cellSize;
    }

    /**
     * Sets the cell size.
     *
     * @param cellSize  the cell size
     */
    public void setCellSize(double cellSize) {
        this.cellSize = cellSize < 0? DEFAULT_CELL_SIZE : cellSize;
    }

    /**
     * Gets the cell gap.
     *
     * @return    the cell gap
     */
    public double getCellGap() {
        return cellGap;
    }

    /**
     * Sets the cell gap.
     *
     * @param cellGap  the cell gap
     */
    public void setCellGap(double cellGap) {
        this.cellGap = cellGap < 0? DEFAULT_CELL_GAP : cellGap;
    }

    /**
     * Gets the border.
     *
     * @return    the border
     */
    public double getBorder() {
        return border;
    }

    /**
     * Sets the border.
     *
     * @param border  the border
     */
    public void setBorder(double border) {
        this.border = border < 0? DEFAULT_BORDER : border;
    }

    /**
     * Gets the spread.
     *
     * @return    the spread
     */
    public double getSpread() {
        return spread;
    }

    /**
     * Sets the spread.
     *
     * @param spread  the spread
     */
    public void setSpread(double spread) {
        this.spread = spread < 0? DEFAULT_SPREAD : spread;
    }

    /**
     * Sets the radius.
     *
     * @param radius the radius
     */
    public void setRadius(double radius) {
        this.radius = radius < 0? DEFAULT_RADIUS : radius;
    }

    /**
     * Gets the radius.
     *
     * @return the radius
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Sets the step.
     *
     * @param step the step
     */
    public void setStep(double step) {
        this.step = step < 0? DEFAULT_STEP : step;
    }

    /**
     * Gets the step.
     *
     * @return the step
     */
    public double getStep() {
        return step;
    }

    /**
     * Sets the base height.
     *
     * @param baseHeight the value
     */
    public void setBaseHeight(double baseHeight) {
        this.baseHeight = baseHeight < 0? DEFAULT_BASE_HEIGHT : baseHeight;
    }

    /**
     * Gets the base height.
     *
     * @return the value
     */
    public double getBaseHeight() {
        return baseHeight;
    }

    /**
     * Sets the offset.
     *
     * @param offset the value
     */
    public void setOffset(double offset) {
        this.offset = offset < 0? DEFAULT_OFFSET : offset;
    }

    /**
     * Gets the offset.
     *
     * @return the value
     */
    public double getOffset() {
        return offset;
    }

    /**
     * Sets the cap.
     *
     * @param cap  the value
     */
    public void setCap(double cap) {
        this.cap = cap < 0? DEFAULT_CAP : cap;
    }

    /**
     * Gets the cap.
     *
     * @return the value
     */
    public double getCap() {
        return cap;
    }

    /**
     * Sets the extent.
     *
     * @param extent  the value
     */
    public void setExtent(double extent) {
        this.extent = extent < 0? DEFAULT_EXTENT : extent;
    }

    /**
     * Gets the extent.
     *
     * @return the value
     */
    public double getExtent() {
        return extent;
    }

    /**
     * Sets the inset.
     *
     * @param inset the value
     */
    public void setInset(double inset) {
        this.inset = inset < 0? DEFAULT_INSET : inset;
    }

    /**
     * Gets the inset.
     *
     * @return the value
     */
    public double getInset() {
        return inset;
    }

    /**
     * Implements a copy of this object.
     *
     * @return    the copy
     */
    public LayoutBounds copy() {
        // newInstance decides the runtime type. A subclass that does not override it gets a plain
        // LayoutBounds, which loses the subclass's own fields.
        LayoutBounds copy = newInstance();
        copyFields(this, copy);
        return copy;
    }

    /**
     * Copies all data fields from one
     * object to another.
     * 
     * @param src  the source
     * @param dest  the destination
     */
    static void copyFields(LayoutBounds src, LayoutBounds dest) {
        // Fields are written directly, so the setters' negative check is skipped. Values are read
        // through the getters, so a subclass override of a getter decides what is copied. A field
        // added to the class must also be added here, or copies keep its default.
        dest.minGap = src.getMinGap();
        dest.pad = src.getPad();
        dest.unit = src.getUnit();
        dest.timeLimit = src.getTimeLimit();
        dest.interval = src.getInterval();
        dest.lineHeight = src.getLineHeight();
        dest.rowHeight = src.getRowHeight();
        dest.cellSize = src.getCellSize();
        dest.cellGap = src.getCellGap();
        dest.border = src.getBorder();
        dest.spread = src.getSpread();
        dest.radius = src.getRadius();
        dest.step = src.getStep();
        dest.baseHeight = src.getBaseHeight();
        dest.offset = src.getOffset();
        dest.cap = src.getCap();
        dest.extent = src.getExtent();
        dest.inset = src.getInset();
        dest.margin = src.getMargin();
        dest.labelGap = src.getLabelGap();
        dest.maxLength = src.getMaxLength();
        dest.bendPenalty = src.getBendPenalty();
        dest.edgeCrossingPenalty = src.getEdgeCrossingPenalty();
        dest.nodeCrossingPenalty = src.getNodeCrossingPenalty();
    }

    private double bendPenalty = 3;
    private double edgeCrossingPenalty = 1;
    private double nodeCrossingPenalty = 7;

    /**
     * The cost of a bend, as penalty settings of an edge descriptor.
     */
    public double getBendPenalty() {
        return bendPenalty;
    }

    public void setBendPenalty(double penalty) {
        this.bendPenalty = penalty;
    }

    /**
     * The cost of crossing another edge.
     */
    public double getEdgeCrossingPenalty() {
        return edgeCrossingPenalty;
    }

    public void setEdgeCrossingPenalty(double penalty) {
        this.edgeCrossingPenalty = penalty;
    }

    /**
     * The cost of crossing a node.
     */
    public double getNodeCrossingPenalty() {
        return nodeCrossingPenalty;
    }

    public void setNodeCrossingPenalty(double penalty) {
        this.nodeCrossingPenalty = penalty;
    }

    /*
     * The stages' weights, read by them only; nothing sets other values, so each stays 1 (a
     * positive weight switches its stage on), and the limits a weight must reach to count in the
     * search's lower bound stay 0.
     */
    /** The cost of a step that goes back against the direction from the path's first cell to its first target cell (ReentryPenalty). */
    private final double weight = 1;
    /** The cost factor of crossing a node label (NodeLabelCrossingPenalty). */
    private final double penaltyWeight = 1;
    /** The cost factor of crossing an edge label (EdgeLabelPenalty). */
    private final double factor = 1;
    /** The cost of a step along another edge of the same key (ParallelEdgePenalty). */
    private final double value = 1;
    /** The cost of a step closer to a group node than the minimal distance (MinGroupEdgePenalty). */
    private final double spacing = 1;
    /** The factor of the distance from a step's span to the target's attachments (DistancePenalty). */
    private final double scale = 1;
    /** The cost of a first or last segment shorter than the edge's minimal length (EndSegmentPenalty). */
    private final double segmentLengthPenalty = 1;
    private final double lowerLimit = 0;
    private final double upperLimit = 0;

    public double getWeight() {
        return weight;
    }

    public double getPenaltyWeight() {
        return penaltyWeight;
    }

    public double getFactor() {
        return factor;
    }

    public double getValue() {
        return value;
    }

    public double getSpacing() {
        return spacing;
    }

    public double getScale() {
        return scale;
    }

    public double getSegmentLengthPenalty() {
        return segmentLengthPenalty;
    }

    public double getLowerLimit() {
        return lowerLimit;
    }

    public double getUpperLimit() {
        return upperLimit;
    }

    /**
     * Subclasses override this method to supply a new instance of this class.
     * This method is used by the copy() method.
     *
     * @return    the new instance
     */
    protected LayoutBounds newInstance() {
        // Subclasses return their own type here so that copy() preserves it.
        return new LayoutBounds();
    }
}
