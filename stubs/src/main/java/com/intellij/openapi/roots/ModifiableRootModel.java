// Stand-in for the host platform: a module's roots being changed; the content roots added to a module are kept while running.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ModifiableRootModel {
  private static final Map<Module, List<Path>> CONTENT = new WeakHashMap<>();
  private final Module module;
  private final List<Path> added = new ArrayList<>();

  ModifiableRootModel(Module module) {
    this.module = module;
  }

  public Module getModule() {
    return module;
  }

  public void addContentEntry(VirtualFile file) {
    added.add(file.toNioPath().toAbsolutePath().normalize());
  }

  void commit() {
    synchronized (CONTENT) {
      CONTENT.computeIfAbsent(module, m -> new ArrayList<>()).addAll(added);
    }
  }

  /** The content roots added to the module. */
  public static List<Path> contentRoots(Module module) {
    synchronized (CONTENT) {
      return List.copyOf(CONTENT.getOrDefault(module, List.of()));
    }
  }
}
