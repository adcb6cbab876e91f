// Stand-in for the host platform: a descriptor of a name and an icon.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
  private final String myName;
  private final Icon myIcon;

  public SimpleServiceViewDescriptor(String name, Icon icon) {
    myName = name;
    myIcon = icon;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new PresentationData(myName, null, myIcon, null);
  }
}
