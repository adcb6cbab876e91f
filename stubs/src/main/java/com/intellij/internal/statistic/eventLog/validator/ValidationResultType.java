// Stand-in for the host platform: what a validation rule says of a value.
package com.intellij.internal.statistic.eventLog.validator;

public enum ValidationResultType { ACCEPTED, THIRD_PARTY, REJECTED, INCORRECT_RULE, UNDEFINED_RULE }
