package com.intellij.database.script;

// SKELETON S: 
// SKELETON I: message:1
public class TooLongStatementException {
}
