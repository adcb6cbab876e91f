/*
 * An action with no body of its own, which passes SeggerTool.OZONE to SeggerToolAction.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

class OpenInOzoneAction : SeggerToolAction(SeggerTool.OZONE)
