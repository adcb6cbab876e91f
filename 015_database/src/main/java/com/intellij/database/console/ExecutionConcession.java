package com.intellij.database.console;

// SKELETON S: SIDE_EFFECTS_IN_RO_MODE:1
// SKELETON I: 
public class ExecutionConcession {
}
