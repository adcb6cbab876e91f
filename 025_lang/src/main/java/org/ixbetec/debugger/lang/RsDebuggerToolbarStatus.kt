/*
 * Toolbar states, moved between by RsDebuggerFloatingToolbarService.
 */
package org.ixbetec.debugger.lang

internal enum class RsDebuggerToolbarStatus {
    HIDDEN,
    NO_CHANGES,
    CHANGES,
    DISMISSED,
}
