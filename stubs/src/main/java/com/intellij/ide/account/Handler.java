// Stand-in for the host platform.
package com.intellij.ide.account;

/** Handles an account event. */
public interface Handler {
}
