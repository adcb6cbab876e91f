package com.intellij.database.autoconfig;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds data sources in a project's configuration files (other plugins register detectors): each found data source is
 * described through a builder and committed to a {@link DataSourceRegistry}.
 */
public interface DataSourceDetector {
  ExtensionPointName<DataSourceDetector> EP_NAME = ExtensionPointName.create("com.intellij.database.dataSourceDetector");

  boolean isApplicable(@NotNull Project project);

  void collectDataSources(@NotNull Project project, @NotNull Builder builder);

  /** The data sources of one module; {@code interactive} when the user asked for the import. */
  default void collectDataSources(@NotNull Module module, @NotNull Builder builder, boolean interactive) {
    collectDataSources(module.getProject(), builder);
  }

  /** Describes one data source at a time: the with- calls fill it, commit registers it and starts the next. */
  interface Builder {
    Builder commit();

    Builder reset();

    DriverBuilder driver(@NotNull Dbms dbms);

    Builder withCallback(@NotNull Callback callback);

    Builder withName(String name);

    Builder withComment(@Nullable String origin);

    Builder withGroupName(@Nullable String name);

    Builder withDriverClass(String driverClass);

    Builder withUrl(String url);

    Builder withUser(String keyOrValue);

    Builder withPassword(String keyOrValue, boolean useEmptyPassword);

    default Builder withPassword(String keyOrValue) {
      return withPassword(keyOrValue, false);
    }

    Builder withAuthProviderId(@Nullable String authProviderId);

    Builder withDriverProperty(@Nullable String name, @Nullable String value);

    Builder withJdbcAdditionalProperty(@Nullable String name, @Nullable String value);

    Builder withDbms(@Nullable Dbms dbms);

    Builder withDriver(@Nullable String name);

    Builder withOrigin(@Nullable Object object);

    Builder withVMOptions(@Nullable String vm);

    Builder withVMEnv(@Nullable String name, @Nullable String value);
  }

  /** Describes the driver of the data source being built; commitDriver returns to the data source. */
  interface DriverBuilder {
    Builder commitDriver();

    DriverBuilder withName(@Nullable String name);

    DriverBuilder withComment(@Nullable String comment);

    DriverBuilder withDriverClass(@Nullable String driverClass);

    DriverBuilder withAdditionalJar(@Nullable String file);

    DriverBuilder withDriverProperty(@Nullable String name, @Nullable String value);

    DriverBuilder withVMOptions(@Nullable String value);

    DriverBuilder withVMEnv(@Nullable String name, @Nullable String value);
  }

  /** Told when an imported data source is created in the project or updates one that was there. */
  interface Callback {
    void onCreated(@NotNull LocalDataSource dataSource);

    void onUpdated(@NotNull RawDataSource dataSource);
  }
}
