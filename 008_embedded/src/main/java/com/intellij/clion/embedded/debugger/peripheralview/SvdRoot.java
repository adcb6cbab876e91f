package com.intellij.clion.embedded.debugger.peripheralview;

import com.jetbrains.cidr.execution.debugger.memory.Address;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** The peripheral tree's root: the loaded SVD files, and the nodes the view shows (the active ones). */
public class SvdRoot extends SvdNode<SvdFile> {
  private final Set<SvdNode<?>> myActiveNodes = Collections.newSetFromMap(new IdentityHashMap<>());
  private final SvdTreeTableModel myTreeTableModel = new SvdTreeTableModel(this);

  public SvdRoot() {
    super("", "", "");
  }

  public @NotNull Set<SvdNode<?>> getActiveNodes() {
    return myActiveNodes;
  }

  public @NotNull SvdTreeTableModel getTreeTableModel() {
    return myTreeTableModel;
  }

  /** Reads a CMSIS-SVD file and adds its device as a file node; nothing of it is shown until activated. */
  public @NotNull SvdFile addFile(@NotNull InputStream stream, @NotNull String name, @NotNull String path) throws IOException {
    SvdFile file = SvdParser.parse(stream, name, path);
    getChildren().add(file);
    return file;
  }

  /** Shows the node and everything under it. */
  public void activate(@NotNull SvdNode<?> node) {
    ArrayDeque<SvdNode<?>> walker = new ArrayDeque<>();
    walker.add(node);
    while (!walker.isEmpty()) {
      SvdNode<?> current = walker.removeLast();
      myActiveNodes.add(current);
      walker.addAll(current.getChildren());
    }
  }

  /** The registers shown, whose values are read when the target stops. */
  public @NotNull List<SvdRegister> getActiveRegisters() {
    List<SvdRegister> registers = new ArrayList<>();
    for (SvdFile file : getChildren()) {
      for (SvdPeripheral peripheral : file.getChildren()) {
        for (SvdRegister register : peripheral.getChildren()) {
          if (myActiveNodes.contains(register)) registers.add(register);
        }
      }
    }
    return registers;
  }

  public static @NotNull String addressToString(@NotNull Address address) {
    return String.format("0x%08x", address.getUnsignedLongValue());
  }
}
