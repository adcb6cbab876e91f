package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.LogicalType;
import org.jetbrains.annotations.NotNull;

/** A domain whose values are text (VARCHAR, TEXT, CHAR...). */
public record TextDomain(@NotNull String name, @NotNull String simpleName, @NotNull LogicalType getLogicType) implements Domain {
}
