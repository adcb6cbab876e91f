package com.intellij.database.psi.documentation;

// SKELETON S: 
// SKELETON I: 
public class DbTableDocumentationTarget {
}
