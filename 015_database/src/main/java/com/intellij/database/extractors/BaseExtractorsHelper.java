// Stand-in for the data grid platform: what an IDE adds to the grid's formats; Script is the format of an extractor (or aggregator)
// script file NAME.EXTENSION.LANGUAGE, named NAME, writing files .EXTENSION.
package com.intellij.database.extractors;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;

public abstract class BaseExtractorsHelper {
  protected static class Script implements DataExtractorFactory, DataAggregatorFactory {
    protected final String myScriptFileName;
    protected final BiConsumer<String, Project> myInstallPlugin;

    protected Script(@NotNull String scriptFileName, @Nullable BiConsumer<String, Project> installPlugin) {
      myScriptFileName = scriptFileName;
      myInstallPlugin = installPlugin;
    }

    @Override
    public @NotNull String getId() {
      return myScriptFileName;
    }

    @Override
    public @NotNull String getName() {
      int dot = myScriptFileName.indexOf('.');
      return dot > 0 ? myScriptFileName.substring(0, dot) : myScriptFileName;
    }

    @Override
    public @NotNull String getFileExtension() {
      String[] parts = myScriptFileName.split("\\.");
      return parts.length > 2 ? parts[parts.length - 2] : "txt";
    }

    /** No extractor of the script in a plain grid: the IDE's helper runs it. */
    @Override
    public @Nullable DataExtractor createExtractor(@NotNull ExtractorConfig config) {
      return null;
    }

    @Override
    public @Nullable DataExtractor createAggregator(@NotNull ExtractorConfig config) {
      return null;
    }
  }
}
