package com.jetbrains.cidr.execution;

import com.intellij.execution.util.ProgramParametersConfigurator;

/**
 * Fills the program parameters of a C/C++ configuration; a launcher may choose another default working directory.
 */
public class CidrProgramParametersConfigurator extends ProgramParametersConfigurator {
}
