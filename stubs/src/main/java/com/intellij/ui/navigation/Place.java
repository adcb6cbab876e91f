// Stand-in for the host platform: a place to navigate to, as named path entries.
package com.intellij.ui.navigation;

import com.intellij.openapi.util.ActionCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class Place {
  private final Map<String, Object> myPath = new LinkedHashMap<>();

  public Place putPath(String name, Object value) {
    myPath.put(name, value);
    return this;
  }

  public Object getPath(String name) {
    return myPath.get(name);
  }

  public boolean isEmpty() {
    return myPath.isEmpty();
  }

  public Place cloneForElement(String name, Object value) {
    Place clone = new Place();
    clone.myPath.putAll(myPath);
    clone.myPath.put(name, value);
    return clone;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Place p && p.myPath.equals(myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  /** Something that shows places and tells which place it shows. */
  public interface Navigator {
    default void setHistory(History history) {}

    ActionCallback navigateTo(Place place, boolean requestFocus);

    default void queryPlace(Place place) {}

    default boolean isValid(Place place) {
      return true;
    }
  }

  public static ActionCallback goFurther(Object object, Place place, boolean requestFocus) {
    return object instanceof Navigator n ? n.navigateTo(place, requestFocus) : ActionCallback.DONE;
  }

  public static void queryFurther(Object object, Place place) {
    if (object instanceof Navigator n) n.queryPlace(place);
  }
}
