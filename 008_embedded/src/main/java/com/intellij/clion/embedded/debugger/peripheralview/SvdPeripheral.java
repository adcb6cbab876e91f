package com.intellij.clion.embedded.debugger.peripheralview;

import com.jetbrains.cidr.execution.debugger.memory.Address;
import org.jetbrains.annotations.NotNull;

/** A peripheral of the device: its registers from the base address on. */
public class SvdPeripheral extends SvdNode<SvdRegister> {
  private final Address myBaseAddress;

  public SvdPeripheral(@NotNull String name, @NotNull String description, @NotNull String id, @NotNull Address baseAddress) {
    super(name, description, id);
    myBaseAddress = baseAddress;
  }

  public @NotNull Address getBaseAddress() {
    return myBaseAddress;
  }
}
