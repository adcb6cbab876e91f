package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.dataSource.url.template.StatelessParametersHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL of a session template: the data source's URL with some of its parameters (host, port, database...) replaced.
 * The parameters are those of the driver's URL template that the data source's URL follows.
 */
public final class ConfigUrlOverrider {
  private final LocalDataSource myDataSource;
  private final Map<String, String> myOverrides = new LinkedHashMap<>();

  public ConfigUrlOverrider(@NotNull LocalDataSource dataSource) {
    myDataSource = dataSource;
  }

  /** The replaced parameters and their values. */
  public @NotNull Iterable<Map.Entry<String, String>> getParams() {
    return new LinkedHashMap<>(myOverrides).entrySet();
  }

  public @Nullable String getParam(@NotNull String name) {
    return myOverrides.get(name);
  }

  /** Replaces the parameter's value; null: the data source's value is used again. */
  public void setParam(@NotNull String name, @Nullable String value) {
    if (value == null) myOverrides.remove(name);
    else myOverrides.put(name, value);
  }

  /** The parameters of the data source's own URL. */
  public @NotNull Map<String, String> getOrigParams() {
    StatelessJdbcUrlParser parser = getParser();
    String url = myDataSource.getUrl();
    Map<String, String> params = parser == null || url == null ? null : parser.parse(url);
    return params == null ? Map.of() : params;
  }

  /** The parameters the data source's URL can have, or null when its URL follows none of the driver's templates. */
  public @Nullable StatelessParametersHolder getParamInfo() {
    return getParser();
  }

  /** The URL with the replaced parameters. */
  public @Nullable String getUrl() {
    String url = myDataSource.getUrl();
    StatelessJdbcUrlParser parser = getParser();
    if (myOverrides.isEmpty() || parser == null || url == null) return url;
    Map<String, String> params = new LinkedHashMap<>(getOrigParams());
    params.putAll(myOverrides);
    return parser.build(params);
  }

  void copyFrom(@NotNull ConfigUrlOverrider other) {
    myOverrides.clear();
    myOverrides.putAll(other.myOverrides);
  }

  private @Nullable StatelessJdbcUrlParser getParser() {
    DatabaseDriver driver = myDataSource.getDatabaseDriver();
    String url = myDataSource.getUrl();
    if (driver == null || url == null) return null;
    for (StatelessJdbcUrlParser parser : driver.getJDBCUrlParsers()) {
      if (parser.parse(url) != null) return parser;
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ConfigUrlOverrider c && myOverrides.equals(c.myOverrides);
  }

  @Override
  public int hashCode() {
    return myOverrides.hashCode();
  }
}
