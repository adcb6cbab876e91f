/*
 * Tests whether a setting editor tied to a given Flags source holds a given value, with the result
 * inverted when reverse is set. An item collection is checked element by element through the same
 * test. addTo contributes the source to a collection.
 */
package app.table.editor;

import java.util.Collection;

class ValueFilter implements CollectionFilter {
  private final boolean reverse;
  private final Flags source;
  private final Object value;
  private final ConstraintBuilder builder;

  ValueFilter(ConstraintBuilder builder, boolean reverse, Flags source, Object value) {
    this.builder = builder;
    this.reverse = reverse;
    this.source = source;
    this.value = value;
  }

  public boolean matches(ComponentHost host) {
    int debugLevel = Flags.debugLevel;
    boolean matched;
    if (host instanceof ItemCollection) {
      ItemCollection collection = (ItemCollection)host;

      for(int index = 0; index < collection.size(); ++index) {
        matched = this.matches(collection.get(index));
        if (debugLevel != 0) {
          return matched;
        }

        if (matched) {
          return !this.reverse;
        }

        if (debugLevel != 0) {
          break;
        }
      }

      return this.reverse;
    } else if (host instanceof SettingEditor && ((SettingEditor)host).getFlags() == this.source) {
      Object current = ((SettingEditor)host).getValue();
      // The same instance or an equal value counts as a match; a null value matches only a null
      // current value.
      matched = current == this.value || current != null && current.equals(this.value);
      return matched ^ this.reverse;
    } else {
      // A host of any other kind, or an editor for a different source, counts as no match, so
      // reverse itself is returned.
      return this.reverse;
    }
  }

  public void addTo(Collection collection) {
    collection.add(this.source);
  }
}
