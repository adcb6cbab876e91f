package com.intellij.database.dataSource;

// SKELETON S: Adapter():1
// SKELETON I: 
public class DatabaseDriverListener {
}
