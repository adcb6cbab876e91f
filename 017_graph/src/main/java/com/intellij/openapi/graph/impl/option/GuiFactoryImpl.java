/*
 * Adapts a wH delegate to GuiFactory, the type the editor factories unwrap their GuiFactory
 * argument to. Each method passes its string unchanged to a z overload and returns the button,
 * string or Action as is.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.GuiFactory;

import javax.swing.Action;
import javax.swing.JButton;

import z.k.wH;

public class GuiFactoryImpl extends GraphBase implements GuiFactory
{
    private final wH _delegee;

    public GuiFactoryImpl(final wH delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public JButton createButton(final String str)
    {
        return _delegee.z(str);
    }
    

    public String getString(final String str)
    {
        return _delegee.z(str);
    }
    

    public Action createHelpAction(final String str)
    {
        return _delegee.z(str);
    }
    


   
}
