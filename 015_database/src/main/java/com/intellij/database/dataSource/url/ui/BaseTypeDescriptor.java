package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.TypeDescriptorUi;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/** A type of URL parameter with the id it is registered by. */
public abstract class BaseTypeDescriptor implements TypeDescriptorUi {
  private static final Map<String, String> CAPTIONS = Map.of("host", "Host", "port", "Port", "user", "User", "database", "Database",
                                                             "file", "File", "path", "Path", "SID", "SID", "tns_name", "TNS name");
  private final String myId;

  protected BaseTypeDescriptor(@NotNull String id) {
    myId = id;
  }

  @Override
  public @NotNull String getId() {
    return myId;
  }

  /** The label of a parameter's field: its usual name, else the parameter's name made readable ("db_name" is "Db name:"). */
  public static @NlsContexts.Label @NotNull String formatCaption(@NotNull String type, @NotNull String param) {
    String known = CAPTIONS.get(param);
    String text = known != null ? known : StringUtil.capitalize(param.replace('_', ' ').replace('.', ' '));
    return text + ":";
  }
}
