package com.jetbrains.cidr.execution

/**
 * Binds the build targets of a kind of C/C++ project to its run configurations: a build system's test support hands
 * it to the test frameworks with the configurations it makes.
 */
interface CidrTargetRunConfigurationBinder<BC : CidrBuildConfiguration, TARGET : CidrBuildTarget<BC>, CONFIGURATION : CidrRunConfiguration<BC, TARGET>>
