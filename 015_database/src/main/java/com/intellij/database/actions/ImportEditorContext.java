package com.intellij.database.actions;

// SKELETON S: 
// SKELETON I: getDbms():4 getDataSource():4 getNamespace():1
public class ImportEditorContext {
}
