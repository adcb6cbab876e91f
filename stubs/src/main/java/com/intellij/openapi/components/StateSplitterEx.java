// Stand-in for the host platform: splits a state element into the files of a storage folder.
package com.intellij.openapi.components;

import com.intellij.openapi.util.Pair;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

public abstract class StateSplitterEx {
  /** Each part of the state with the name of its file. */
  public abstract List<Pair<Element, String>> splitState(Element state);

  /** Each child of the state, in a file named by its attribute (".xml" added). */
  protected static List<Pair<Element, String>> splitState(Element state, String attributeName) {
    List<Pair<Element, String>> result = new ArrayList<>();
    for (Element child : state.getChildren()) {
      String name = child.getAttributeValue(attributeName);
      if (name != null && !name.isEmpty()) result.add(Pair.create(child.clone(), name + ".xml"));
    }
    return result;
  }
}
