// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.List;

/** Named child values, in order. */
public class XValueChildrenList {
  public static final XValueChildrenList EMPTY = new XValueChildrenList();

  private final List<String> names = new ArrayList<>();
  private final List<XValue> values = new ArrayList<>();

  public XValueChildrenList() {
  }

  /** An empty list for about that many values. */
  public XValueChildrenList(int initialCapacity) {
  }

  public void add(String name, XValue value) {
    names.add(name);
    values.add(value);
  }

  public void add(XNamedValue value) {
    add(value.getName(), value);
  }

  public int size() {
    return names.size();
  }

  public String getName(int i) {
    return names.get(i);
  }

  public XValue getValue(int i) {
    return values.get(i);
  }
}
