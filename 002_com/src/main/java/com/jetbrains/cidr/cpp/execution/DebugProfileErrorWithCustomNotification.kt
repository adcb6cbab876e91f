/*
 * A custom-processed cannot-run exception that adds no message or fields.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.CantRunException

class DebugProfileErrorWithCustomNotification : CantRunException.CustomProcessedCantRunException()
