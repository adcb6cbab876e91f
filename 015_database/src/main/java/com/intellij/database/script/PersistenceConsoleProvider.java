package com.intellij.database.script;

// SKELETON S: Runner:6
// SKELETON I: 
public class PersistenceConsoleProvider {
}
