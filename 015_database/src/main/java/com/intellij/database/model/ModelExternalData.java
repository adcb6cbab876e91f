package com.intellij.database.model;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/** Data a data source keeps beside its model in a file of the user's choice (the declarations of virtual objects). */
public final class ModelExternalData {
  private static final String PATH_PROPERTY = "external.data.path";

  private ModelExternalData() {
  }

  /** The XML of the external data file, changed in place. */
  public static final class Data {
    public final @NotNull Element root;

    Data(@NotNull Element root) {
      this.root = root;
    }
  }

  public static @Nullable String getExternalDataPath(@NotNull LocalDataSource dataSource) {
    return dataSource.getAdditionalProperty(PATH_PROPERTY);
  }

  public static void setExternalDataPath(@NotNull LocalDataSource dataSource, @Nullable String path) {
    dataSource.setAdditionalProperty(PATH_PROPERTY, path);
  }

  /** Reads the file (an empty document when it does not exist), lets the change edit it and writes it back. */
  public static void modify(@NotNull String path, @NotNull Consumer<Data> change) {
    Path file = Path.of(path);
    try {
      Element root = Files.exists(file) ? JDOMUtil.load(Files.readString(file)) : new Element("data");
      change.accept(new Data(root));
      if (file.getParent() != null) Files.createDirectories(file.getParent());
      Files.writeString(file, JDOMUtil.write(root));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    catch (org.jdom.JDOMException e) {
      throw new IllegalStateException(e);
    }
  }
}
