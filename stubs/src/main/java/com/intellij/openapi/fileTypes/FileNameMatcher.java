// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

/** A file name pattern a file type is associated with, such as "*.sql". */
public record FileNameMatcher(String extension) {
  public boolean acceptsCharSequence(CharSequence fileName) {
    return fileName.toString().toLowerCase(java.util.Locale.ROOT).endsWith("." + extension.toLowerCase(java.util.Locale.ROOT));
  }

  public String getPresentableString() {
    return "*." + extension;
  }
}
