package com.jetbrains.cidr.execution

import com.intellij.execution.configurations.RunProfile

/**
 * A run profile whose state starts a C/C++ program through a [CidrLauncher].
 */
interface CidrRunProfile : RunProfile
