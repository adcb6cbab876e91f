/*
 * Empty implementation of the model transaction interface, adding no behaviour.
 */
package com.intellij.database.schemaEditor;

public class DbModelTransactionImpl implements DbModelTransactionManager.DbModelTransaction {
}
