package layout.ports.placement;

/**
 * The routing style of the arcs of a layered layout: its mode (0 default, 2 orthogonal) and the
 * spacing, smoothing, alignment and padding kinds of its segments.
 */
public class EdgeStyle {
	private byte mode, spacing, smoothing, alignment, padding;

	public EdgeStyle(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * The style of the edge where it runs within one layer (0: orthogonal); it follows the mode, as
	 * nothing sets one of its own.
	 */
	public byte getSameLayerStyle() {
		return mode;
	}

	/**
	 * The style of the edge where it meets a node of kind 8, 9 or 15 (0: orthogonal); it follows
	 * the mode, as nothing sets one of its own.
	 */
	public byte getSpecialNodeStyle() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getSpacing() {
		return spacing;
	}

	public void setSpacing(byte spacing) {
		this.spacing = spacing;
	}

	public void setSmoothing(byte smoothing) {
		this.smoothing = smoothing;
	}

	public void setAlignment(byte alignment) {
		this.alignment = alignment;
	}

	public void setPadding(byte padding) {
		this.padding = padding;
	}
}
