// Stand-in for the host platform.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.host.HostNotifications;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import java.awt.FlowLayout;

public final class WelcomeScreenComponentFactory {
  private WelcomeScreenComponentFactory() {}

  /** A toolbar telling how many notifications were shown, kept up to date until parentDisposable is disposed. */
  public static JComponent createNotificationToolbar(Disposable parentDisposable) {
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    toolbar.setOpaque(false);
    JLabel label = new JLabel();
    toolbar.add(label);
    Runnable refresh = () -> label.setText(HostNotifications.shown().size() + " notifications");
    refresh.run();
    Timer timer = new Timer(1000, e -> refresh.run());
    timer.start();
    Disposer.register(parentDisposable, timer::stop);
    return toolbar;
  }
}
