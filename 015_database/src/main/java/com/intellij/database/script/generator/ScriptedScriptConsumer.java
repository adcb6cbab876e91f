package com.intellij.database.script.generator;

// SKELETON S: createScriptedConsumer():1
// SKELETON I: distribute():1 getFile():1
public class ScriptedScriptConsumer {
}
