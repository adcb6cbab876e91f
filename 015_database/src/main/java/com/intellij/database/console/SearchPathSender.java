package com.intellij.database.console;

public interface SearchPathSender {
}
