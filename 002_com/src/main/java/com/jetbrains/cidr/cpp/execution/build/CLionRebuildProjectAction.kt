/*
 * Project action built on the shared build action, labelled CompileProject.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.idea.ActionsBundle

class CLionRebuildProjectAction : CLionAbstractBuildProjectAction(false, ActionsBundle.actionText("CompileProject"))
