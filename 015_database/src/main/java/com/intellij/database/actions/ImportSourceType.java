package com.intellij.database.actions;

// SKELETON S: 
// SKELETON I: getSearchPath():1 myProducerLocalDataSource:1
public class ImportSourceType {
}
