package com.intellij.database.actions;

// SKELETON S: 
// SKELETON I: 
public class PerformActionBase {
}
