package com.intellij.database.dbimport.editor.model.state;

// SKELETON S: resolve():8 ID:2
// SKELETON I: setInManualMode():2 getAutoDefinitionSources():2 isInManualMode():2
public class DbAutoDefinitionState {
}
