package com.intellij.database.view.ui;

// SKELETON S: 
// SKELETON I: showAndGet():1 getStatement():1 getForcedOwner():1
public class PerformRoutineScriptDialog {
}
