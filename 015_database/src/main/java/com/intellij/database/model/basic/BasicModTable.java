package com.intellij.database.model.basic;


/** A changeable table. */
public interface BasicModTable extends BasicModNamedElement, BasicTable {
}
