// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.util.execution.ParametersListUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The parameters of a command line, in order. */
public final class ParametersList {
  private final List<String> parameters = new ArrayList<>();

  /** Splits a command-line string into parameters. */
  public static String[] parse(String string) {
    return ParametersListUtil.parseToArray(string);
  }

  public void add(String parameter) {
    parameters.add(parameter);
  }

  public void addAll(String... parameters) {
    this.parameters.addAll(Arrays.asList(parameters));
  }

  public void addAll(Collection<String> parameters) {
    this.parameters.addAll(parameters);
  }

  public void addParametersString(String parameters) {
    this.parameters.addAll(ParametersListUtil.parse(parameters));
  }

  public void clearAll() {
    parameters.clear();
  }

  public List<String> getList() {
    return new ArrayList<>(parameters);
  }

  public List<String> getParameters() {
    return getList();
  }

  public String[] getArray() {
    return parameters.toArray(new String[0]);
  }

  public String getParametersString() {
    return ParametersListUtil.join(parameters);
  }

  /** Puts the replacement in place of the parameters that start with the prefix (an empty one drops them), or appends it. */
  public void replaceOrAppend(String prefix, String replacement) {
    parameters.removeIf(p -> p.startsWith(prefix));
    if (!replacement.isEmpty()) parameters.add(replacement);
  }

  /** Sets the system property: -Dname=value, in place of an earlier one of the name. */
  public void addProperty(String name, String value) {
    parameters.removeIf(p -> p.equals("-D" + name) || p.startsWith("-D" + name + "="));
    parameters.add("-D" + name + "=" + value);
  }
}
