/*
 * Contract for a host giving its layout context, frame and component, and taking refreshes and
 * bounds.
 */
package app.overlay;

import java.awt.Component;
import java.awt.Frame;

public interface LayoutHost {

	public EditableValue getLayoutContext();

	public void refresh();
	
	public void setBounds(double x, double y, double width, double height);
	
	public Frame getFrame();
	
	public Component getComponent();
}
