/*
 * Adapts the public ConstraintManager API onto a single ln delegate, and nests adapters for
 * conditions, editor actions and condition checks that follow the same pattern. Every method
 * passes each API argument through GraphBase.unwrap, casts it to the type the delegate method
 * takes, and calls a delegate overload. When there is a result, it goes through GraphBase.wrap and
 * is cast back to the API interface. Strings, booleans, collections and arrays are forwarded
 * unchanged. Conditions returned by the create methods can be handed back to
 * setEnabledOnCondition, performActionOnCondition or the ConditionImpl combinators, so they cross
 * this boundary in both directions.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ConstraintManager;
import com.intellij.openapi.graph.option.Editor;
import com.intellij.openapi.graph.option.ItemEditor;
import com.intellij.openapi.graph.option.OptionGroup;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.option.OptionItem;

import java.util.Collection;
import java.util.Map;

import z.k.R;
import z.k.c;
import z.k.gB;
import z.k.gs;
import z.k.lb;
import z.k.ln;
import z.k.w9;
import z.k.wa;
import z.k.zP;

//inner classes
public class ConstraintManagerImpl extends GraphBase implements ConstraintManager
{
    /**
     * Delegate kept with its own type ln so the methods can call its overloads without a cast. It
     * is the same object given to the GraphBase constructor and is never reassigned.
     */
    private final ln _delegee;

    public ConstraintManagerImpl(final ln delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    /**
     * The delegate's handler is wrapped and cast to OptionHandler. If wrap yields any other type,
     * the cast throws ClassCastException.
     */
    public OptionHandler getHandler()
    {
        return (OptionHandler) GraphBase.wrap(_delegee.z(), OptionHandler.class);
    }
    

    /**
     * Both the controlling item and the controlled item are named by string and passed unchanged.
     * Only the value goes through unwrap.
     */
    public void setEnabledOnValueEquals(final String str, final Object object, final String str1)
    {
        _delegee.z(str, GraphBase.unwrap(object, Object.class), str1);
    }
    

    /**
     * Not a default for the three-argument form: flag goes to a separate four-argument delegate
     * overload, and what it changes is decided there.
     */
    public void setEnabledOnValueEquals(final String str, final Object object, final String str1, final boolean flag)
    {
        _delegee.z(str, GraphBase.unwrap(object, Object.class), str1, flag);
    }
    

    /**
     * The condition is unwrapped to lb and the item to c. The OptionGroup overload below differs
     * only in unwrapping its target to R.
     */
    public void setEnabledOnCondition(final Condition condition, final OptionItem optionItem)
    {
        _delegee.z((lb) GraphBase.unwrap(condition, lb.class), (c) GraphBase.unwrap(optionItem, c.class));
    }
    

    public void setEnabledOnCondition(final Condition condition, final OptionGroup optionGroup)
    {
        _delegee.z((lb) GraphBase.unwrap(condition, lb.class), (R) GraphBase.unwrap(optionGroup, R.class));
    }
    

    /**
     * Only the value is unwrapped; the name is passed as is. The delegate's result comes back
     * wrapped as Condition, ready for setEnabledOnCondition, performActionOnCondition or and, or,
     * xor and inverse.
     */
    public Condition createConditionValueEquals(final String str, final Object object)
    {
        return (Condition) GraphBase.wrap(_delegee.z(str, GraphBase.unwrap(object, Object.class)), Condition.class);
    }
    

    public Condition createConditionValueEquals(final OptionItem optionItem, final Object object)
    {
        return (Condition) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class), GraphBase.unwrap(object, Object.class)), Condition.class);
    }
    

    public Condition createConditionValueEquals(final OptionItem optionItem, final Object object, final boolean flag)
    {
        return (Condition) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class), GraphBase.unwrap(object, Object.class), flag), Condition.class);
    }
    

    /**
     * Unlike the ValueEquals forms, the collection is handed over without unwrap, so its elements
     * reach the delegate exactly as the caller stored them.
     */
    public Condition createConditionValueIs(final String str, final Collection coll)
    {
        return (Condition) GraphBase.wrap(_delegee.z(str, coll), Condition.class);
    }
    

    public Condition createConditionValueIs(final OptionItem optionItem, final Collection coll)
    {
        return (Condition) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class), coll), Condition.class);
    }
    

    /**
     * Array counterpart of the collection form, and likewise forwarded without unwrap.
     */
    public Condition createConditionValueIs(final String str, final Object[] objs)
    {
        return (Condition) GraphBase.wrap(_delegee.z(str, objs), Condition.class);
    }
    

    public Condition createConditionValueIs(final OptionItem optionItem, final Object[] objs)
    {
        return (Condition) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class), objs), Condition.class);
    }
    

    public Condition createConditionValueIs(final OptionItem optionItem, final Collection coll, final boolean flag)
    {
        return (Condition) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class), coll, flag), Condition.class);
    }
    

    /**
     * The item is unwrapped to c and the custom check to w9. The delegate's result is wrapped as
     * Condition.
     */
    public Condition createCondition(final OptionItem optionItem, final ConditionCheck conditionCheck)
    {
        return (Condition) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class), (w9) GraphBase.unwrap(conditionCheck, w9.class)), Condition.class);
    }
    

    /**
     * Both the controlling and the controlled item are given as OptionItem instead of by name, and
     * each is unwrapped to c.
     */
    public void setEnabledOnValueEquals(final OptionItem optionItem, final Object object, final OptionItem optionItem1)
    {
        _delegee.z((c) GraphBase.unwrap(optionItem, c.class), GraphBase.unwrap(object, Object.class), (c) GraphBase.unwrap(optionItem1, c.class));
    }
    

    public void setEnabledOnValueEquals(final OptionItem optionItem, final Object object, final OptionItem optionItem1, final boolean flag)
    {
        _delegee.z((c) GraphBase.unwrap(optionItem, c.class), GraphBase.unwrap(object, Object.class), (c) GraphBase.unwrap(optionItem1, c.class), flag);
    }
    

    /**
     * The target is a whole OptionGroup, unwrapped to R, while the controlling item is still named
     * by string.
     */
    public void setEnabledOnValueEquals(final String str, final Object object, final OptionGroup optionGroup)
    {
        _delegee.z(str, GraphBase.unwrap(object, Object.class), (R) GraphBase.unwrap(optionGroup, R.class));
    }
    

    public void setEnabledOnValueEquals(final String str, final Object object, final OptionGroup optionGroup, final boolean flag)
    {
        _delegee.z(str, GraphBase.unwrap(object, Object.class), (R) GraphBase.unwrap(optionGroup, R.class), flag);
    }
    

    public void setEnabledOnValueEquals(final OptionItem optionItem, final Object object, final OptionGroup optionGroup)
    {
        _delegee.z((c) GraphBase.unwrap(optionItem, c.class), GraphBase.unwrap(object, Object.class), (R) GraphBase.unwrap(optionGroup, R.class));
    }
    

    public void setEnabledOnValueEquals(final OptionItem optionItem, final Object object, final OptionGroup optionGroup, final boolean flag)
    {
        _delegee.z((c) GraphBase.unwrap(optionItem, c.class), GraphBase.unwrap(object, Object.class), (R) GraphBase.unwrap(optionGroup, R.class), flag);
    }
    

    /**
     * The action is unwrapped to zP and the item to c. The condition form below calls a delegate z
     * overload that takes lb in place of c.
     */
    public void performActionOnPropertyChange(final EditorAction editorAction, final OptionItem optionItem)
    {
        _delegee.z((zP) GraphBase.unwrap(editorAction, zP.class), (c) GraphBase.unwrap(optionItem, c.class));
    }
    

    public void performActionOnCondition(final EditorAction editorAction, final Condition condition)
    {
        _delegee.z((zP) GraphBase.unwrap(editorAction, zP.class), (lb) GraphBase.unwrap(condition, lb.class));
    }
    


   
    
    /**
     * Adapter for an lb condition. Each combinator unwraps its argument to lb and wraps the
     * delegate's result as a new Condition, so calls chain, for example a.and(b).inverse().
     */
    public static class ConditionImpl extends GraphBase implements Condition
    {
        private final lb _delegee;

        public ConditionImpl(final lb delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        /**
         * The editor is unwrapped to gs, and the delegate's boolean is returned unchanged.
         */
        public boolean isTrue(final Editor editor)
        {
            return _delegee.z((gs) GraphBase.unwrap(editor, gs.class));
        }
        

        /**
         * or uses the delegate's one-argument z. In the methods below, and uses l and xor uses g,
         * so the API names and delegate names do not line up.
         */
        public Condition or(final Condition condition)
        {
            return (Condition) GraphBase.wrap(_delegee.z((lb) GraphBase.unwrap(condition, lb.class)), Condition.class);
        }
        

        /**
         * Takes no argument: the result of the delegate's no-argument z is wrapped as the returned
         * Condition.
         */
        public Condition inverse()
        {
            return (Condition) GraphBase.wrap(_delegee.z(), Condition.class);
        }
        

        public Condition and(final Condition condition)
        {
            return (Condition) GraphBase.wrap(_delegee.l((lb) GraphBase.unwrap(condition, lb.class)), Condition.class);
        }
        

        public Condition xor(final Condition condition)
        {
            return (Condition) GraphBase.wrap(_delegee.g((lb) GraphBase.unwrap(condition, lb.class)), Condition.class);
        }
        


    }
    
    /**
     * Adapter for zP, the type that performActionOnPropertyChange and performActionOnCondition
     * unwrap their EditorAction arguments to.
     */
    public static class EditorActionImpl extends GraphBase implements EditorAction
    {
        private final zP _delegee;

        public EditorActionImpl(final zP delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        /**
         * The handler, editor and map are unwrapped to wa, gs and Map before the delegate's z is
         * called. Nothing is returned.
         */
        public void performAction(final OptionHandler optionHandler, final Editor editor, final Map map)
        {
            _delegee.z((wa) GraphBase.unwrap(optionHandler, wa.class), (gs) GraphBase.unwrap(editor, gs.class), (Map) GraphBase.unwrap(map, Map.class));
        }
        


    }
    
    /**
     * Adapter for w9, the type that createCondition unwraps its ConditionCheck argument to.
     */
    public static class ConditionCheckImpl extends GraphBase implements ConditionCheck
    {
        private final w9 _delegee;

        public ConditionCheckImpl(final w9 delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        /**
         * Unlike Condition.isTrue, the check also receives the item editor, unwrapped to gB,
         * alongside the editor unwrapped to gs.
         */
        public boolean isTrue(final Editor editor, final ItemEditor itemEditor)
        {
            return _delegee.z((gs) GraphBase.unwrap(editor, gs.class), (gB) GraphBase.unwrap(itemEditor, gB.class));
        }
        


    }


}
