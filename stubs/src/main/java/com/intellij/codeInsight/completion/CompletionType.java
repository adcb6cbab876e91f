// Stand-in for the host platform.
package com.intellij.codeInsight.completion;

public enum CompletionType { BASIC, SMART }
