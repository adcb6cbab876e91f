package com.intellij.database.script.translator;

/** A statement that can't be put into the form the console sends (e.g. a script language's statement to SQL): its message says why. */
public class TranslateException extends RuntimeException {
}
