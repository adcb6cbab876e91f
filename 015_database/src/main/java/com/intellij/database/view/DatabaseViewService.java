package com.intellij.database.view;

// SKELETON S: 
// SKELETON I: 
public interface DatabaseViewService {
}
