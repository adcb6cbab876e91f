// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** The entries a data context has before the rules add theirs. */
public interface DataSnapshot extends DataMap {
}
