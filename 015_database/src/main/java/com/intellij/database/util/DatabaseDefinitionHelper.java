package com.intellij.database.util;

// SKELETON S: generateDefinition():8 loadDefinition():3 isRawDefinitionAvailable():2
// SKELETON I: 
public class DatabaseDefinitionHelper {
}
