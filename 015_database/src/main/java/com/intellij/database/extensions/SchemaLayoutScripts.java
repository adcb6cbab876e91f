package com.intellij.database.extensions;

// SKELETON S: getScriptFiles():1 findScript():1
// SKELETON I: 
public class SchemaLayoutScripts {
}
