/*
 * Adapts a library PackageMenu to YPackageMenu. The object is passed to GraphBase and stored, and
 * all three methods forward to it unchanged.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.module.YPackageMenu;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;

import graphlib.module.PackageMenu;

public class YPackageMenuImpl extends GraphBase implements YPackageMenu
{
  private final PackageMenu _delegee;

  public YPackageMenuImpl(final PackageMenu delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }

  public void addToMenu(final JMenu _jMenu)
  {
    this._delegee.addToMenu(_jMenu);
  }

  /**
   * Returns the library's Swing menu as is, without wrapping it.
   */
  public JMenu createMenu()
  {
    return this._delegee.createMenu();
  }

  /**
   * Forwards the event unchanged to the library menu.
   */
  public void actionPerformed(final ActionEvent _actionEvent)
  {
    this._delegee.actionPerformed(_actionEvent);
  }
}
