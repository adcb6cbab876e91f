/*
 * A list that is itself a PropertyChangeListener and passes each event to every element in list
 * order. Every element must be a PropertyChangeListener.
 */
package app.overlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

final class ListenerList extends ArrayList implements PropertyChangeListener {
	public void propertyChange(PropertyChangeEvent e) {
		for (int i = 0; i < size(); i++) {
			((PropertyChangeListener) get(i)).propertyChange(e);
		}
	}
}
