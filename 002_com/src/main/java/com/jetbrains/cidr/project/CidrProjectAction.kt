package com.jetbrains.cidr.project

import com.intellij.openapi.actionSystem.AnAction

/**
 * An action on a C/C++ project.
 */
abstract class CidrProjectAction : AnAction()
