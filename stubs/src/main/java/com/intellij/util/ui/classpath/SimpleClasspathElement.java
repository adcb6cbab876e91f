// Stand-in for the host platform: an entry of a class path (a jar or a folder), by its URLs.
package com.intellij.util.ui.classpath;

import java.util.List;

public interface SimpleClasspathElement {
  String getPresentableName();

  List<String> getClassesRootUrls();

  /** The element's own path or URL, as stored. */
  String serialize();
}
