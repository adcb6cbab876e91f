package com.intellij.database.dbimport.editor.editor;

// SKELETON S: 
// SKELETON I: 
public class DbScriptLoaderEditor {
}
