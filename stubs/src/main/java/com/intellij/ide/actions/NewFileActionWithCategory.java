// Stand-in for the host platform: a "New" action with a category in the New menu.
package com.intellij.ide.actions;

public interface NewFileActionWithCategory {
  String getCategory();
}
