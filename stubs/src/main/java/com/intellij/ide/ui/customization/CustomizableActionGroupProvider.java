// Stand-in for the host platform: names the action groups the user may customize (the host here has no customization page).
package com.intellij.ide.ui.customization;

public abstract class CustomizableActionGroupProvider {
  public abstract void registerGroups(CustomizableActionGroupRegistrar registrar);

  public interface CustomizableActionGroupRegistrar {
    void addCustomizableActionGroup(String groupId, String groupTitle);
  }
}
