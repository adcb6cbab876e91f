package com.intellij.database.script;

// SKELETON S: 
// SKELETON I: 
public class SimpleCompositeText {
}
