// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.host.PluginRegistry;
import com.intellij.openapi.actionSystem.Anchor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.OverridingAction;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionManagerEx;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ActionManagerImpl extends ActionManagerEx {
  private final Map<String, AnAction> baseActions = new HashMap<>();

  /**
   * The action registered under the overriding action's id before it took that id, or null; a base group holds the
   * children registered for the id, each with the anchor its add-to-group entry gave.
   */
  public synchronized AnAction getBaseAction(OverridingAction overridingAction) {
    String id = getId((AnAction)overridingAction);
    PluginRegistry registry = PluginRegistry.getInstance();
    PluginRegistry.Registration r = id == null ? null : registry.baseActions.get(id);
    if (r == null) return null;
    AnAction base = baseActions.get(id);
    if (base != null) return base;
    base = createRegistered(id, r);
    baseActions.put(id, base);
    if (base instanceof DefaultActionGroup group) {
      Map<String, String[]> constraints = registry.groupConstraints.getOrDefault(id, Map.of());
      for (String child : registry.groupChildren.getOrDefault(id, List.of())) {
        AnAction c = child.equals("-") ? Separator.getInstance() : getAction(child);
        if (c == null) continue;
        String[] place = constraints.get(child);
        group.add(c, place == null || place[0].isEmpty() ? null
                                                          : new Constraints(Anchor.valueOf(place[0].toUpperCase(Locale.ROOT)), place[1].isEmpty() ? null : place[1]));
      }
    }
    return base;
  }
}
