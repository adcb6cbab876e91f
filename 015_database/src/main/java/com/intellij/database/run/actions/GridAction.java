package com.intellij.database.run.actions;

public interface GridAction {
}
