/*
 * Holds a maps delegate and four nested adapters, one each for a bool, int, double and object map
 * delegate. Each nested adapter forwards the same set of accessors: generic get and set, typed
 * getBool, getDouble and getInt, the matching typed setters, and resetAll. Keys and Object values
 * are unwrapped before they reach the delegate, and results of generic get are wrapped. Typed
 * values pass through unchanged. The four adapters differ only in their delegate type and in the
 * parameter type of resetAll.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.Maps;

import graphlib.util.HighPerformanceBoolMapDelegate;
import graphlib.util.HighPerformanceDoubleMapDelegate;
import graphlib.util.HighPerformanceIntMapDelegate;
import graphlib.util.HighPerformanceObjectMapDelegate;
import graphlib.util.MapsDelegate;

public class MapsImpl extends GraphBase
 implements Maps
{
  /**
   * The outer maps delegate is stored for typing only and is used by no method in this class.
   */
  private final MapsDelegate _delegee;

  public MapsImpl(
   final MapsDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  /**
   * Adapts a map delegate whose resetAll takes a boolean, while still offering every typed and
   * generic accessor.
   */
  public static class HighPerformanceBoolMapImpl extends GraphBase
   implements Maps.HighPerformanceBoolMap
  {
    private final HighPerformanceBoolMapDelegate _delegee;

    public HighPerformanceBoolMapImpl(
     final HighPerformanceBoolMapDelegate _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


    // Implementations for Maps.HighPerformanceBoolMap


   public void resetAll(boolean value)
   {
     // The boolean reaches the delegate unchanged, and what reset covers is the delegate's
     // concern.
     _delegee.resetAll(
      (boolean) value      );
   }

   public java.lang.Object get(java.lang.Object key)
   {
     // The key is unwrapped before lookup and the stored value is wrapped before return. The
     // result is read from the delegate on every call.
     return GraphBase.wrap((  _delegee.get(
      GraphBase.unwrap(key,(     java.lang.Object.class))      )),(     java.lang.Object.class));
   }

   public void set(java.lang.Object key, java.lang.Object value)
   {
     // Both key and value are unwrapped, so a later get receives the delegate's stored object back
     // through wrap.
     _delegee.set(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      GraphBase.unwrap(value,(     java.lang.Object.class))      );
   }

   public boolean getBool(java.lang.Object key)
   {
     // The typed getters unwrap only the key and return the delegate's primitive as is. Any
     // conversion between stored and requested types happens in the delegate.
     return _delegee.getBool(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public double getDouble(java.lang.Object key)
   {
     return _delegee.getDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public int getInt(java.lang.Object key)
   {
     return _delegee.getInt(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public void setBool(java.lang.Object key, boolean value)
   {
     // The key is unwrapped while the primitive value passes through, the same handling as
     // setDouble and setInt.
     _delegee.setBool(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (boolean) value      );
   }

   public void setDouble(java.lang.Object key, double value)
   {
     _delegee.setDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (double) value      );
   }

   public void setInt(java.lang.Object key, int value)
   {
     _delegee.setInt(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (int) value      );
   }


  }

  /**
   * Int-valued counterpart of the bool adapter, with forwarding identical to it apart from
   * resetAll taking an int.
   */
  public static class HighPerformanceIntMapImpl extends GraphBase
   implements Maps.HighPerformanceIntMap
  {
    private final HighPerformanceIntMapDelegate _delegee;

    public HighPerformanceIntMapImpl(
     final HighPerformanceIntMapDelegate _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


    // Implementations for Maps.HighPerformanceIntMap


   public void resetAll(int value)
   {
     // The int fill value reaches the delegate unchanged.
     _delegee.resetAll(
      (int) value      );
   }

   public java.lang.Object get(java.lang.Object key)
   {
     // Same lookup path as in the bool adapter: the key is unwrapped and the stored value is
     // wrapped as Object.
     return GraphBase.wrap((  _delegee.get(
      GraphBase.unwrap(key,(     java.lang.Object.class))      )),(     java.lang.Object.class));
   }

   public void set(java.lang.Object key, java.lang.Object value)
   {
     // The key and the value are both unwrapped before the delegate stores them.
     _delegee.set(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      GraphBase.unwrap(value,(     java.lang.Object.class))      );
   }

   public boolean getBool(java.lang.Object key)
   {
     // Each typed getter unwraps only the key and returns the delegate's primitive as is.
     return _delegee.getBool(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public double getDouble(java.lang.Object key)
   {
     return _delegee.getDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public int getInt(java.lang.Object key)
   {
     return _delegee.getInt(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public void setBool(java.lang.Object key, boolean value)
   {
     _delegee.setBool(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (boolean) value      );
   }

   public void setDouble(java.lang.Object key, double value)
   {
     _delegee.setDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (double) value      );
   }

   public void setInt(java.lang.Object key, int value)
   {
     _delegee.setInt(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (int) value      );
   }


  }

  /**
   * Double-valued counterpart, identical to the other adapters apart from resetAll taking a
   * double.
   */
  public static class HighPerformanceDoubleMapImpl extends GraphBase
   implements Maps.HighPerformanceDoubleMap
  {
    private final HighPerformanceDoubleMapDelegate _delegee;

    public HighPerformanceDoubleMapImpl(
     final HighPerformanceDoubleMapDelegate _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


    // Implementations for Maps.HighPerformanceDoubleMap


   public void resetAll(double value)
   {
     // The double fill value reaches the delegate unchanged.
     _delegee.resetAll(
      (double) value      );
   }

   public java.lang.Object get(java.lang.Object key)
   {
     // The key is unwrapped before lookup, and the stored value is wrapped as Object before
     // return.
     return GraphBase.wrap((  _delegee.get(
      GraphBase.unwrap(key,(     java.lang.Object.class))      )),(     java.lang.Object.class));
   }

   public void set(java.lang.Object key, java.lang.Object value)
   {
     // Unwrapped key and value are stored by the delegate.
     _delegee.set(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      GraphBase.unwrap(value,(     java.lang.Object.class))      );
   }

   public boolean getBool(java.lang.Object key)
   {
     return _delegee.getBool(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public double getDouble(java.lang.Object key)
   {
     return _delegee.getDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public int getInt(java.lang.Object key)
   {
     return _delegee.getInt(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public void setBool(java.lang.Object key, boolean value)
   {
     _delegee.setBool(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (boolean) value      );
   }

   public void setDouble(java.lang.Object key, double value)
   {
     _delegee.setDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (double) value      );
   }

   public void setInt(java.lang.Object key, int value)
   {
     _delegee.setInt(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (int) value      );
   }


  }

  /**
   * Object-valued counterpart. It is the only adapter whose resetAll argument is unwrapped,
   * because its fill value is an object rather than a primitive.
   */
  public static class HighPerformanceObjectMapImpl extends GraphBase
   implements Maps.HighPerformanceObjectMap
  {
    private final HighPerformanceObjectMapDelegate _delegee;

    public HighPerformanceObjectMapImpl(
     final HighPerformanceObjectMapDelegate _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


    // Implementations for Maps.HighPerformanceObjectMap


   public void resetAll(java.lang.Object value)
   {
     // The fill value is unwrapped as Object before the delegate applies it.
     _delegee.resetAll(
      GraphBase.unwrap(value,(     java.lang.Object.class))      );
   }

   public java.lang.Object get(java.lang.Object key)
   {
     // Lookups wrap the stored object, so a value put in through set comes back through
     // GraphBase.wrap.
     return GraphBase.wrap((  _delegee.get(
      GraphBase.unwrap(key,(     java.lang.Object.class))      )),(     java.lang.Object.class));
   }

   public void set(java.lang.Object key, java.lang.Object value)
   {
     // Key and value are unwrapped before storage, matching the handling in resetAll.
     _delegee.set(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      GraphBase.unwrap(value,(     java.lang.Object.class))      );
   }

   public boolean getBool(java.lang.Object key)
   {
     return _delegee.getBool(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public double getDouble(java.lang.Object key)
   {
     return _delegee.getDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public int getInt(java.lang.Object key)
   {
     return _delegee.getInt(
      GraphBase.unwrap(key,(     java.lang.Object.class))      );
   }

   public void setBool(java.lang.Object key, boolean value)
   {
     _delegee.setBool(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (boolean) value      );
   }

   public void setDouble(java.lang.Object key, double value)
   {
     _delegee.setDouble(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (double) value      );
   }

   public void setInt(java.lang.Object key, int value)
   {
     _delegee.setInt(
      GraphBase.unwrap(key,(     java.lang.Object.class)),
      (int) value      );
   }


  }
}
