// Stand-in for the host platform: the version-control status of a file.
package com.intellij.openapi.vcs;

import java.awt.Color;

public final class FileStatus {
  public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED", "Up to date", null);
  public static final FileStatus MODIFIED = new FileStatus("MODIFIED", "Modified", new Color(0x6897BB));
  public static final FileStatus ADDED = new FileStatus("ADDED", "Added", new Color(0x629755));
  public static final FileStatus DELETED = new FileStatus("DELETED", "Deleted", new Color(0x6C6C6C));
  public static final FileStatus UNKNOWN = new FileStatus("UNKNOWN", "Unknown", new Color(0xD1675A));
  public static final FileStatus IGNORED = new FileStatus("IGNORED", "Ignored", new Color(0x848504));
  public static final FileStatus MERGED_WITH_PROPERTY_CONFLICTS = new FileStatus("MERGED_WITH_PROPERTY_CONFLICTS", "Conflict", new Color(0xD5756C));
  private final String myId;
  private final String myText;
  private final Color myColor;

  private FileStatus(String id, String text, Color color) {
    myId = id;
    myText = text;
    myColor = color;
  }

  public String getId() {
    return myId;
  }

  public String getText() {
    return myText;
  }

  public Color getColor() {
    return myColor;
  }

  @Override
  public String toString() {
    return myId;
  }
}
