// Stand-in for the host platform: the presentations of a toolbar's actions.
package com.intellij.openapi.actionSystem.impl;

public class ActionToolbarPresentationFactory extends PresentationFactory {
  public ActionToolbarPresentationFactory(ActionToolbarImpl toolbar) {
  }
}
