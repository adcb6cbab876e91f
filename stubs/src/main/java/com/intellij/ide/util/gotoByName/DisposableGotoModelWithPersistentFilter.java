// Stand-in for the host platform: a filtering go-to model of a Search Everywhere tab (its filter's state is kept by the tab).
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class DisposableGotoModelWithPersistentFilter<T> extends FilteringGotoByModel<T> {
  protected DisposableGotoModelWithPersistentFilter(@NotNull Project project, @NotNull List<ChooseByNameContributor> contributors) {
    super(project, contributors);
  }
}
