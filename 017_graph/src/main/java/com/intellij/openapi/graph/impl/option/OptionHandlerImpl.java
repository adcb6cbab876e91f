/*
 * Adapts the graph option API to a single wa delegate, and each public method forwards to one
 * delegate method. Incoming API objects go through GraphBase.unwrap and are cast to the
 * delegate-side type: editor factories, items, nested handlers, IO handlers, GUI factories,
 * editors, editor listeners and plain Object values. Results coming back go through GraphBase.wrap
 * with the matching API interface. Strings, primitives, arrays, JComponents, Lists, streams,
 * frames and java.beans listeners pass through untouched in both directions. The class adds no
 * checks and no state beyond the delegate reference.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.CommentOptionItem;
import com.intellij.openapi.graph.option.Editor;
import com.intellij.openapi.graph.option.EditorFactory;
import com.intellij.openapi.graph.option.EnumOptionItem;
import com.intellij.openapi.graph.option.FileOptionItem;
import com.intellij.openapi.graph.option.GuiFactory;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.option.OptionItem;
import com.intellij.openapi.graph.option.OptionSection;
import com.intellij.openapi.graph.option.OptionsIOHandler;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.io.OutputStream;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import z.k.c;
import z.k.gs;
import z.k.lt;
import z.k.wH;
import z.k.wa;
import z.k.wj;
import z.k.zb;

public class OptionHandlerImpl extends GraphBase implements OptionHandler
{
  /**
   * This is the same object handed to GraphBase's constructor, kept again under its own type so
   * that every forwarding call compiles without a cast; being final, one handler always speaks for
   * one delegate.
   */
  private final wa _delegee;

  public OptionHandlerImpl(final wa delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public void setName(String name)
  {
    _delegee.g(name);
  }

  public String getName()
  {
    return _delegee.z();
  }

  public EditorFactory getEditorFactory()
  {
    // The wrapped result is cast to EditorFactory, so if GraphBase.wrap ever returns something
    // that does not implement it, the cast throws ClassCastException; the same holds for every
    // wrap-and-cast below.
    return (EditorFactory) GraphBase.wrap(_delegee.z(), EditorFactory.class);
  }

  public void setEditorFactory(EditorFactory factory)
  {
    // This is the reverse direction: the factory is unwrapped and cast to zb, so a factory whose
    // unwrapped form is not a zb fails here with ClassCastException before the delegate is
    // reached.
    _delegee.z((zb) GraphBase.unwrap(factory, zb.class));
  }

  public FileOptionItem addFile(String prompt, String suffix)
  {
    return (FileOptionItem) GraphBase.wrap(_delegee.z(prompt, suffix), FileOptionItem.class);
  }

  public OptionItem addInt(String prompt, int defaultValue)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, defaultValue), OptionItem.class);
  }

  public OptionItem addInt(String prompt, int minValue, int maxValue, int stepValue)
  {
    // The min, max and step values reach the delegate unchanged; this class does not check their
    // range or order, for example a min of 10 with a max of 5.
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, minValue, maxValue, stepValue), OptionItem.class);
  }

  public OptionItem addDouble(String prompt, double defaultValue)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, defaultValue), OptionItem.class);
  }

  public OptionItem addDouble(String prompt, double minValue, double maxValue, double stepSize)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, minValue, maxValue, stepSize), OptionItem.class);
  }

  public OptionItem addDouble(String prompt, double minValue, double maxValue, double stepSize, int slider)
  {
    // The extra slider int is forwarded as is, after the same min, max and step values as the
    // four-argument form.
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, minValue, maxValue, stepSize, slider), OptionItem.class);
  }

  public EnumOptionItem addEnum(String prompt, Object[] candidates, int defaultIdx)
  {
    // defaultIdx is an index into candidates and is forwarded without a bounds check here.
    return (EnumOptionItem) GraphBase.wrap(_delegee.z(prompt, candidates, defaultIdx), EnumOptionItem.class);
  }

  public EnumOptionItem addEnum(String prompt)
  {
    return (EnumOptionItem) GraphBase.wrap(_delegee.z(prompt), EnumOptionItem.class);
  }

  public EnumOptionItem addEnum(String prompt, Object[] candidates, Object defaultValue,
                                ListCellRenderer cellRenderer)
  {
    // Only defaultValue goes through unwrap; the candidates array and the renderer are passed as
    // given, so their elements never pass through GraphBase.unwrap.
    return (EnumOptionItem) GraphBase.wrap(_delegee.z(prompt, candidates, GraphBase.unwrap(defaultValue, Object.class), cellRenderer), EnumOptionItem.class);
  }

  public OptionItem addBool(String prompt, boolean value)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, value), OptionItem.class);
  }

  public OptionItem addItem(OptionItem item)
  {
    // The item is unwrapped to c for the delegate and the delegate's result is wrapped again, so
    // the returned OptionItem may be a different object from the argument.
    return (OptionItem) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(item, c.class)), OptionItem.class);
  }

  public OptionItem addString(String prompt, String value)
  {
    return (OptionItem) GraphBase.wrap(_delegee.g(prompt, value), OptionItem.class);
  }

  public OptionItem addString(String prompt, String value, int preferredSize)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, value, preferredSize), OptionItem.class);
  }

  public OptionItem addString(String prompt, String value, int preferredSize, int callback)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, value, preferredSize, callback), OptionItem.class);
  }

  public OptionItem addColor(String prompt, Object value)
  {
    // The colour value is typed Object, so it is unwrapped with Object.class rather than cast to a
    // specific delegate type.
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, GraphBase.unwrap(value, Object.class)), OptionItem.class);
  }

  public OptionItem addColor(String prompt, Object value, boolean alphaValue)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, GraphBase.unwrap(value, Object.class), alphaValue), OptionItem.class);
  }

  public OptionItem addColor(String prompt, Object defaultValue, boolean alphaControl, boolean showCombo, boolean constantHueValue, boolean constantSaturationValue)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(prompt, GraphBase.unwrap(defaultValue, Object.class), alphaControl, showCombo, constantHueValue, constantSaturationValue), OptionItem.class);
  }

  public void addComment(String comment, int minWidth)
  {
    // This makes the same delegate call as addCommentItem(String, int), but drops the returned
    // item; use addCommentItem when the item is needed afterwards.
    _delegee.z(comment, minWidth);
  }

  public void addComment(String comment)
  {
    // Unlike the two-argument form, this one-argument version calls the delegate's l, whereas
    // addCommentItem(String) calls z, so the two single-argument methods reach different delegate
    // methods.
    _delegee.l(comment);
  }

  public CommentOptionItem addCommentItem(String comment, int minWidth)
  {
    return (CommentOptionItem) GraphBase.wrap(_delegee.z(comment, minWidth), CommentOptionItem.class);
  }

  public CommentOptionItem addCommentItem(String comment)
  {
    return (CommentOptionItem) GraphBase.wrap(_delegee.z(comment), CommentOptionItem.class);
  }

  public void addOptionHandler(OptionHandler optionHandler, String key)
  {
    // The nested handler is unwrapped and cast to the delegate's own wa type and passed together
    // with key; a handler whose unwrapped form is not a wa throws ClassCastException.
    _delegee.z((wa) GraphBase.unwrap(optionHandler, wa.class), key);
  }

  public void set(String propertyName, Object value)
  {
    // The value is unwrapped with Object.class, so whatever conversion GraphBase.unwrap applies
    // also reaches plain values.
    _delegee.g(propertyName, GraphBase.unwrap(value, Object.class));
  }

  public void set(String propertyName, String key, Object value)
  {
    _delegee.z(propertyName, key, GraphBase.unwrap(value, Object.class));
  }

  public void setStringValue(String propertyName, String key, String value)
  {
    // Unlike set, the String value is passed without unwrap.
    _delegee.z(propertyName, key, value);
  }

  public int getInt(String propertyName, String key)
  {
    // The primitive and String getters return the delegate's result directly, with no wrap step,
    // so any mismatch between a property's stored type and the requested one is left to the
    // delegate.
    return _delegee.z(propertyName, key);
  }

  public int getInt(String propertyName)
  {
    return _delegee.g(propertyName);
  }

  public double getDouble(String propertyName, String key)
  {
    return _delegee.z(propertyName, key);
  }

  public double getDouble(String propertyName)
  {
    return _delegee.z(propertyName);
  }

  public boolean getBool(String propertyName)
  {
    return _delegee.z(propertyName);
  }

  public boolean getBool(String propertyName, String key)
  {
    return _delegee.z(propertyName, key);
  }

  public String getString(String propertyName)
  {
    return _delegee.z(propertyName);
  }

  public String getString(String propertyName, String key)
  {
    return _delegee.g(propertyName, key);
  }

  public int getEnum(String propertyName)
  {
    return _delegee.z(propertyName);
  }

  public int getEnum(String propertyName, String key)
  {
    return _delegee.g(propertyName, key);
  }

  public Object get(String propertyName, String key)
  {
    // Only get and getItem among the property getters go through GraphBase.wrap.
    return GraphBase.wrap((Object) _delegee.z(propertyName, key), Object.class);
  }

  public String getStringValue(String propertyName, String key)
  {
    return _delegee.z(propertyName, key);
  }

  public OptionItem getItem(String propertyName, String key)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(propertyName, key), OptionItem.class);
  }

  public Object get(String propertyName)
  {
    return GraphBase.wrap((Object) _delegee.g(propertyName), Object.class);
  }

  public OptionItem getItem(String propertyName)
  {
    return (OptionItem) GraphBase.wrap(_delegee.z(propertyName), OptionItem.class);
  }

  public void setPreferredEditorWidth(int width)
  {
    // The width is forwarded unchecked; zero or a negative value is not rejected here.
    _delegee.z(width);
  }

  public void clear()
  {
    _delegee.l();
  }

  public OptionSection useSection(String name)
  {
    // useSection and section(String) both take a name but call different delegate methods, g and
    // z; both results are wrapped as OptionSection.
    return (OptionSection) GraphBase.wrap(_delegee.g(name), OptionSection.class);
  }

  public OptionSection section(int i)
  {
    // i is forwarded without a check against sectionCount().
    return (OptionSection) GraphBase.wrap(_delegee.z(i), OptionSection.class);
  }

  public int sectionCount()
  {
    return _delegee.z();
  }

  public OptionSection section(String name)
  {
    return (OptionSection) GraphBase.wrap(_delegee.z(name), OptionSection.class);
  }

  public boolean showEditor()
  {
    return _delegee.g();
  }

  public boolean showEditor(Frame owner)
  {
    return _delegee.z(owner);
  }

  public boolean showEditor(Frame owner, byte policy)
  {
    return _delegee.z(owner, policy);
  }

  @Override
  public JComponent getEditor()
  {
    // The component is returned exactly as the delegate built it, not wrapped.
    return _delegee.z();
  }

  @Override
  public void commitValues()
  {
    _delegee.T();
  }

  public boolean checkValues()
  {
    return _delegee.z();
  }

  @Override
  public void resetValues()
  {
    _delegee.w();
  }

  public void addChildPropertyChangeListener(PropertyChangeListener l)
  {
    // The delegate overload is chosen at compile time from the listener's declared type. Adding a
    // property-change listener calls z and removing one calls g, while the vetoable pair below
    // uses the opposite names, so changing a parameter type here would silently reroute the call.
    _delegee.z(l);
  }

  public void removeChildPropertyChangeListener(PropertyChangeListener l)
  {
    _delegee.g(l);
  }

  public void addChildPropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    _delegee.z(propertyName, l);
  }

  public void removeChildPropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    _delegee.g(propertyName, l);
  }

  public void addChildVetoableChangeListener(VetoableChangeListener l)
  {
    _delegee.g(l);
  }

  public void removeChildVetoableChangeListener(VetoableChangeListener l)
  {
    _delegee.z(l);
  }

  public void addChildVetoableChangeListener(String propertyName, VetoableChangeListener l)
  {
    // The named property and vetoable adds both call a two-argument z; only the static type of the
    // listener separates them.
    _delegee.z(propertyName, l);
  }

  public void removeChildVetoableChangeListener(String propertyName, VetoableChangeListener l)
  {
    _delegee.g(propertyName, l);
  }

  public void write(OutputStream out)
  {
    // The stream goes straight to the delegate; this class neither buffers, flushes nor closes it.
    _delegee.z(out);
  }

  @Override
  public String toString()
  {
    return _delegee.toString();
  }

  public boolean read(OptionsIOHandler iohandler)
  {
    // The handler is unwrapped and cast to wj before any reading, so a handler of the wrong kind
    // throws ClassCastException here; write(OptionsIOHandler) does the same.
    return _delegee.z((wj) GraphBase.unwrap(iohandler, wj.class));
  }

  public boolean read()
  {
    return _delegee.l();
  }

  public void write(OptionsIOHandler iohandler)
  {
    _delegee.z((wj) GraphBase.unwrap(iohandler, wj.class));
  }

  public GuiFactory getGuiFactory()
  {
    // The getter wraps the delegate's result and setGuiFactory unwraps its argument to wH, so the
    // value is converted at both ends.
    return (GuiFactory) GraphBase.wrap(_delegee.w(), GuiFactory.class);
  }

  public void setGuiFactory(GuiFactory f)
  {
    _delegee.z((wH) GraphBase.unwrap(f, wH.class));
  }

  public OptionsIOHandler getOptionsIOHandler()
  {
    return (OptionsIOHandler) GraphBase.wrap(_delegee.g(), OptionsIOHandler.class);
  }

  public void setOptionsIOHandler(OptionsIOHandler h)
  {
    _delegee.g((wj) GraphBase.unwrap(h, wj.class));
  }

  public Editor addEditor(Editor newEditor)
  {
    // The delegate's result is wrapped again, so the returned Editor may not be the same object as
    // newEditor.
    return (Editor) GraphBase.wrap(_delegee.z((gs) GraphBase.unwrap(newEditor, gs.class)), Editor.class);
  }

  public void removeEditor(Editor leavingEditor)
  {
    _delegee.g((gs) GraphBase.unwrap(leavingEditor, gs.class));
  }

  public List getEditors()
  {
    // The list comes back without wrap, unlike the single result of addEditor, so its elements
    // have not passed through GraphBase.wrap.
    return _delegee.z();
  }

  public void addEditorListener(Editor.Listener listener)
  {
    _delegee.z((lt) GraphBase.unwrap(listener, lt.class));
  }

  public void removeEditorListener(Editor.Listener listener)
  {
    _delegee.g((lt) GraphBase.unwrap(listener, lt.class));
  }

  public Object getAttribute(String key)
  {
    return GraphBase.wrap((Object) _delegee.z(key), Object.class);
  }

  public void removeAttribute(String key)
  {
    _delegee.z(key);
  }

  public void setAttribute(String key, Object value)
  {
    // The value is unwrapped here and wrapped again by getAttribute, the same round trip as set
    // and get.
    _delegee.z(key, GraphBase.unwrap(value, Object.class));
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    // Handler-level listeners are added through l and removed through w, apart from the
    // child-listener methods above, which use z and g.
    _delegee.l(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    _delegee.w(l);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    _delegee.l(propertyName, l);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    _delegee.w(propertyName, l);
  }
}
