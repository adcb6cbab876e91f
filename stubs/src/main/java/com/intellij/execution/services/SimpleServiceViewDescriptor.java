// Stand-in for the host platform: a descriptor of a name and an icon.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
  private final String myName;
  private final Icon myIcon;

  private String myId;

  public SimpleServiceViewDescriptor(String name, Icon icon) {
    myName = name;
    myIcon = icon;
  }

  /** A descriptor with the id the view keeps its state under. */
  public SimpleServiceViewDescriptor(String name, Icon icon, String id) {
    this(name, icon);
    myId = id;
  }

  @Override
  public String getId() {
    return myId != null ? myId : myName;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new PresentationData(myName, null, myIcon, null);
  }
}
