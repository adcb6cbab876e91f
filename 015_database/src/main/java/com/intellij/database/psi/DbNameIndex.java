package com.intellij.database.psi;

import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The objects of a data source's model by name, as the model is when it is made. */
public final class DbNameIndex {
  private final Map<String, List<DasObject>> myObjects = new LinkedHashMap<>();

  public DbNameIndex(@NotNull DasModel model) {
    for (DasObject o : JBTreeTraverser.<DasObject>from(o -> o.getDasChildren(null)).withRoots(model.getModelRoots()).traverse()) {
      myObjects.computeIfAbsent(o.getName(), n -> new ArrayList<>()).add(o);
    }
  }

  public @NotNull Collection<String> getAllNames() {
    return myObjects.keySet();
  }

  public @NotNull Collection<DasObject> getObjectsByName(@NotNull String name) {
    return myObjects.getOrDefault(name, List.of());
  }
}
