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
