// Stand-in for the host platform: searches the web for a text in the browser.
package com.intellij.ide.actions;

import com.intellij.ide.BrowserUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class SearchWebAction {
  private SearchWebAction() {}

  public static void search(String text) {
    BrowserUtil.browse("https://duckduckgo.com/?q=" + URLEncoder.encode(text, StandardCharsets.UTF_8));
  }
}
