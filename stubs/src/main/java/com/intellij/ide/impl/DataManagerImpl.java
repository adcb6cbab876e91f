// Stand-in for the host platform: the data providers of components.
package com.intellij.ide.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataProvider;

import java.awt.Component;
import javax.swing.JComponent;

public class DataManagerImpl extends DataManager {
  /** The component's own data provider (set with DataManager.registerDataProvider or implemented by it), or null. */
  public static DataProvider getDataProviderEx(Component component) {
    if (component instanceof DataProvider p) return p;
    if (component instanceof JComponent c && c.getClientProperty(DataProvider.class) instanceof DataProvider p) return p;
    return null;
  }
}
