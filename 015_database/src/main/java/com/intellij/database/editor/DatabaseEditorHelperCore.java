package com.intellij.database.editor;

// SKELETON S: isDefinitionAvailable():1 RESET_SEARCH_PATH:1 dbSrcSearchPath():1
// SKELETON I: 
public class DatabaseEditorHelperCore {
}
