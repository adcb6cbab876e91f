/*
 * Merges build targets from every registered compound-context extension into one helper, so
 * compound run configurations can pick targets from all of them. Run targets are narrowed to those
 * compatible with the chosen target's context.
 */
package com.jetbrains.cidr.cpp.execution.compound;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper;
import com.jetbrains.cidr.execution.CidrBuildTarget;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class CidrCompoundConfigurationHelper extends CidrBuildConfigurationHelper {

  private final List<CidrBuildConfigurationHelper<?, ?>> myHelpers;

  public CidrCompoundConfigurationHelper(@NotNull Project project) {
    // Extensions whose getHelper returns null for this project are dropped, so the list holds only
    // usable helpers.
    myHelpers = ContainerUtil.mapNotNull(CidrCompoundConfigurationContext.EP_NAME.getExtensionList(), it -> it.getHelper(project));
  }

  @Override
  public @NotNull List<CidrBuildTarget<?>> getTargets() {
    List<CidrBuildTarget<?>> result = new ArrayList<>();
    myHelpers.forEach(it -> result.addAll(it.getTargets()));
    return result;
  }

  @Override
  public @Unmodifiable @NotNull List<CidrBuildTarget<?>> getRunTargets(@Nullable CidrBuildTarget buildTarget) {
    CidrCompoundConfigurationContext context = CidrCompoundConfigurationContextKt.getContext(buildTarget);
    if (context == null) {
      return super.getRunTargets(buildTarget);
    }
    // Only executable targets that the context accepts qualify; with no context, the base rule
    // applies.
    return ContainerUtil.filter(getTargets(), it -> context.isCompatible(it) && it.isExecutable());
  }

  public boolean allowEditBuildConfiguration() {
    return false;
  }
}
