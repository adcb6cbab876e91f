// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl.analysis;

/** How much of a file's analysis is shown. */
public enum FileHighlightingSetting { SKIP_HIGHLIGHTING, SKIP_INSPECTION, FORCE_HIGHLIGHTING }
