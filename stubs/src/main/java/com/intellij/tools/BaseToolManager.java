// Stand-in for the host platform.
package com.intellij.tools;

import java.util.ArrayList;
import java.util.List;

/** Keeps a set of external tools; a tool is known by its action id. */
public abstract class BaseToolManager<T extends Tool> {
  public abstract List<T> getTools();

  public List<T> getTools(String group) {
    List<T> result = new ArrayList<>();
    for (T tool : getTools()) {
      if (group == null ? tool.getGroup() == null : group.equals(tool.getGroup())) result.add(tool);
    }
    return result;
  }

  public T findTool(String actionId) {
    for (T tool : getTools()) {
      if (tool.getActionId().equals(actionId)) return tool;
    }
    return null;
  }

  /** Whether the manager has a tool of the same action id. */
  public boolean contains(Tool tool) {
    return tool != null && findTool(tool.getActionId()) != null;
  }
}
