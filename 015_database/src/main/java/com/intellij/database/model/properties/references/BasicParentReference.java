package com.intellij.database.model.properties.references;

// SKELETON S: parseRef():1
// SKELETON I: 
public class BasicParentReference {
}
