package com.intellij.database.console;

// SKELETON S: getInstance():5
// SKELETON I: 
public class SearchPathStorage {
}
