package com.intellij.database.util;

public class InternedJDomReader {
}
