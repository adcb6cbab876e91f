package com.intellij.database.dataSource.url;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A JDBC URL template of a driver, e.g. {@code jdbc:postgresql://[{host::localhost}[:{port::5432}]][/{database}]}, that parses
 * URLs into parameters and builds URLs from them. In a template {@code {name}} is a parameter ({@code {name::default}} with the
 * value shown when it is empty), {@code [...]} an optional part, {@code <sep,...>} a part repeated with a separator (its
 * {@code {:identifier}={:param}} pairs are the driver properties, kept under {@link #PROPERTIES} as {@code a=1&b=2}), and
 * {@code \c} the character c itself.
 */
public final class StatelessJdbcUrlParser implements com.intellij.database.dataSource.url.template.StatelessParametersHolder {
  public static final String PROPERTIES = "properties";

  private final String myTemplate;
  private final List<Node> myNodes;
  private final Pattern myPattern;
  private final List<String> myGroups = new ArrayList<>();
  private final Map<String, String> myDefaults = new LinkedHashMap<>();

  public StatelessJdbcUrlParser(@NotNull String template) {
    myTemplate = template;
    myNodes = new TemplateReader(template, myDefaults).readSequence('\0');
    StringBuilder regex = new StringBuilder();
    for (Node node : myNodes) node.regex(regex, myGroups);
    myPattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
  }

  public @NotNull String getTemplate() {
    return myTemplate;
  }

  /** Where the databases of URLs of a template are: on a server, in a file or in a directory. */
  public enum LocationType {REMOTE, FILE, DIRECTORY, IN_MEMORY}

  /** The locations the template's URLs may point at, told by its parameters. */
  public @NotNull java.util.EnumSet<LocationType> getPossibleLocations() {
    java.util.EnumSet<LocationType> res = java.util.EnumSet.noneOf(LocationType.class);
    if (myGroups.contains("host")) res.add(LocationType.REMOTE);
    if (myGroups.contains("file")) res.add(LocationType.FILE);
    if (myGroups.contains("path")) res.add(LocationType.DIRECTORY);
    if (res.isEmpty()) res.add(LocationType.IN_MEMORY);
    return res;
  }

  /** A parser that keeps a URL and its parameters. */
  public @NotNull JdbcUrlParser createStateful() {
    return new JdbcUrlParser(this);
  }

  @Override
  public @NotNull List<String> getParameterNames() {
    return java.util.Collections.unmodifiableList(myGroups);
  }

  @Override
  public @Nullable ParameterInfo getParameterInfo(@NotNull String name) {
    if (!myGroups.contains(name)) return null;
    String type = switch (name) {
      case "host", "user" -> "medium_text";
      case "port" -> "small_text";
      case "database", "file", "path" -> name;
      case PROPERTIES -> "large_text";
      default -> "medium_text";
    };
    return new ParameterInfo(name, type, myDefaults.get(name), PROPERTIES.equals(name), "password".equals(name));
  }

  /** The default value of the parameter in the template, or null. */
  public @Nullable String getParameterDefValue(@NotNull String name) {
    return myDefaults.get(name);
  }

  /** The parameters of the URL, or null when the URL doesn't follow the template. */
  public @Nullable Map<String, String> parse(@NotNull String url) {
    Matcher m = myPattern.matcher(url.trim());
    if (!m.matches()) return null;
    Map<String, String> result = new LinkedHashMap<>();
    for (int i = 0; i < myGroups.size(); i++) {
      String value = m.group(i + 1);
      if (value != null && !value.isEmpty()) result.put(myGroups.get(i), value);
    }
    return result;
  }

  /** The length of the longest start of the URL that the template accepts: the URL's length when all of it follows the template. */
  public int getFirstErrorPos(@NotNull String url) {
    String text = url.trim();
    for (int end = text.length(); end > 0; end--) {
      Matcher m = myPattern.matcher(text.substring(0, end));
      if (m.matches() || m.hitEnd()) return end;
    }
    return 0;
  }

  /** The URL of the parameters: an optional part is left out when a parameter in it has no value. */
  public @NotNull String build(@NotNull Map<String, String> parameters) {
    StringBuilder sb = new StringBuilder();
    for (Node node : myNodes) node.build(sb, parameters, false);
    return sb.toString();
  }

  /** An example URL of the template: its parameters at their defaults. */
  public static @NotNull String sample(@NotNull String template) {
    StatelessJdbcUrlParser parser = new StatelessJdbcUrlParser(template);
    StringBuilder sb = new StringBuilder();
    for (Node node : parser.myNodes) node.build(sb, Map.of(), true);
    return sb.toString();
  }

  private interface Node {
    void regex(StringBuilder sb, List<String> groups);

    /** Appends the node's text; false when a parameter it needs has no value. */
    boolean build(StringBuilder sb, Map<String, String> parameters, boolean defaults);
  }

  private record Literal(String text) implements Node {
    @Override
    public void regex(StringBuilder sb, List<String> groups) {
      sb.append(Pattern.quote(text));
    }

    @Override
    public boolean build(StringBuilder sb, Map<String, String> parameters, boolean defaults) {
      sb.append(text);
      return true;
    }
  }

  private record Parameter(String name, String defaultValue) implements Node {
    @Override
    public void regex(StringBuilder sb, List<String> groups) {
      groups.add(name);
      // A file's or a directory's location takes its slashes and drive colon.
      sb.append(name.equals("file") || name.equals("path") ? "([^?;]*)" : "([^/:?&=;,\\[\\]]*)");
    }

    @Override
    public boolean build(StringBuilder sb, Map<String, String> parameters, boolean defaults) {
      String value = parameters.get(name);
      if ((value == null || value.isEmpty()) && defaults) value = defaultValue;
      if (value == null || value.isEmpty()) return false;
      sb.append(value);
      return true;
    }
  }

  private record Optional(List<Node> nodes) implements Node {
    @Override
    public void regex(StringBuilder sb, List<String> groups) {
      sb.append("(?:");
      for (Node node : nodes) node.regex(sb, groups);
      sb.append(")?");
    }

    @Override
    public boolean build(StringBuilder sb, Map<String, String> parameters, boolean defaults) {
      StringBuilder part = new StringBuilder();
      for (Node node : nodes) {
        if (!node.build(part, parameters, defaults)) return true;
      }
      sb.append(part);
      return true;
    }
  }

  /** A repeated part: the driver properties, as pairs {@code name=value} joined by the separator. */
  private record Repeated(String separator) implements Node {
    @Override
    public void regex(StringBuilder sb, List<String> groups) {
      groups.add(PROPERTIES);
      String sep = Pattern.quote(separator);
      sb.append("((?:[^=").append(separator).append("]+=[^").append(separator).append("]*)(?:").append(sep)
        .append("[^=").append(separator).append("]+=[^").append(separator).append("]*)*)");
    }

    @Override
    public boolean build(StringBuilder sb, Map<String, String> parameters, boolean defaults) {
      String value = parameters.get(PROPERTIES);
      if (value == null || value.isEmpty()) return false;
      sb.append(value.replace("&", separator));
      return true;
    }
  }

  private static final class TemplateReader {
    private final String myText;
    private final Map<String, String> myDefaultsOut;
    private int myPos;

    TemplateReader(String text, Map<String, String> defaults) {
      myText = text;
      myDefaultsOut = defaults;
    }

    List<Node> readSequence(char end) {
      List<Node> nodes = new ArrayList<>();
      StringBuilder literal = new StringBuilder();
      while (myPos < myText.length()) {
        char c = myText.charAt(myPos++);
        if (c == end) break;
        if (c == '\\' && myPos < myText.length()) {
          literal.append(myText.charAt(myPos++));
          continue;
        }
        if (c != '{' && c != '[' && c != '<') {
          literal.append(c);
          continue;
        }
        if (!literal.isEmpty()) {
          nodes.add(new Literal(literal.toString()));
          literal.setLength(0);
        }
        if (c == '{') {
          int close = myText.indexOf('}', myPos);
          String spec = myText.substring(myPos, close);
          myPos = close + 1;
          int colons = spec.indexOf("::");
          nodes.add(new Parameter(colons < 0 ? spec : spec.substring(0, colons), colons < 0 ? null : spec.substring(colons + 2)));
          if (colons >= 0) myDefaultsOut.put(spec.substring(0, colons), spec.substring(colons + 2));
        }
        else if (c == '[') {
          nodes.add(new Optional(readSequence(']')));
        }
        else {
          int comma = myText.indexOf(',', myPos);
          String separator = myText.substring(myPos, comma);
          myPos = myText.indexOf('>', comma) + 1;
          nodes.add(new Repeated(separator));
        }
      }
      if (!literal.isEmpty()) nodes.add(new Literal(literal.toString()));
      return nodes;
    }
  }
}
