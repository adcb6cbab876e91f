/*
 * Saves and restores a command-line database tool's settings (executable path, command, expanded
 * flag and run target) in the application-wide PropertiesComponent. Keys start with the
 * configuration's property key, and path, command and run target also carry the model's data
 * source id when one is set. On restore, path and command fall back to the plain key.
 * storeVariants caches the argument names parsed from the tool's help output per executable path:
 * a miss runs the tool on a single background thread and applies the result on the UI thread.
 * dispose stops that thread.
 */
package com.intellij.database.cli;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.util.DbUIUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CliProperties implements Disposable {
  private static final String PATH = "_PATH";
  private static final String COMMAND = "_COMMAND";
  private static final String EXPANDED = "_EXPANDED";
  /**
   * Cache entries use this suffix followed by the path hash, so each executable path gets its own
   * entry.
   */
  private static final String VARIANTS = "_VARIANTS_v2";
  private static final String RUN_TARGET_PROVIDER_ID = "_RUN_TARGET_PROVIDER_ID";
  private static final String LAST_USED_CONFIGURATION = "_LAST_USED_CONFIGURATION";

  private final ThreadPoolExecutor myExecutor;
  private final CliConfiguration myConfiguration;
  private final CliModel myModel;

  CliProperties(@NotNull CliConfiguration configuration, @NotNull CliModel model) {
    myConfiguration = configuration;
    myModel = model;
    // One worker thread means help-parsing tasks run one at a time, in the order storeVariants
    // submits them.
    myExecutor = ConcurrencyUtil.newSingleThreadExecutor("Cli database tool help parser");
  }

  public void store() {
    String key = myConfiguration.getPropertyKey();
    String dsBoundKey = dsBoundKey(key);
    PropertiesComponent component = PropertiesComponent.getInstance();
    component.setValue(dsBoundKey + PATH, myModel.getPathToExecutable());
    component.setValue(dsBoundKey + COMMAND, myModel.getCommand());
    // The expanded flag goes under the plain key, so it is shared by every data source of the
    // configuration.
    component.setValue(key + EXPANDED, String.valueOf(myModel.isExpanded()));
    storeRunTarget(component, dsBoundKey);
  }

  private void storeRunTarget(@NotNull PropertiesComponent component, @NotNull String dsBoundKey) {
    CliRunTarget runTarget = myModel.getRunTarget();
    // The provider id is written next to the target's own values under the same prefix, and
    // restoreRunTarget reads it first to know which provider should rebuild the target.
    component.setValue(dsBoundKey + RUN_TARGET_PROVIDER_ID, runTarget.getProvider().getId());
    runTarget.serialize(component, dsBoundKey);
  }

  // Key specific to the model's data source, or the plain key when there is none
  @NotNull
  private String dsBoundKey(@NotNull String key) {
    LocalDataSource dataSource = myModel.getDataSource();
    // For example, key "psql" and unique id "abc" give "psql_abc"; with no data source, "psql" is
    // used unchanged.
    String dsUuid = dataSource == null ? null : key + '_' + dataSource.getUniqueId();
    return dsUuid == null ? key : dsUuid;
  }

  @Nullable
  private static String getWithFallback(@NotNull PropertiesComponent component, @NotNull String key, @NotNull String fallbackKey) {
    String path = component.getValue(key);
    // Returns null only when neither key has a value.
    return path != null ? path : component.getValue(fallbackKey);
  }

  public void restore() {
    String key = myConfiguration.getPropertyKey();
    String dsBoundKey = dsBoundKey(key);
    PropertiesComponent component = PropertiesComponent.getInstance();
    // The fallback lets values stored while the model had no data source still apply once it has
    // one.
    String path = getWithFallback(component, dsBoundKey + PATH, key + PATH);
    String command = getWithFallback(component, dsBoundKey + COMMAND, key + COMMAND);
    String expanded = component.getValue(key + EXPANDED);
    if (path != null) {
      myModel.setPathToExecutable(path);
    }
    if (command != null) {
      myModel.setCommand(command);
    }
    // With nothing stored, the section defaults to expanded.
    myModel.setExpanded(expanded != null ? Boolean.parseBoolean(expanded) : true);
  }

  public void restoreRunTarget() {
    String key = myConfiguration.getPropertyKey();
    String dsBoundKey = dsBoundKey(key);
    PropertiesComponent component = PropertiesComponent.getInstance();
    String providerId = component.getValue(dsBoundKey + RUN_TARGET_PROVIDER_ID);
    // With no stored provider id, the model keeps its current run target.
    if (providerId == null) return;
    myModel.restoreRunTarget(providerId, component, dsBoundKey);
  }

  public void storeVariants() {
    CliConfiguration configuration = myModel.getConfiguration();
    String key = configuration.getPropertyKey();
    String path = myModel.getPathToExecutable();
    // A path that fails the fast check clears the variants at once and starts no process.
    if (!myModel.getRunTarget().validateFilePathFast(path)) {
      myModel.setVariants(new ArrayList<>());
      return;
    }
    int hash = FileUtil.pathHashCode(path);
    PropertiesComponent component = PropertiesComponent.getInstance();
    String value = component.getValue(key + VARIANTS + hash);
    // On a miss the variants arrive later from the background task; on a hit the cached value is
    // split on spaces.
    if (value == null) {
      myExecutor.execute(new MyVariantsTask(myModel, path, configuration.getHelpCommand(), hash));
    }
    else {
      myModel.setVariants(StringUtil.split(value, " "));
    }
  }

  // Collects the executable's help output in the background and caches the parsed variants
  private static final class MyVariantsTask implements Runnable {
    private final CliModel mySettings;
    private final String myPath;
    private final String myCommand;
    private final int myHash;

    private MyVariantsTask(@NotNull CliModel settings, @NotNull String path, @NotNull String command, int hash) {
      mySettings = settings;
      myPath = path;
      myCommand = command;
      myHash = hash;
    }

    @Override
    public void run() {
      PropertiesComponent component = PropertiesComponent.getInstance();
      // Runs the executable on the worker thread, so a slow tool does not block the caller.
      List<String> variants = getVariants(myPath, myCommand);
      DbUIUtil.invokeLater(() -> {
        // The cache write and model update happen together on the UI thread, with the key taken
        // from the model's configuration at that moment.
        component.setValue(mySettings.getConfiguration().getPropertyKey() + VARIANTS + myHash, StringUtil.join(variants, " "));
        mySettings.setVariants(variants);
      });
    }
  }

  @Override
  public void dispose() {
    // shutdown lets tasks already queued finish but accepts no new ones.
    myExecutor.shutdown();
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      try {
        // Only tests wait, up to two minutes, so pending tasks finish before the test ends; an
        // interrupt just stops the wait.
        myExecutor.awaitTermination(2, TimeUnit.MINUTES);
      }
      catch (InterruptedException ignore) {
      }
    }
  }

  public static void storeLastUsedConfiguration(@NotNull CliConfigurationPack pack, @NotNull CliConfiguration configuration) {
    PropertiesComponent component = PropertiesComponent.getInstance();
    component.setValue(pack.getKey() + LAST_USED_CONFIGURATION, configuration.getPropertyKey());
  }

  @Nullable
  public static CliConfiguration getLastUsedConfigurationKey(@NotNull CliConfigurationPack pack) {
    PropertiesComponent component = PropertiesComponent.getInstance();
    String key = component.getValue(pack.getKey() + LAST_USED_CONFIGURATION);
    // Returns null when nothing was stored or when no configuration in the pack still has the
    // stored key.
    return ContainerUtil.find(pack.getConfigurations(), config -> StringUtil.equals(config.getPropertyKey(), key));
  }

  @NotNull
  private static List<String> getVariants(@NotNull String path, @NotNull String helpCommand) {
    Process process = createProcess(path, helpCommand);
    // If the process could not be started, there are no variants.
    if (process == null) return ContainerUtil.emptyList();
    List<String> fromString;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
      String currentLine;
      StringBuilder builder = new StringBuilder();
      while ((currentLine = reader.readLine()) != null) {
        builder.append(currentLine);
      }
      fromString = getFromString(builder.toString());
    }
    catch (IOException e) {
      // On a read error the process is killed and an empty list is returned.
      process.destroyForcibly();
      return ContainerUtil.emptyList();
    }
    return fromString;
  }

  @Nullable
  private static Process createProcess(@NotNull String path, @NotNull String helpCommand) {
    try {
      return DbCliUtil.buildCommandLine(Arrays.asList(path, helpCommand)).createProcess();
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  @NotNull
  private static List<String> getFromString(@NotNull String current) {
    List<CliLexeme> result = DbCliUtil.extractArguments(current);
    // distinct drops repeated argument texts and keeps the first of each, in order.
    return result.stream()
      .map(CliLexeme::getText)
      .distinct()
      .collect(Collectors.toList());
  }
}
