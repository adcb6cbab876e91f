package com.intellij.database.dialects;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.ArtifactProblemFix;
import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DbOptionProvider;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/** Makes the fixes that errors of connections offer: each opens the setting to change in the Data Sources and Drivers dialog. */
public interface DatabaseFixFactory {
  /** The factory, or null when the dialog is not in the program. */
  static @Nullable DatabaseFixFactory getInstance() {
    return ApplicationManager.getApplication().getService(DatabaseFixFactory.class);
  }

  @Nullable ErrorInfo.Fix changeDriverClass(@Nullable DatabaseDriver driver);

  @Nullable ErrorInfo.Fix changeKeepAliveQuery(@Nullable DatabaseDriver driver);

  @Nullable ErrorInfo.Fix editDriver(@Nullable DatabaseDriver driver);

  @Nullable ErrorInfo.Fix addLibraryPath(@Nls @NotNull String message, @Nullable DatabaseDriver driver, boolean isNative);

  @NotNull ErrorInfo.Fix switchToLatestDriver(@NotNull LocalDataSource dataSource, boolean downloaded);

  @Nullable ErrorInfo.Fix switchToLatestDriver(@NotNull ArtifactProblemFix fix);

  @Nullable ErrorInfo.Fix changePassword(@NotNull DatabaseConnectionConfig config);

  @Nullable ErrorInfo.Fix setVmEnv(@Nls @NotNull String text, @NotNull LocalDataSource dataSource, @NotNull String name, @Nullable String val);

  ErrorInfo.Fix setJrePath(@Nls @NotNull String text, @NotNull DatabaseDriver driver, @NotNull String path);

  @NotNull ErrorInfo.Fix downloadAndSetJre(@Nls @NotNull String text, @NotNull DatabaseDriver driver, int jdkMajorVersion);

  @Nullable ErrorInfo.Fix setOption(@Nls @NotNull String text, @NotNull LocalDataSource dataSource, @NotNull String name, @Nullable String val);

  <Target, V> @Nullable ErrorInfo.Fix setOption(@Nls @NotNull String text, @NotNull Target target, @NotNull DbOptionProvider<Target, V> option, V val);

  @Nullable ErrorInfo.Fix setOption(@Nls @NotNull String text, @NotNull DatabaseDriver driver, @NotNull String name, @Nullable String val);

  @Nullable ErrorInfo.Fix enableSSL(@Nullable LocalDataSource dataSource);

  @Nullable ErrorInfo.Fix setDriverProperty(@Nullable LocalDataSource dataSource, @Nls @NotNull String message, @NotNull String prop, @Nullable String value);

  @Nullable ErrorInfo.Fix setVmOptions(@NotNull @Nls String message, @Nullable LocalDataSource dataSource, @NotNull String options);

  @Nullable ErrorInfo.Fix setUpArtifact(DatabaseDriver driver, DatabaseArtifactContext context, boolean navigate,
                                        Supplier<DatabaseArtifactList.@Nullable ArtifactVersion> artifact);

  @Nullable ErrorInfo.Fix setAuthProvider(@NotNull LocalDataSource target, @Nls @NotNull String message, @NotNull String providerId);

  @Nullable ErrorInfo.Fix setUrl(@NotNull LocalDataSource target, @Nls @NotNull String message, @NotNull String url);
}
