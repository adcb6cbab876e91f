package com.intellij.database.symbols;

// SKELETON S: 
// SKELETON I: 
public class DasSymbol {
}
