// Stand-in for the host's container plugin: its message bundle.
package com.intellij.docker.i18n;

import com.intellij.DynamicBundle;

public final class DockerBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(DockerBundle.class, "messages.DockerBundle");

  private DockerBundle() {}

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
