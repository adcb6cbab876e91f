// Stand-in for the host platform: the UI settings, with a modification count that changes when they are changed.
package com.intellij.ide.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

public final class UISettings {
  public static final Topic<UISettingsListener> TOPIC = new Topic<>("UISettingsListener", UISettingsListener.class);
  private static final UISettings INSTANCE = new UISettings();
  private final State myState = new State();

  public interface UISettingsListener {
    void uiSettingsChanged(UISettings settings);
  }

  public static final class State {
    private long myModificationCount;

    public long getModificationCount() {
      return myModificationCount;
    }
  }

  public static UISettings getInstance() {
    return INSTANCE;
  }

  public State getState() {
    return myState;
  }

  public void fireUISettingsChanged() {
    myState.myModificationCount++;
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).uiSettingsChanged(this);
  }
}
