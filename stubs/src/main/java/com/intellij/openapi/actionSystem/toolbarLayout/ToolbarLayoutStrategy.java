// Stand-in for the host platform: how a toolbar lays out its buttons.
package com.intellij.openapi.actionSystem.toolbarLayout;

public interface ToolbarLayoutStrategy {
  ToolbarLayoutStrategy NOWRAP_STRATEGY = new ToolbarLayoutStrategy() {};
  ToolbarLayoutStrategy WRAP_STRATEGY = new ToolbarLayoutStrategy() {};
  ToolbarLayoutStrategy AUTOLAYOUT_STRATEGY = new ToolbarLayoutStrategy() {};
}
