package com.intellij.database.dbimport;

// SKELETON S: 
// SKELETON I: 
public class ErrorTaskInfo {
}
