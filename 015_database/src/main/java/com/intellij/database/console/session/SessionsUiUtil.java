package com.intellij.database.console.session;

// SKELETON S: getIcon():4 getIconForConsole():1
// SKELETON I: 
public class SessionsUiUtil {
}
