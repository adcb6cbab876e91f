package com.intellij.database.dump;

// SKELETON S: hasTruncatedData():1
// SKELETON I: 
public class GridHandler {
}
