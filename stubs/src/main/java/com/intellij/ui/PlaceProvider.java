// Stand-in for the host platform.
package com.intellij.ui;

/** A component that tells the place (a toolbar's or popup's name) its actions are shown in. */
public interface PlaceProvider {
  String getPlace();
}
