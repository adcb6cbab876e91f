// Stand-in for the host platform: makes names unique by adding a number.
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class UniqueNameGenerator implements Condition<String> {
  private final Set<String> myExistingNames = new HashSet<>();

  public UniqueNameGenerator() {}

  public <T> UniqueNameGenerator(Collection<? extends T> elements, Function<? super T, String> namer) {
    for (T t : elements) {
      String name = namer == null ? String.valueOf(t) : namer.apply(t);
      if (name != null) myExistingNames.add(name);
    }
  }

  @Override
  public boolean value(String candidate) {
    return !myExistingNames.contains(candidate);
  }

  public boolean isUnique(String name) {
    return value(name);
  }

  public void addExistingName(String name) {
    myExistingNames.add(name);
  }

  public String generateUniqueName(String defaultName, String prefix, String suffix, String beforeNumber, String afterNumber) {
    String result = generateUniqueName(defaultName, prefix, suffix, beforeNumber, afterNumber, this);
    myExistingNames.add(result);
    return result;
  }

  public String generateUniqueName(String defaultName) {
    return generateUniqueName(defaultName, "", "", "", "");
  }

  public static String generateUniqueName(String defaultName, Collection<String> existingNames) {
    return generateUniqueName(defaultName, "", "", "", "", s -> !existingNames.contains(s));
  }

  /** prefix + defaultName + suffix if the validator accepts it, else with beforeNumber N afterNumber for N = 2, 3, ... */
  public static String generateUniqueName(String defaultName, String prefix, String suffix, String beforeNumber, String afterNumber,
                                          Condition<? super String> validator) {
    String candidate = prefix + defaultName + suffix;
    if (validator.value(candidate)) return candidate;
    for (int i = 2; ; i++) {
      candidate = prefix + defaultName + beforeNumber + i + afterNumber + suffix;
      if (validator.value(candidate)) return candidate;
    }
  }
}
