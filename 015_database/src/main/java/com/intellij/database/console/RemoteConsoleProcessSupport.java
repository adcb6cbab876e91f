package com.intellij.database.console;

// SKELETON S: BEFORE_RUN_CONTEXT:3
// SKELETON I: 
public class RemoteConsoleProcessSupport {
}
