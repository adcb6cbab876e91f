package com.intellij.database.remote.dbimport;

import org.jetbrains.annotations.NotNull;

/**
 * A row an import couldn't write: its source line (or its number in the import; as a target reports it, -n for the n-th row
 * of a batch without lines), its values and why it failed.
 */
public record ErrorRecord(long line, Object @NotNull [] values, @NotNull String message) {
}
