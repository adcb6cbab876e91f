/*
 * Adapts a data providers delegate, with a nested adapter for an overlay manager. The overlay
 * manager lets callers register a data provider under a key and later put back the original
 * providers. Both calls go straight to the delegate, which holds all the state.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.DataProviders;

import graphlib.base.DataProviderImpl;
import graphlib.util.DataProviderOverlayManagerDelegate;
import graphlib.util.DataProvidersDelegate;

public class DataProvidersImpl extends GraphBase
 implements DataProviders
{
  private final DataProvidersDelegate _delegee;

  public DataProvidersImpl(
   final DataProvidersDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  /**
   * Wraps an overlay manager delegate, kept separately from the outer class's delegate.
   */
  public static class DataProviderOverlayManagerImpl extends GraphBase
   implements DataProviders.DataProviderOverlayManager
  {
    private final DataProviderOverlayManagerDelegate _delegee;

    public DataProviderOverlayManagerImpl(
     final DataProviderOverlayManagerDelegate _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


    // Implementations for DataProviders.DataProviderOverlayManager


   public void addDataProvider(java.lang.Object key, DataProvider provider)
   {
     // The key is unwrapped as Object, and the provider is unwrapped to DataProviderImpl and cast.
     // A non-null result of another type fails with ClassCastException.
     _delegee.addDataProvider(
      GraphBase.unwrap(key,(   java.lang.Object.class)),
      (DataProviderImpl) GraphBase.unwrap(provider,(    DataProviderImpl.class))      );
   }

   public void restoreOriginalDataProviders()
   {
     // No argument or result: what gets restored depends on the providers the delegate has
     // recorded through addDataProvider.
     _delegee.restoreOriginalDataProviders();
   }


  }
}
