// Stand-in for the host platform.
package com.intellij.diff.actions;

import com.intellij.openapi.project.DumbAwareAction;

/** The base of the host's Compare actions. */
public abstract class BaseShowDiffAction extends DumbAwareAction {
}
