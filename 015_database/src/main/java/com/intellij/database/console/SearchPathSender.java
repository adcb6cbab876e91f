package com.intellij.database.console;

// SKELETON S: 
// SKELETON I: 
public interface SearchPathSender {
}
