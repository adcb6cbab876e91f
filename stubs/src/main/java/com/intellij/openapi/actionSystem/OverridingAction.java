// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** An action registered with overrides="true": it takes the id of an action (its base action) registered before. */
public interface OverridingAction {
}
