package com.intellij.database.dataSource.url.template;

import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The URL editor of a driver: the URL text and, for the template (group) it follows, the values of its parameters. Changing the
 * text selects the group whose template it follows and reads the parameters; changing a parameter builds the text from the active
 * group's template. {@link #commit} makes the change and tells the listeners.
 */
public final class UrlEditorModel extends UrlEditorModelBase implements MutableParametersHolder {
  private final List<StatelessJdbcUrlParser> myParsers;
  private final Map<String, String> myParameters = new LinkedHashMap<>();
  private String myUrl = "";
  private boolean myUrlOnly;
  private int myActiveGroup;
  private boolean myParserValid;
  private boolean myParametersChanged;

  public UrlEditorModel(@NotNull Collection<StatelessJdbcUrlParser> parsers) {
    myParsers = new ArrayList<>(parsers);
  }

  public int getGroupsCount() {
    return myParsers.size();
  }

  public @NotNull StatelessParametersHolder getGroup(int i) {
    return myParsers.get(i);
  }

  /** The name of a group: the scheme of its template, such as {@code jdbc:postgresql}. */
  public @NotNull String getGroupName(int i) {
    String template = myParsers.get(i).getTemplate();
    int slash = template.indexOf("//");
    return slash > 0 ? template.substring(0, slash).replaceAll(":$", "") : template;
  }

  public int getActiveGroupId() {
    return myActiveGroup;
  }

  /** Makes the group active and builds the URL of its template from the current parameters. */
  public void selectGroup(int i) {
    if (i < 0 || i >= myParsers.size() || i == myActiveGroup) return;
    myActiveGroup = i;
    myParametersChanged = true;
    commit(true);
  }

  /** The parser of the active group, or null when the driver has none. */
  public @Nullable StatelessJdbcUrlParser getMeaningfulParser() {
    return myParsers.isEmpty() ? null : myParsers.get(myActiveGroup);
  }

  public @NotNull String getUrl() {
    return myUrl;
  }

  /** Takes the other model's state: its URL, parameters and active group (when this model has that group). */
  public void assign(@NotNull UrlEditorModel other) {
    myUrl = other.myUrl;
    myUrlOnly = other.myUrlOnly;
    myParameters.clear();
    myParameters.putAll(other.myParameters);
    myActiveGroup = other.myActiveGroup < myParsers.size() ? other.myActiveGroup : 0;
    myParserValid = other.myParserValid;
    myParametersChanged = other.myParametersChanged;
  }

  public void setUrl(@NotNull String url) {
    myUrl = url;
    myParametersChanged = false;
  }

  /** Whether the URL is edited as text only, without the parameters' fields. */
  public boolean isUrlOnly() {
    return myUrlOnly;
  }

  public void setUrlOnly(boolean urlOnly) {
    myUrlOnly = urlOnly;
  }

  public @NotNull List<String> getParameterNames() {
    StatelessJdbcUrlParser parser = getMeaningfulParser();
    return parser == null ? List.of() : parser.getParameterNames();
  }

  @Override
  public @Nullable String getParameter(@NotNull String name) {
    return myParameters.get(name);
  }

  @Override
  public void setParameter(@NotNull String name, @Nullable String value) {
    if (value == null || value.isEmpty()) myParameters.remove(name);
    else myParameters.put(name, value);
    myParametersChanged = true;
  }

  /** Makes the change: parses the text, or builds it from changed parameters; tells the listeners with the argument. */
  public void commit(boolean notify) {
    if (myParametersChanged) {
      StatelessJdbcUrlParser parser = getMeaningfulParser();
      if (parser != null) myUrl = parser.build(myParameters);
      myParserValid = parser != null;
      myParametersChanged = false;
    }
    else {
      myParserValid = false;
      for (int i = 0; i < myParsers.size() && !myParserValid; i++) {
        int idx = (myActiveGroup + i) % myParsers.size();
        Map<String, String> params = myParsers.get(idx).parse(myUrl);
        if (params != null) {
          myActiveGroup = idx;
          myParameters.clear();
          myParameters.putAll(params);
          myParserValid = true;
        }
      }
    }
    fireStateChanged(notify);
  }

  public boolean isParserValid() {
    return myParserValid;
  }

  @Override
  public @NotNull State getState() {
    return myUrl.isBlank() ? State.EMPTY : myParserValid ? State.VALID : State.INVALID;
  }

  /** The range of the parameter's value in the URL text, or null. */
  public @Nullable TextRange getParameterRange(@NotNull String name) {
    String value = myParameters.get(name);
    if (value == null || value.isEmpty()) return null;
    int idx = myUrl.indexOf(value);
    return idx < 0 ? null : TextRange.from(idx, value.length());
  }

  /** The ranges of the text that follow no template: all of it when it is invalid. */
  public @NotNull List<TextRange> getInvalidRanges() {
    return getState() == State.INVALID ? List.of(TextRange.from(0, myUrl.length())) : List.of();
  }

  /** The URL with the password parameter left out. */
  public @NotNull String getAnonymizedUrl() {
    StatelessJdbcUrlParser parser = getMeaningfulParser();
    if (parser == null || !myParserValid || !myParameters.containsKey("password")) return myUrl;
    JdbcUrlParser stateful = parser.createStateful();
    stateful.setUrlText(myUrl);
    stateful.setParameter("password", null);
    return stateful.getUrlText();
  }
}
