/*
 * Incremental build-project action using the platform's CompileDirty text.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.idea.ActionsBundle

class CLionBuildProjectAction : CLionAbstractBuildProjectAction(true, ActionsBundle.actionText("CompileDirty"))
