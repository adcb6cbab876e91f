// Stand-in for the host platform: the program's HTTP proxy settings, taken from the JVM's own proxy properties.
package com.intellij.util.net;

import com.intellij.openapi.util.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class HttpConfigurable {
  private static final HttpConfigurable INSTANCE = new HttpConfigurable();

  public boolean USE_HTTP_PROXY = System.getProperty("http.proxyHost") != null;
  public String PROXY_HOST = System.getProperty("http.proxyHost");
  public int PROXY_PORT = Integer.getInteger("http.proxyPort", 80);
  /** The hosts reached without the proxy, separated by commas. */
  public String PROXY_EXCEPTIONS = System.getProperty("http.nonProxyHosts", "").replace('|', ',');

  public static HttpConfigurable getInstance() {
    return INSTANCE;
  }

  /** The JVM properties that make a process use the proxy (none when no proxy is set). */
  public List<Pair<String, String>> getJvmProperties(boolean withAutodetection, URI uri) {
    List<Pair<String, String>> result = new ArrayList<>();
    if (!USE_HTTP_PROXY || PROXY_HOST == null) return result;
    for (String scheme : new String[]{"http", "https"}) {
      result.add(Pair.create(scheme + ".proxyHost", PROXY_HOST));
      result.add(Pair.create(scheme + ".proxyPort", String.valueOf(PROXY_PORT)));
    }
    return result;
  }
}
