package com.intellij.database.dataSource.validation;

import com.intellij.database.view.ui.ActualConfigInfoProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects problems with database configuration objects.
 */
public abstract class DatabaseConfigValidator<T> {
  public static final ExtensionPointName<DatabaseConfigValidator<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.database.configValidator");
  private static final Logger LOG = Logger.getInstance(DatabaseConfigValidator.class);

  /**
   * Returns the set of problems that all registered validators detect in the provided configuration object.
   *
   * @param project            context project
   * @param dataSourceName     name of the validated data source, used in error reports
   * @param target             object to validate
   * @param configInfoProvider if not null, validators use it instead of the real data source config
   */
  public static Set<DataSourceProblem> getProblems(@NotNull Project project,
                                                   @NotNull String dataSourceName,
                                                   @NotNull Object target,
                                                   @Nullable ActualConfigInfoProvider configInfoProvider) {
    // A LinkedHashSet keeps problems in the order validators report them and drops a problem
    // reported twice, so the same issue found by two validators appears once.
    Set<DataSourceProblem> result = new LinkedHashSet<>();
    Consumer<DataSourceProblem> consumer = problem -> result.add(problem);
    // Every registered validator sees every target; each one filters by its own target class
    // inside collectProblems, so the order of the extension list is the order of the result.
    for (DatabaseConfigValidator<?> e : EP_NAME.getExtensionList()) {
      collectProblems(project, e, dataSourceName, target, consumer, configInfoProvider);
    }
    return result;
  }

  /**
   * Passes problems of the provided {@code target} to the {@code consumer}
   *
   * @param project        context project
   * @param extension      validator; it is applied only if the {@code target} has its target type
   * @param dataSourceName name of the validated data source, used in error reports
   * @param target         object to validate
   */
  private static <T> void collectProblems(@NotNull Project project,
                                          @NotNull DatabaseConfigValidator<T> extension,
                                          @NotNull String dataSourceName,
                                          @NotNull Object target,
                                          @NotNull Consumer<? super DataSourceProblem> consumer,
                                          @Nullable ActualConfigInfoProvider configInfoProvider) {
    try {
      // The target is cast to the validator's type rather than checked with a generic parameter,
      // because T is erased at runtime; a non-matching target yields null and the validator is
      // skipped.
      T t = ObjectUtils.tryCast(target, extension.getTargetClass());
      if (t == null) return;

      extension.collectProblems(project, t, consumer, configInfoProvider);
    }
    catch (ProcessCanceledException ex) {
      throw ex;
    }
    catch (Exception ex) {
      String message = String.format(
        "Error when validating data source \"%s\":\n" +
        "\tfailed to check object \"%s\"\n" +
        "\tusing extension class \"%s\",\n" +
        "\tthe exception class: \"%s\",\n" +
        "\tmessage: \"%s\".\n",
        dataSourceName,
        target.toString(),
        extension.getClass().getName(),
        ex.getClass().getName(),
        ex.getMessage());
      LOG.error(message, ex);
    }
  }

  /**
   * @return type of targets, which can be validated by this class
   */
  public abstract Class<? extends T> getTargetClass();

  /**
   * Passes problems of the provided {@code target} to the {@code cumulativeProblems}
   *
   * @param project            context project
   * @param target             object to validate
   * @param cumulativeProblems consumer that receives the problems of the {@code target}
   * @param infoProvider       if not null, it is used instead of the real data source config
   */
  public abstract void collectProblems(@NotNull Project project,
                                       @NotNull T target,
                                       @NotNull Consumer<? super DataSourceProblem> cumulativeProblems,
                                       @Nullable ActualConfigInfoProvider infoProvider);
}
