package com.intellij.database.util;

// SKELETON S: 
// SKELETON I: 
public class RunnableWithDebounce {
}
