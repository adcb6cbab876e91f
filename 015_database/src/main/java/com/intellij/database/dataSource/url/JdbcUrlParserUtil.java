package com.intellij.database.dataSource.url;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.util.ObjectPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** Helpers over URL templates. */
public final class JdbcUrlParserUtil {
  private JdbcUrlParserUtil() {
  }

  /** The template of the drivers that the URL follows, or null. */
  public static @Nullable StatelessJdbcUrlParser select(@Nullable RawConnectionConfig config, @Nullable String url) {
    if (url == null) return null;
    for (DatabaseDriver driver : DatabaseDriverManager.getInstance().getDrivers()) {
      for (StatelessJdbcUrlParser parser : driver.getJDBCUrlParsers()) {
        if (parser.parse(url) != null) return parser;
      }
    }
    return null;
  }

  /** A parser of the template that keeps a URL's text and parameters, or null without a template. */
  /** The host and port of the URL, read by the first of the parsers that reads a host from it (the parser given back in parserRef). */
  public static @Nullable HostPort extractFirstHostPort(@NotNull java.util.List<StatelessJdbcUrlParser> parsers, @NotNull String url,
                                                        @Nullable com.intellij.openapi.util.Ref<StatelessJdbcUrlParser> parserRef) {
    java.util.List<HostPort> hostPorts = extractHostsPorts(parsers, url, parserRef);
    return hostPorts.isEmpty() ? null : hostPorts.get(0);
  }

  /** The hosts and ports the URL names, as the first of the parsers that reads a host from it reads them (that parser given back in parserRef). */
  public static @NotNull java.util.List<HostPort> extractHostsPorts(@NotNull java.util.List<StatelessJdbcUrlParser> parsers, @NotNull String url,
                                                                    @Nullable com.intellij.openapi.util.Ref<StatelessJdbcUrlParser> parserRef) {
    for (StatelessJdbcUrlParser parser : parsers) {
      Map<String, String> parameters = parser.parse(url);
      String host = parameters == null ? null : parameters.get("host");
      if (host == null || host.isEmpty()) continue;
      String port = parameters.get("port");
      if (port == null || port.isEmpty()) port = parser.getParameterDefValue("port");
      if (parserRef != null) parserRef.set(parser);
      return java.util.List.of(new HostPort(host, port == null ? "" : port));
    }
    return java.util.List.of();
  }

  /** The data source's URL read by the template it follows (its parameters: host, database, user...), or null. */
  public static @Nullable JdbcUrlParser parsed(@NotNull LocalDataSource dataSource) {
    String url = dataSource.getUrl();
    JdbcUrlParser parser = stateful(select(dataSource, url));
    if (parser != null && url != null) parser.setUrlText(url);
    return parser;
  }

  public static @Nullable JdbcUrlParser stateful(@Nullable StatelessJdbcUrlParser parser) {
    return parser == null ? null : parser.createStateful();
  }

  /** Whether the template has every parameter of the map. */
  public static boolean areParametersValidFor(@NotNull StatelessJdbcUrlParser parser, @NotNull Map<String, String> parameters) {
    return parser.getParameterNames().containsAll(parameters.keySet());
  }

  /** Whether the data source's URL names a database, so that a connection sees that database only. */
  public static boolean isDatabaseBounded(@NotNull LocalDataSource dataSource) {
    String url = dataSource.getUrl();
    StatelessJdbcUrlParser parser = select(dataSource, url);
    Map<String, String> params = parser == null || url == null ? null : parser.parse(url);
    return params != null && params.containsKey("database");
  }

  /** Whether moving from one namespace to the other leaves the database of the connection (so the transaction must end). */
  public static boolean outOfBounds(@Nullable DasDataSource dataSource, @Nullable ObjectPath from, @Nullable ObjectPath to) {
    ObjectPath a = from == null ? null : from.findParent(ObjectKind.DATABASE, false);
    ObjectPath b = to == null ? null : to.findParent(ObjectKind.DATABASE, false);
    return a != null && b != null && !a.matches(b);
  }
}
