package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.url.DataInterchangeCore;
import com.intellij.database.dataSource.url.template.UrlEditorModel;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Checks the URL a driver's data source is given and warns of mistakes, with fixes of the URL's parameters. */
public abstract class UrlEditorInspector {
  public static final ExtensionPointName<UrlEditorInspector> EP_NAME = ExtensionPointName.create("com.intellij.database.urlEditorInspector");

  /** Whether the inspector checks URLs of the driver. */
  public abstract boolean isApplicable(@NotNull DatabaseDriver driver);

  public abstract void runInspection(@NotNull Context context, @NotNull InspectionConsumer consumer);

  public static @NotNull Collection<UrlEditorInspector> inspectorsFor(@NotNull DatabaseDriver driver) {
    List<UrlEditorInspector> result = new ArrayList<>();
    for (UrlEditorInspector inspector : EP_NAME.getExtensionList()) {
      if (inspector.isApplicable(driver)) result.add(inspector);
    }
    return result;
  }

  /** What is inspected: the driver and the URL's model. */
  public abstract static class Context {
    private final DatabaseDriver myDriver;
    private final UrlEditorModel myModel;

    public Context(@NotNull DatabaseDriver driver, @NotNull UrlEditorModel model) {
      myDriver = driver;
      myModel = model;
    }

    public @NotNull DatabaseDriver getDriver() {
      return myDriver;
    }

    public @NotNull UrlEditorModel getModel() {
      return myModel;
    }

    /** The name the page shows for the parameter. */
    public abstract String getFieldName(@NotNull String param);
  }

  /** Takes the warnings of an inspection. */
  public interface InspectionConsumer {
    void warning(@NlsContexts.NotificationTitle @NotNull String title,
                 @NlsContexts.NotificationContent @Nullable String more,
                 @NotNull Pair<@NlsActions.ActionText String, Consumer<DataInterchangeCore>> @NotNull ... fixes);
  }
}
