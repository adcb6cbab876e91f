package com.jetbrains.cidr.toolchains;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/** The settings a kind of toolchain keeps beside the common ones (a container toolchain's daemon and image): saved in the toolchain's element. */
public interface SettingsHandler {
  void save(@NotNull Element root);

  void load(@NotNull Element root);

  @NotNull SettingsHandler copy();

  /** Lets go of what the settings hold outside themselves (a remote host they registered). */
  void clear();
}
