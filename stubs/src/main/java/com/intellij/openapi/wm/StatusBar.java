// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** The status bar of a project's window. */
public interface StatusBar {
  Project getProject();

  /** Shows messages in the status bar. */
  interface Info {
    com.intellij.util.messages.Topic<Info> TOPIC = com.intellij.util.messages.Topic.create("Status bar info", Info.class);
    Companion INSTANCE = new Companion();

    void setInfo(String text);

    default void setInfo(String text, String requestor) {
      setInfo(text);
    }

    /** The companion of the Kotlin original (getTOPIC). */
    final class Companion {
      public com.intellij.util.messages.Topic<Info> getTOPIC() {
        return TOPIC;
      }
    }

    static void set(String text, com.intellij.openapi.project.Project project) {
      if (project != null) project.getMessageBus().syncPublisher(TOPIC).setInfo(text);
    }
  }
}
