// Stand-in for the host platform: the welcome screen's window.
package com.intellij.host;

import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;

public final class HostWelcomeScreen {
  private HostWelcomeScreen() {}

  /** The typed command "welcome": builds the welcome screen, lists its tabs and, with a display, shows it in a window. */
  public static void command(HostProject project, String argument, PrintStream out) {
    HostApplication.getInstance().invokeAndWait(() -> {
      TabbedWelcomeScreen screen = new TabbedWelcomeScreen();
      JTabbedPane tabs = (JTabbedPane)screen.getWelcomePanel();
      for (int i = 0; i < tabs.getTabCount(); i++) out.println("welcome tab: " + tabs.getTitleAt(i));
      if (GraphicsEnvironment.isHeadless()) {
        Disposer.dispose(screen);
        return;
      }
      JFrame frame = new JFrame("Welcome");
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          Disposer.dispose(screen);
        }
      });
      frame.setContentPane(tabs);
      frame.setSize(800, 500);
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
    });
  }
}
