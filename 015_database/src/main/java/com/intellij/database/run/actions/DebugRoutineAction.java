package com.intellij.database.run.actions;

// SKELETON S: 
// SKELETON I: 
public class DebugRoutineAction {
}
