package com.jetbrains.cidr.system;

import com.intellij.util.PathMapper;
import org.jetbrains.annotations.NotNull;

/** A machine whose paths differ from this one's: its mapper converts them. */
public interface MappedHost extends HostMachine {
  @NotNull PathMapper getPathMapper();
}
