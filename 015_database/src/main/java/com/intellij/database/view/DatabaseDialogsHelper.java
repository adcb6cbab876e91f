package com.intellij.database.view;

// SKELETON S: createLanguageEditorArea():3 setupEnclosingScrollPane():2 setTextFieldLanguage():2 createLanguageEditorField():2 createEditorTextArea():1
// SKELETON I: 
public class DatabaseDialogsHelper {
}
