// Stand-in for the host platform: class path elements from URLs or paths.
package com.intellij.util.ui.classpath;

import java.util.ArrayList;
import java.util.List;

public final class SimpleClasspathElementFactory {
  private SimpleClasspathElementFactory() {}

  public static List<SimpleClasspathElement> createElements(String... urls) {
    List<SimpleClasspathElement> result = new ArrayList<>();
    for (String url : urls) {
      String normalized = url.contains("://") ? url : "file://" + url.replace('\\', '/');
      result.add(new SimpleClasspathElement() {
        @Override
        public String getPresentableName() {
          int slash = normalized.lastIndexOf('/');
          return slash < 0 ? normalized : normalized.substring(slash + 1);
        }

        @Override
        public List<String> getClassesRootUrls() {
          return List.of(normalized);
        }

        @Override
        public String serialize() {
          return url;
        }

        @Override
        public String toString() {
          return normalized;
        }
      });
    }
    return result;
  }
}
