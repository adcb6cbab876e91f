package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.SimpleProgramParameters;

/**
 * The arguments, working directory and environment variables of a C/C++ program a configuration runs.
 */
public class CidrProgramParameters extends SimpleProgramParameters {
}
