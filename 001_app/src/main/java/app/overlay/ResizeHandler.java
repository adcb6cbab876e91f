package app.overlay;

import java.awt.Shape;
import java.awt.font.FontRenderContext;

/**
 * Handles automatic resizing.
 */
final class ResizeHandler implements LabelPlacement {
	
	/**
	 * Determines size of given label
	 */
	public void updateSize(ModelElement label, FontRenderContext renderContext) {
		// Labels other than CanvasLabel are left untouched.
		if(label instanceof CanvasLabel) {
			CanvasLabel canvasLabel = (CanvasLabel)label;
			
			// Default sizing sets minWidth and minHeight first, and the host may then enlarge
			// them.
			DefaultPositioner.sizer.updateSize(label, renderContext);
			canvasLabel.resizePending = false;
			
			double width = canvasLabel.minWidth;
			double height = canvasLabel.minHeight;
			
			ConnectionEnd host;
			// Sizes only grow: a minimum height of 20 with a host height of 50 gives 50. Other
			// positions, or a missing host, keep the minimum sizes.
			switch(canvasLabel.position) {
			case 1:	// height gets adapted
				host = canvasLabel.getHost();
				if(host != null) {
					height = Math.max(height, host.getHeight());
				}
				break;
			case 2:	// width gets adapted
				host = canvasLabel.getHost();
				if(host != null) {
					width = Math.max(width, host.getWidth());
				}
				break;
			case 3:	// width and height get adapted
				host = canvasLabel.getHost();
				if(host != null) {
					height = Math.max(height, host.getHeight());
					width = Math.max(width, host.getWidth());
				}
				break;
			}
			// Height comes before width in this call.
			canvasLabel.setMinimumSize(height,width);
		}
	}

	/**
	 * Just checks whether given point is inside the given
	 * labels's hit area...
	 */
	public boolean containsPoint(ModelElement label, double px, double py) {
		Shape hitarea = label.getHitArea();
		
		return hitarea.contains(px,py);
	}
}
