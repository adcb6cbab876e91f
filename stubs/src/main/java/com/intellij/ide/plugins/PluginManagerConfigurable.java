// Stand-in for the host platform: the settings page of the plugins (the plugins are those on the class path; nothing to install).
package com.intellij.ide.plugins;

import com.intellij.openapi.options.Configurable;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PluginManagerConfigurable implements Configurable {
  @Override
  public String getDisplayName() {
    return "Plugins";
  }

  @Override
  public JComponent createComponent() {
    return new JLabel("The plugins are the META-INF/plugin.xml files on the class path.");
  }

  /** Opens the page with the query in its search field (there is no search here). */
  public void enableSearch(String query) {
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
