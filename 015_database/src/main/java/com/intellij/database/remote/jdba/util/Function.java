package com.intellij.database.remote.jdba.util;

// SKELETON S: 
// SKELETON I: 
public class Function<T, U> {
}
