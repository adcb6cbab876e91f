package com.intellij.database.remote.dbimport;

// SKELETON S: 
// SKELETON I: getLinesCount():1 getRecords():1
public class BatchRecords {
}
