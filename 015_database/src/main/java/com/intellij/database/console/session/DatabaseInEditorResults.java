package com.intellij.database.console.session;

// SKELETON S: Result:7
// SKELETON I: 
public class DatabaseInEditorResults {
}
