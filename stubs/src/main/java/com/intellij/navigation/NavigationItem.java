// Stand-in for the host platform: something with a name and a presentation that can be navigated to.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;

public interface NavigationItem extends Navigatable {
  NavigationItem[] EMPTY_NAVIGATION_ITEM_ARRAY = new NavigationItem[0];

  String getName();

  ItemPresentation getPresentation();
}
