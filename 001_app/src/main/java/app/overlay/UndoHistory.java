/*
 * Keeps recorded Commands in a BoundedCache. undo and redo each take a command from the cache and
 * call the matching method, and they do nothing when the cache yields null.
 */
package app.overlay;

import app.graph.BoundedCache;
import app.graph.Command;

class UndoHistory
{
  BoundedCache history = new BoundedCache();

  public UndoHistory()
  {
    // Starts with room for 40 commands; setLimit changes it.
    this.history.setCapacity(40);
  }

  public void setLimit(int value)
  {
    this.history.setCapacity(value);
  }

  public int getLimit()
  {
    return this.history.getCapacity();
  }

  public void record(Command cmd)
  {
    this.history.add(cmd);
  }

  public boolean canUndo()
  {
    return this.history.canAdvance();
  }

  public boolean canRedo()
  {
    return this.history.hasMore();
  }

  public void undo()
  {
    Command cmd = this.history.takeNext();

    if (cmd != null)
      cmd.undo();
  }

  public void redo()
  {
    Command cmd = this.history.nextElement();

    if (cmd != null)
      cmd.redo();
  }

  public Object getLast()
  {
    return this.history.currentValue();
  }

  public boolean contains(Object element)
  {
    return this.history.isCurrent(element);
  }
}
