/*
 * Forwards every parse callback to its registered listeners, one after another in list order, so a
 * single ParseListener can stand for many. Each callback method copies the list before iterating
 * and calls the same method on every listener with the unchanged event. Dispatch stops early when
 * a listener throws or when the static DeserializationException.singleMatch is nonzero.
 * Registration order is dispatch order: addListener and afterEvent append, beforeEvent inserts at
 * the front, and removeListener takes one entry out.
 */
package io.graphml.input;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ParseEventMulticaster implements ParseListener, EventSink {
  /**
   * Kept as a LinkedList so that front insertion by beforeEvent is cheap; it may hold the same
   * listener more than once, and each copy is then called.
   */
  private List listeners;

  public ParseEventMulticaster() {
    this.listeners = new LinkedList();
  }

  public void onStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      // Iterating over an ArrayList copy lets a listener add or remove listeners during dispatch
      // without a ConcurrentModificationException; such changes take effect from the next event
      // on.
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        // An exception from a listener leaves this method at once, so listeners later in the list
        // do not see this event.
        listener.onStart(context);

        // While the shared static singleMatch holds its default of zero, every listener is
        // reached; any other value ends dispatch after the first listener, here and in every other
        // callback of this class.
        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  /**
   * This and each following callback repeat the copy, dispatch and early-exit steps of onStart,
   * differing only in the listener method called.
   */
  public void onEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onElementStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        // The same NodeEvent instance, not a copy, is handed to every listener in turn.
        listener.onElementStart(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onElementEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onElementEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onAttributeStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onAttributeStart(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onAttributeEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onAttributeEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onNodeStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        // Listeners receive node events in registration order, so one placed with beforeEvent
        // handles each node before the others.
        listener.onNodeStart(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onNodeEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onNodeEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onEdgeStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onEdgeStart(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onEdgeEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onEdgeEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onGraphStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onGraphStart(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onGraphEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onGraphEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onKeyStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onKeyStart(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onKeyEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onKeyEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onDataStart(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        // Data callbacks go to the same listener list as structural ones; a listener that needs
        // only some events can extend ParseListenerAdapter and override just those.
        listener.onDataStart(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void onDataEnd(final NodeEvent context)
          throws DeserializationException {
    if (listeners != null) {
      final Iterator it = new ArrayList(listeners).iterator();
      while (it.hasNext()) {
        final ParseListener listener = (ParseListener) it.next();
        listener.onDataEnd(context);

        if (DeserializationException.singleMatch  != 0) {
          break;
        }
      }
    }
  }

  public void addListener(final ParseListener listener) {
    // Appends, so the listener is called after all those already present; adding the same listener
    // twice makes it run twice per event.
    listeners.add(listener);
  }

  public void removeListener(final ParseListener listener) {
    // Removes only the first entry equal to the listener; a listener added twice stays registered
    // once, and an unknown listener is ignored.
    listeners.remove(listener);
  }

  /**
   * Registers a listener ahead of those already registered, so it sees each event first.
   */
  public void beforeEvent(final ParseListener listener) {
    listeners.add(0, listener);
  }

  /**
   * Registers a listener behind those already registered.
   */
  public void afterEvent(final ParseListener listener) {
    // Identical in effect to addListener.
    listeners.add(listener);
  }
}
