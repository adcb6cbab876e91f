/*
 * Exposes a BackupValueOwnerDelegate as a BackupValueOwner, offering a single read-only accessor
 * for the delegate's backup value.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.BackupValueOwner;

import graphcore.option.BackupValueOwnerDelegate;

public class BackupValueOwnerImpl extends GraphBase implements BackupValueOwner
{
  private final BackupValueOwnerDelegate _delegee;

  public BackupValueOwnerImpl (final BackupValueOwnerDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface BackupValueOwner

  public java.lang.Object getBackupValue()
  {
    // The backup value goes through GraphBase.wrap with Object as the target type before being
    // returned, and there is no setter at this level.
    return (java.lang.Object) GraphBase.wrap(_delegee.getBackupValue(),java.lang.Object.class);
  }
}
