/*
 * Adapts a Q delegate as an EnumOptionItem on top of ObjectOptionItemImpl. It forwards the
 * allowed-value list, a backup list and backup value, the selected index, string and interpreted
 * views of the value, and the Swing renderer and item-listener hooks to the delegate. Object
 * values pass through unwrap on the way in, and getInterpretedValue wraps its result. Arrays,
 * strings, the index and flags are forwarded unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.EnumOptionItem;

import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.ListCellRenderer;

import z.k.Q;

public class EnumOptionItemImpl extends ObjectOptionItemImpl implements EnumOptionItem
{
    private final Q _delegee;

    public EnumOptionItemImpl(final Q delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    @Override
    public String getType()
    {
        return _delegee.z();
    }
    

    public void setBackupValue(final Object backupValue)
    {
        _delegee.T(GraphBase.unwrap(backupValue, Object.class));
    }
    

    /**
     * Arrays are returned as the delegate gives them, without being wrapped element by element.
     */
    public Object[] getBackupEnum()
    {
        return _delegee.g();
    }
    

    public void setBackupEnum(final Object[] objs)
    {
        _delegee.g(objs);
    }
    

    public void setIndex(final int index)
    {
        _delegee.z(index);
    }
    

    public int getIndex()
    {
        return _delegee.z();
    }
    

    public Object[] getEnumRange()
    {
        return _delegee.l();
    }
    

    public Object[] getEnum()
    {
        return _delegee.z();
    }
    

    /**
     * The two-argument form also passes enumType through unwrap. The one-argument form hands over
     * only the array.
     */
    public void setEnum(final Object[] objs, final Object enumType)
    {
        _delegee.z(objs, GraphBase.unwrap(enumType, Object.class));
    }
    

    public void setEnum(final Object[] objs)
    {
        _delegee.z(objs);
    }
    

    @Override
    public String getStringValue()
    {
        return _delegee.l();
    }
    

    @Override
    public void setStringValue(final String str)
    {
        _delegee.g(str);
    }
    

    public void setUsingIntegers(final boolean usingIntegers)
    {
        _delegee.T(usingIntegers);
    }
    

    @Override
    public void setValueUndefined(final boolean undefined)
    {
        _delegee.l(undefined);
    }
    

    public void setRenderer(final ListCellRenderer listCellRenderer)
    {
        _delegee.z(listCellRenderer);
    }
    

    public void setItemListener(final ItemListener itemListener)
    {
        _delegee.z(itemListener);
    }
    

    public void addAll(final Map map)
    {
        _delegee.z((Map) GraphBase.unwrap(map, Map.class));
    }
    

    /**
     * add(name) passes one unwrapped object, and add(name, value) passes an unwrapped name and
     * value. addAll above takes a whole map, unwrapped with Map.class.
     */
    public void add(final Object name)
    {
        _delegee.l(GraphBase.unwrap(name, Object.class));
    }
    

    public void add(final Object name, final Object value)
    {
        _delegee.z(GraphBase.unwrap(name, Object.class), GraphBase.unwrap(value, Object.class));
    }
    

    /**
     * The only getter here that uses wrap, with Object as the target type. setInterpretedValue
     * below unwraps its argument to match.
     */
    public Object getInterpretedValue()
    {
        return GraphBase.wrap((Object) _delegee.l(), Object.class);
    }
    

    public void setInterpretedValue(final Object value)
    {
        _delegee.w(GraphBase.unwrap(value, Object.class));
    }
    

    @Override
    public void setValue(final Object x)
    {
        _delegee.z(GraphBase.unwrap(x, Object.class));
    }
    

    @Override
    public void resetValue()
    {
        _delegee.z();
    }
    


}
