package com.intellij.database.dbimport.editor.editor;

// SKELETON S: findFile():2
// SKELETON I: 
public class DbPathEditor<T> {
}
