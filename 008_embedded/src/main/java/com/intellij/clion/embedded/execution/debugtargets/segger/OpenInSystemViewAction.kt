/*
 * An action with no body of its own, which passes SeggerTool.SYSTEM_VIEW to SeggerToolAction.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

class OpenInSystemViewAction : SeggerToolAction(SeggerTool.SYSTEM_VIEW)
