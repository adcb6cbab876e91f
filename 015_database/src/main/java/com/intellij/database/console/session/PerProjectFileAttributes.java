package com.intellij.database.console.session;

// SKELETON S: 
// SKELETON I: 
public class PerProjectFileAttributes {
}
