/*
 * Marker interface tagging install tasks as configuration tasks, adding no members.
 */
package com.jetbrains.cidr.cpp.execution.build.tasks;

import com.jetbrains.cidr.execution.build.tasks.CidrConfigurationTask;

public interface CLionInstallTask extends CidrConfigurationTask {
}
