package com.jetbrains.cidr.execution.build.tasks;

/**
 * Cleans what a build configuration built.
 */
public interface CidrCleanTask extends CidrConfigurationTask {
}
