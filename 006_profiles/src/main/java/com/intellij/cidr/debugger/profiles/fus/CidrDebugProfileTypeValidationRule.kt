package com.intellij.cidr.debugger.profiles.fus

/**
 * Names the check of reported profile type ids: only the ids of registered debug profile types are reported.
 */
class CidrDebugProfileTypeValidationRule
