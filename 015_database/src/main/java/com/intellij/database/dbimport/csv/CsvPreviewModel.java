package com.intellij.database.dbimport.csv;

// SKELETON S: 
// SKELETON I: charset:1 acceptCharset():1 text:1 getText():1
public class CsvPreviewModel {
}
