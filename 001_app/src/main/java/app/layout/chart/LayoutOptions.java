package app.layout.chart;

/**
 * Gets and sets the options of this layout.
 */
class LayoutOptions
	extends OrthogonalBase {
	// Minimal node-to-node distance
	private double nodeSpacing = 10;
	// Minimal level-to-level distance
	private double rankSpacing = 10;
	// Edge weight
	private double edgeWeight = 3;
	// Minimal space around nodes in the routing step
	private double margin = 5;
	// Gap size in the routing step
	private double gapSize = 10;
	// Minimal space between the line segments in the routing step
	private double minGap = 10;
	// Spatial resolution in the routing step
	private double cellSize = 1;
	// Span width in the routing step
	private double spanWidth = 13;
	// Bounding of the iterations in the routing step
	private double maxIterations = 3000;
	// Number of adjacent line segments in the gap finder
	private double bandWidth = 13;
	// Threshold of the gap finder
	private double threshold = 20;
	// Precision of the gap finder
	private double tolerance = 3;
	// Control parameter sigma
	private double sigma = 4.5;
	// Maximal permitted length of the net force vector of a node in the
	// compaction step
	private double limit = 10000;

	/**
	 * Creates a new <code>LayoutOptions</code>.
	 */
	public LayoutOptions(boolean isDirected) {
		super(isDirected);
	}

	/**
	 * Returns <code>false</code>.
	 */
	public boolean isCompact() {
		// Fixed at false; this options class offers no way to flip the layout.
		return false;
	}

	/**
	 * Returns the minimal node-to-node distance.
	 */
	protected double getOuterMargin() {
		return nodeSpacing;
	}

	/**
	 * Returns the minimal level-to-level distance.
	 */
	protected double getInnerMargin() {
		return rankSpacing;
	}

	/**
	 * Returns the edge weight.
	 */
	protected double getChannelSpacing() {
		return edgeWeight;
	}

	/**
	 * Returns the minimal space around nodes in the routing step.
	 */
	protected double getBendPenalty() {
		return margin;
	}

	/**
	 * Returns the gap size in the routing step.
	 */
	protected double getPortOffset() {
		return gapSize;
	}

	/**
	 * Returns the minimal space between parallel line segments in the routing
	 * step.
	 */
	protected double getTurnPenalty() {
		return minGap;
	}

	/**
	 * Returns the predefined spatial resolution in the routing step.
	 */
	protected double getMinSegment() {
		return cellSize;
	}

	/**
	 * Returns the effective spatial resolution used in the routing step,
	 * which is the predefined cell size.
	 */
	protected double getDefaultMinSegment() {
		// Returns the predefined cell size unchanged, so a value stored by setCellSize is exactly
		// what the routing step uses; with the default it is 1.
		return getMinSegment();
	}

	/**
	 * Returns the span width in the routing step.
	 */
	protected double getCrossingPenalty() {
		return spanWidth;
	}

	/**
	 * Returns the constant bounding of the iterations in the routing step.
	 */
	protected double getSearchLimit() {
		// The bound is held as a double like the other options, so a counter is compared against
		// 3000.0 by default.
		return maxIterations;
	}

	/**
	 * Returns the number of adjacent line segments taken into account in the
	 * local gap finder.
	 */
	protected double getCornerRadius() {
		return bandWidth;
	}

	/**
	 * Returns the threshold of the gap finder.
	 */
	protected double getMaxDetour() {
		return threshold;
	}

	/**
	 * Returns the precision of the gap finder.
	 */
	protected double getSpreadFactor() {
		return tolerance;
	}

	/**
	 * Returns the control parameter sigma.
	 */
	protected double getThresholdRatio() {
		return sigma;
	}

	/**
	 * Return the maximal permitted length of the net force vector of a node in
	 * the compaction step.
	 */
	protected double getMaxCost() {
		return limit;
	}

	/**
	 * Returns <code>false</code>.
	 */
	protected boolean isLegacyMode() {
		return false;
	}

	/**
	 * Sets the spatial resolution in the routing step and returns it.
	 */
	static double setCellSize(LayoutOptions options, double cellSize) {
		// Static so the package can change the option without an instance setter. The value is
		// stored as given, with no check for zero or negative sizes, and returned for inline use.
		options.cellSize = cellSize;
		return cellSize;
	}

	/**
	 * Sets the edge weight and returns it.
	 */
	static double setEdgeWeight(LayoutOptions options, double edgeWeight) {
		// Stored unchecked and returned, so setEdgeWeight(options, 5) both updates the option and
		// yields 5.
		options.edgeWeight = edgeWeight;
		return edgeWeight;
	}
}
