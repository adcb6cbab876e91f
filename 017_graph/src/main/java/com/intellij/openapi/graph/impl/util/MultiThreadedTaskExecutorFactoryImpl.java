/*
 * Adapts a multi-threaded executor factory delegate. It builds on TaskExecutorFactoryImpl, to
 * which the delegate is also passed, and overrides executor creation to use this delegate.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.MultiThreadedTaskExecutorFactory;
import com.intellij.openapi.graph.util.TaskExecutor;

import graphlib.util.MultiThreadedTaskExecutorFactoryDelegate;

public class MultiThreadedTaskExecutorFactoryImpl extends TaskExecutorFactoryImpl
 implements MultiThreadedTaskExecutorFactory
{
  /**
   * Second reference to the delegate passed to super, typed so createExecutor can call it without
   * a cast.
   */
  private final MultiThreadedTaskExecutorFactoryDelegate _delegee;

  public MultiThreadedTaskExecutorFactoryImpl(
   final MultiThreadedTaskExecutorFactoryDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for MultiThreadedTaskExecutorFactory


 @Override
 public TaskExecutor createExecutor()
 {
   // The executor built by the delegate is wrapped with TaskExecutor as the target and cast to
   // TaskExecutor.
   return (TaskExecutor) GraphBase.wrap((  _delegee.createExecutor()),(   TaskExecutor.class));
 }


}
