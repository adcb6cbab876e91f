// Stand-in for the host platform: what a text search looks for.
package com.intellij.find;

import org.jetbrains.annotations.NotNull;

public class FindModel {
  private String myStringToFind = "";

  public @NotNull String getStringToFind() {
    return myStringToFind;
  }

  public void setStringToFind(@NotNull String s) {
    myStringToFind = s;
  }
}
