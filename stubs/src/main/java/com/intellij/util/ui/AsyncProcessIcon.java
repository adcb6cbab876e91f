// Stand-in for the host platform: the "busy" icon (a label that shows whether it runs).
package com.intellij.util.ui;

import javax.swing.JLabel;

public class AsyncProcessIcon extends JLabel implements com.intellij.openapi.Disposable {
  private boolean myRunning = true;

  public AsyncProcessIcon(String name) {
    setName(name);
    setText("...");
  }

  public void resume() {
    myRunning = true;
    setVisible(true);
  }

  public void suspend() {
    myRunning = false;
    setVisible(false);
  }

  public boolean isRunning() {
    return myRunning;
  }

  public void dispose() {
    suspend();
  }
}
