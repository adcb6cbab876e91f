// Stand-in for the host platform: opens help topics (the stand-in has no help; the topic asked for is kept).
package com.intellij.openapi.help;

public class HelpManager {
  private static final HelpManager INSTANCE = new HelpManager();
  private volatile String myLastTopic;

  public static HelpManager getInstance() {
    return INSTANCE;
  }

  public void invokeHelp(String id) {
    myLastTopic = id;
  }

  public String getLastTopic() {
    return myLastTopic;
  }
}
