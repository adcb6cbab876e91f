// Stand-in for the host platform: hears a link label being clicked.
package com.intellij.ui.components.labels;

public interface LinkListener<T> {
  void linkSelected(LinkLabel<T> source, T linkData);
}
