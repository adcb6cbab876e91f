// Stand-in for the host platform: a rule that checks the values of a field by code (registered as statistics.validation.customValidationRule).
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;

public abstract class CustomValidationRule {
  public abstract String getRuleId();

  protected abstract ValidationResultType doValidate(String data, EventContext context);

  public final ValidationResultType validate(String data, EventContext context) {
    return doValidate(data, context);
  }
}
