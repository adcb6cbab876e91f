package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Text label that fills its bounds with a background color.
 */
public abstract class FilledTextBlock extends TextLabel {
    
    Color fillColor = Color.lightGray;

    public void paint(Graphics2D gfx) {

	// update bounds
	layout();
	
	// clear background
        if (fillColor != null) {
	    // fill background
	    gfx.setColor(fillColor);
	    gfx.fill(bounds);
        }

	// draw text layout
        if (color != null && textLayout != null) {
            gfx.setColor(color);
	    // adjust text placement
	    Rectangle2D textBounds = textLayout.getBounds();
	    // Centres the text the same way FilledTextLabel does. For example, a 300-wide band with
	    // 100-wide text starts the text at x + 100.
	    textLayout.draw(gfx,
	      (float)(bounds.x + (bounds.width - textBounds.getWidth()) / 2),
	      (float)(bounds.y - textBounds.getY() +
	        (bounds.height - textBounds.getHeight()) / 2));
        }
    }

    public Color getFillColor() {
      return fillColor;
    }
    
    public void setFillColor(Color value) {
      fillColor = value;
    }
    
}
