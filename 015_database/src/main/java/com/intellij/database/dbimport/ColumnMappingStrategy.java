package com.intellij.database.dbimport;

// SKELETON S: map():1
// SKELETON I: 
public class ColumnMappingStrategy {
}
