package com.intellij.database.dataSource.url;

import com.intellij.database.dataSource.url.template.MutableParametersHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/** A URL of a template and its parameters, kept in step: setting the text parses it, setting a parameter builds the text again. */
public final class JdbcUrlParser implements MutableParametersHolder {
  private final StatelessJdbcUrlParser myParser;
  private final Map<String, String> myParameters = new LinkedHashMap<>();
  private String myUrlText = "";
  private boolean myValid;

  JdbcUrlParser(@NotNull StatelessJdbcUrlParser parser) {
    myParser = parser;
  }

  public @NotNull StatelessJdbcUrlParser getStatelessParser() {
    return myParser;
  }

  public void setUrlText(@NotNull String url) {
    myUrlText = url;
    Map<String, String> params = myParser.parse(url);
    myValid = params != null;
    myParameters.clear();
    if (params != null) myParameters.putAll(params);
  }

  public @NotNull String getUrlText() {
    return myUrlText;
  }

  /** Whether the text follows the template. */
  public boolean isValid() {
    return myValid;
  }

  @Override
  public @Nullable String getParameter(@NotNull String name) {
    return myParameters.get(name);
  }

  @Override
  public void setParameter(@NotNull String name, @Nullable String value) {
    if (value == null || value.isEmpty()) myParameters.remove(name);
    else myParameters.put(name, value);
    myUrlText = myParser.build(myParameters);
    myValid = true;
  }

  /** The parameters of the template. */
  public @NotNull java.util.List<String> getParameterNames() {
    return myParser.getParameterNames();
  }

  /** The template's default of the parameter, or null. */
  public @Nullable String getParameterDefValue(@NotNull String name) {
    return myParser.getParameterDefValue(name);
  }

  public @NotNull Map<String, String> getParameters() {
    return myParameters;
  }
}
