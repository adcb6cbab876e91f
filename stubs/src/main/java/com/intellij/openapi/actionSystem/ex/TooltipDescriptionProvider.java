// Stand-in for the host platform: an action whose description is its tooltip.
package com.intellij.openapi.actionSystem.ex;

public interface TooltipDescriptionProvider {
}
