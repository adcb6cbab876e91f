package com.intellij.database.dbimport.editor;

// SKELETON S: 
// SKELETON I: isInitialized:4 getInitialized():1 getValue():1
public class CallSiteLazy<T> {
}
