package com.jetbrains.cidr.ui;

import com.intellij.execution.ui.CommonProgramParametersPanel;

/**
 * The program parameters of a C/C++ run configuration.
 */
public class CidrProgramParametersPanel extends CommonProgramParametersPanel {
}
