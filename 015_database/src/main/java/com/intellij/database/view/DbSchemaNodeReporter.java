package com.intellij.database.view;

// SKELETON S: 
// SKELETON I: 
public class DbSchemaNodeReporter<T> {
}
