// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

/** Contributes tabs to the welcome screen; registered as welcomeTabFactory extensions. */
public interface WelcomeTabFactory {
  ExtensionPointName<WelcomeTabFactory> WELCOME_TAB_FACTORY_EP = ExtensionPointName.create("com.intellij.welcomeTabFactory");

  List<WelcomeScreenTab> createWelcomeTabs(WelcomeScreen ws, Disposable parentDisposable);

  default boolean isApplicable() {
    return true;
  }
}
