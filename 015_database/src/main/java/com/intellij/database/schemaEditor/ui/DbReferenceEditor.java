package com.intellij.database.schemaEditor.ui;

// SKELETON S: 
// SKELETON I: 
public class DbReferenceEditor<T, U, V> {
}
