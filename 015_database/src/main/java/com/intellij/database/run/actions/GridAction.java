package com.intellij.database.run.actions;

// SKELETON S: class:1
// SKELETON I: 
public interface GridAction {
}
