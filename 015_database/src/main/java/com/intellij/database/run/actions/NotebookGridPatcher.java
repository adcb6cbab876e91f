package com.intellij.database.run.actions;

// SKELETON S: 
// SKELETON I: updateHeight():1 updateBorders():1
public class NotebookGridPatcher {
}
