// Stand-in for the host platform: bookmarks; ALLOWED marks a component whose selection can be bookmarked.
package com.intellij.ide.bookmark;

public final class BookmarksManager {
  public static final String ALLOWED = "BookmarksManager.ALLOWED";

  private BookmarksManager() {}
}
