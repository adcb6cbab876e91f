package com.intellij.database.view;

import com.intellij.database.explorer.structure.DvMutableViewOptions;
import com.intellij.database.explorer.structure.DvViewOption;
import com.intellij.database.explorer.structure.DvViewOptionsChange;
import com.intellij.database.explorer.structure.DvViewOptionsListener;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The view options of a project's database explorer, kept in the workspace file. */
@State(name = "DatabaseViewOptions", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class DatabaseViewOptions implements DvMutableViewOptions, PersistentStateComponent<DatabaseViewOptions.OptionsState> {
  public static final Topic<DvViewOptionsListener> TOPIC = Topic.create("database view options", DvViewOptionsListener.class);

  private final Project myProject;
  private OptionsState myState = new OptionsState();

  public DatabaseViewOptions(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DatabaseViewOptions getInstance(@NotNull Project project) {
    return project.getService(DatabaseViewOptions.class);
  }

  @Override
  public boolean get(@NotNull DvViewOption option) {
    Boolean value = myState.options.get(option.name);
    return value == null ? option.defaultValue : value;
  }

  @Override
  public void set(@NotNull DvViewOption option, boolean value) {
    if (value == option.defaultValue) myState.options.remove(option.name);
    else myState.options.put(option.name, value);
    fireChanged(option);
  }

  /** Shows the objects' introspection levels in the tree (the blue pills), unless the option was set before. */
  public void enableBluePillsIfWasNot() {
    if (!myState.options.containsKey(withIntrospectionLevelsOption.name)) set(withIntrospectionLevelsOption, true);
  }

  @Override
  public @NotNull com.intellij.database.util.common.BooleanVar getFilterStickyStateVar() {
    return new com.intellij.database.util.common.BooleanVar() {
      @Override
      public boolean getValue() {
        return myState.filterSticky;
      }

      @Override
      public void setValue(boolean value) {
        myState.filterSticky = value;
      }
    };
  }

  @Override
  public @NotNull Set<String> getHiddenKinds() {
    return myState.hiddenKinds;
  }

  @Override
  public void fireChanged(@NotNull DvViewOptionsChange change) {
    myProject.getMessageBus().syncPublisher(TOPIC).optionsChanged(change);
  }

  @Override
  public @NotNull OptionsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull OptionsState state) {
    myState = state;
  }

  /** The options set otherwise than their defaults, and the hidden kinds. */
  public static final class OptionsState {
    public Map<String, Boolean> options = new LinkedHashMap<>();
    public Set<String> hiddenKinds = new LinkedHashSet<>();
    public boolean filterSticky;
  }
}
