// Stand-in for the host's container plugin: its icons, as blank placeholders.
package com.intellij.docker;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class DockerIcons {
  public static final Icon Docker = AllIcons.General.GearPlain;

  private DockerIcons() {}
}
