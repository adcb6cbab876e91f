/*
 * Checks a DdlMapping for three required settings: a scope, a data source id and a DDL data source
 * id. Each check that fails passes one ERROR problem, built on the mapping itself, to the consumer
 * given by the base class. Each id is first tested for null and then looked up: in the project's
 * DbPsiFacade when no ActualConfigInfoProvider is given, otherwise among the provider's data
 * sources. The checks run one after another and never stop early, so a mapping can yield up to
 * three problems.
 */
package com.intellij.database.dataSource.validation;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.view.ui.ActualConfigInfoProvider;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public final class DdlMappingSourceValidator extends DatabaseConfigValidator<DdlMapping> {
  @Override
  public Class<? extends DdlMapping> getTargetClass() {
    return DdlMapping.class;
  }

  @Override
  public void collectProblems(@NotNull Project project,
                              @NotNull DdlMapping target,
                              @NotNull Consumer<? super DataSourceProblem> problems,
                              @Nullable ActualConfigInfoProvider infoProvider) {
    // The missing scope is reported without returning, so the two id checks still run; a mapping
    // with no scope and no ids gives three problems.
    if (target.getScope() == null) {
      DataSourceProblem.HyperText message = new DataSourceProblem.HyperText(
        DatabaseBundle.message("notification.title.incomplete.mapping"),
        DatabaseBundle.message("notification.content.no.scope.configured"),
        DatabaseBundle.message("notification.content.no.scope.configured")
      );
      problems.consume(new DataSourceProblem(target, null, DataSourceProblem.Level.ERROR, message, null));
    }

    // Both calls share one helper and differ only in the id and the message keys, so the data
    // source problem is reported before the DDL data source problem.
    validateDsReference(project, target, infoProvider, problems, target.getDataSourceId(),
                        "notification.content.no.data.source.specified", "notification.content.non.existing.data.source.specified");
    validateDsReference(project, target, infoProvider, problems, target.getDdlDataSourceId(),
                        "notification.content.no.ddl.data.source.specified", "notification.content.non.existing.ddl.data.source.specified");
  }

  /**
   * Reports at most one problem for the given id: the keyUnspecified message when it is null, or
   * the keyMissing message when no data source with that id is found. Both keys must exist in
   * messages.DatabaseBundle.
   */
  private static void validateDsReference(@NotNull Project project,
                                          @NotNull DdlMapping target,
                                          @Nullable ActualConfigInfoProvider infoProvider,
                                          @NotNull Consumer<? super DataSourceProblem> problems,
                                          String dataSourceId,
                                          @PropertyKey(resourceBundle = "messages.DatabaseBundle") String keyUnspecified,
                                          @PropertyKey(resourceBundle = "messages.DatabaseBundle") String keyMissing) {
    if (dataSourceId == null) {
      DataSourceProblem.HyperText message = new DataSourceProblem.HyperText(
        DatabaseBundle.message("notification.title.incomplete.mapping"),
        DatabaseBundle.message(keyUnspecified),
        DatabaseBundle.message(keyUnspecified)
      );
      problems.consume(new DataSourceProblem(target, null, DataSourceProblem.Level.ERROR, message, null));
      // Returning here keeps a null id from also being looked up and reported a second time as
      // missing.
      return;
    }
    // With a provider, the id is matched against getUniqueId of each data source it lists, so a
    // data source the provider does not list counts as missing even if the project has one with
    // that id.
    DbDataSource dataSource = infoProvider == null
                              ? DbPsiFacade.getInstance(project).findDataSource(dataSourceId)
                              : ContainerUtil.find(infoProvider.getDataSources(),
                                                   s -> s.getUniqueId().equals(dataSourceId));
    if (dataSource == null) {
      DataSourceProblem.HyperText message = new DataSourceProblem.HyperText(
        DatabaseBundle.message("notification.title.incomplete.mapping"),
        DatabaseBundle.message(keyMissing),
        DatabaseBundle.message(keyMissing)
      );
      problems.consume(new DataSourceProblem(target, null, DataSourceProblem.Level.ERROR, message, null));
    }
  }
}
