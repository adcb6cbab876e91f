// Stand-in for the host platform.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.wm.WelcomeScreen;
import com.intellij.openapi.wm.WelcomeScreenTab;
import com.intellij.openapi.wm.WelcomeTabFactory;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** The welcome screen: one tab for each tab the applicable welcome tab factories create. */
public final class TabbedWelcomeScreen implements WelcomeScreen, Disposable {
  private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.LEFT);

  public TabbedWelcomeScreen() {
    for (WelcomeTabFactory factory : WelcomeTabFactory.WELCOME_TAB_FACTORY_EP.getExtensionList()) {
      if (!factory.isApplicable()) continue;
      for (WelcomeScreenTab tab : factory.createWelcomeTabs(this, this)) tabs.addTab(tab.getTitle(), tab.getAssociatedComponent());
    }
  }

  @Override
  public JComponent getWelcomePanel() {
    return tabs;
  }

  @Override
  public void dispose() {
  }

  /** A tab whose component is built once, when first asked for. */
  public abstract static class DefaultWelcomeScreenTab implements WelcomeScreenTab {
    private final String title;
    private JComponent component;

    protected DefaultWelcomeScreenTab(String title) {
      this.title = title;
    }

    protected abstract JComponent buildComponent();

    @Override
    public String getTitle() {
      return title;
    }

    @Override
    public JComponent getAssociatedComponent() {
      if (component == null) component = buildComponent();
      return component;
    }
  }
}
