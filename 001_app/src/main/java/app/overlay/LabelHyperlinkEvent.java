/*
 * Swing hyperlink event that also carries the label the link belongs to. The static of method maps
 * any event source to a Coordinate by delegating to Coordinate.forSource.
 */
package app.overlay;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;

public class LabelHyperlinkEvent extends HyperlinkEvent {
	private final ModelElement label;
	
	public LabelHyperlinkEvent(Object source, EventType type, URL url, String desc, Element sourceElement, ModelElement label) {
		super(source, type, url, desc, sourceElement);
		this.label = label;
	}

	public ModelElement getLabel() {
		return label;
	}
	
	/**
	 * Uses no state of the event.
	 */
	public static Coordinate of(Object sourceOfEvent) {
		return Coordinate.forSource(sourceOfEvent);
	}
}
