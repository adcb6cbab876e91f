/*
 * Wraps an object array, which may be null, and finds entries by equality or fetches them by
 * position.
 */
package app.table.editor;

class ObjectValueArray implements IndexedValues
{
  private Object[] values;

  public ObjectValueArray()
  { this.values = null; }

  public ObjectValueArray(Object[] values)
  { this.values = values; }

  public Object[] getValues()
  { return this.values; }

  public void setValues(Object[] values)
  { this.values = values;}

  public int indexOf(Object entry)
  {
    int d = Flags.debugLevel;
    int index = -1;

    if (this.values == null)
      return index;

    for (int i = 0; i < this.values.length; i++)
    {
      // A null slot matches only a null entry; otherwise the slot's equals decides, and the first
      // match wins.
      if (values[i] == null)
      {
        if (entry == null)
        {
          index = i;
          break;
        }
      }
      else if (values[i].equals(entry))
      {
        index = i;
        break;
      }
      if (d != 0) break;
    }
    return index;
  }

  public Object get(int index)
  {
    // A null array or an out-of-range index returns null, the same result as a stored null.
    return this.values != null && index > -1 && index < this.values.length
      ? this.values[index]
      : null;
  }

}
