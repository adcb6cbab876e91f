/*
 * Validates a LocalDataSource that has a driver by running four checks in a fixed order: the DBMS
 * version against the driver's supported range, the driver files, the auth provider's own checks
 * when it is a validator, and the driver language. Each check passes its problems to the same
 * consumer. When an ActualConfigInfoProvider is given, the driver from getTempTargetOrTarget is
 * checked in place of the stored one.
 */
package com.intellij.database.dataSource.validation;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverUtils;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactManager;
import com.intellij.database.util.Version;
import com.intellij.database.view.ui.ActualConfigInfoProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalDataSourceValidator extends DatabaseConfigValidator<LocalDataSource> {
  @Override
  public Class<? extends LocalDataSource> getTargetClass() {
    return LocalDataSource.class;
  }

  @Override
  public void collectProblems(@NotNull Project project,
                              @NotNull LocalDataSource target,
                              @NotNull Consumer<? super DataSourceProblem> problems,
                              @Nullable ActualConfigInfoProvider infoProvider) {
    DatabaseDriver originalDriver = target.getDatabaseDriver();
    // Without a driver none of the checks run, so such a data source gets no problems from this
    // validator.
    if (originalDriver == null) return;
    DatabaseDriver driver = infoProvider == null ? originalDriver : infoProvider.getTempTargetOrTarget(originalDriver);

    findSupportProblems(target, driver, problems);
    DatabaseDriverValidator.findDriverFilesProblems(project, driver, problems, target);
    // tryCast yields null when the auth provider is not a DatabaseConfigValidator, and then the
    // auth checks are skipped.
    DatabaseConfigValidator authValidator = ObjectUtils.tryCast(DatabaseAuthProvider.get(target), DatabaseConfigValidator.class);

    if (authValidator != null && getTargetClass().isAssignableFrom(target.getClass())) {
      // This call is not wrapped in its own try, so an exception here skips the language check
      // below and is logged by the base class wrapper.
      authValidator.collectProblems(project, target, problems, infoProvider);
    }
    DatabaseDriverValidator.findDriverLanguageProblem(driver, problems, target);
  }

  private static void findSupportProblems(@NotNull LocalDataSource target,
                                          DatabaseDriver driver,
                                          @NotNull Consumer<? super DataSourceProblem> problems) {

    // The version check runs only when the driver passes its constraints for this data source.
    if (!DatabaseDriverUtils.passesConstraints(driver, target)) return;

    Version version = target.getVersion();
    // Only versions above Version.ZERO are checked, so a zero version produces no problem.
    if (Version.ZERO.less(version)) {
      Dbms dbms = target.getDbms();
      Couple<Version> range = DatabaseDriverUtils.getSupportedRange(DatabaseArtifactManager.getArtifacts(), driver, dbms);
      // The supported range counts both ends as valid: with a range of 9.0 to 15.0, version 9.0
      // passes, while 16.1 makes the second test true and is reported.
      if (version.less(range.getFirst()) || range.getSecond().less(version)) {
        String displayName = dbms.getDisplayName();
        String message = DatabaseBundle.message("notification.content.driver.does.not.support", displayName, version);
        DataSourceProblem.HyperText hyperText = new DataSourceProblem.HyperText(DatabaseBundle.message("notification.title.driver.database.incompatibility"),
                                                                                message, message);
        DataSourceProblem problem = new DataSourceProblem(target, null, DataSourceProblem.Level.ERROR, hyperText, null);
        problems.consume(problem);
      }
    }
  }
}
