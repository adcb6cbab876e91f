/*
 * Exposes an icon-valued option item through the IconOptionItem interface by forwarding each call
 * to one delegee. ObjectOptionItemImpl receives the same delegee in the constructor, so inherited
 * and overridden members act on one object. Providers cross into the delegee through
 * GraphBase.unwrap and come back out through GraphBase.wrap. The nested IconProviderImpl adapts
 * the provider side in the same way. Icons can be registered on the item together with a URL, or
 * on a provider as an Icon, a URL or a URLIconWrapper.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.IconOptionItem;
import com.intellij.openapi.graph.option.URLIconWrapper;

import java.net.URL;
import java.util.Collection;

import javax.swing.Icon;

public class IconOptionItemImpl extends ObjectOptionItemImpl implements IconOptionItem
{
  private final z.k.B _delegee;

  public IconOptionItemImpl(final z.k.B _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  /**
   * The unwrapped provider is cast to the delegee's provider type, so the cast throws
   * ClassCastException if GraphBase.unwrap yields any other type.
   */
  public void setAvailableIconURLs(final com.intellij.openapi.graph.option.IconOptionItem.IconProvider _iconProvider)
  {
    this._delegee.z((z.k.zR) GraphBase.unwrap(_iconProvider, z.k.zR.class));
  }

  @Override
  public String getType()
  {
    return (this._delegee.z());
  }

  public com.intellij.openapi.graph.option.IconOptionItem.IconProvider getIconProvider()
  {
    return ((com.intellij.openapi.graph.option.IconOptionItem.IconProvider) GraphBase.wrap(this._delegee.z(), com.intellij.openapi.graph.option.IconOptionItem.IconProvider.class));
  }

  public void addAvailableIcon(final Icon _icon, final URL _url )
  {
    this._delegee.z(_icon, _url);
  }

  /**
   * Overridden so the value reaches this subclass's delegee field; it passes through
   * GraphBase.unwrap, mirroring the GraphBase.wrap in getValue.
   */
  @Override
  public void setValue(final Object _o )
  {
    this._delegee.z(GraphBase.unwrap(_o, Object.class));
  }

  @Override
  public Object getValue()
  {
    return (GraphBase.wrap((Object) this._delegee.g(), Object.class));
  }

  public Icon getIcon()
  {
    return (this._delegee.z());
  }

  /**
   * The text goes to the delegee as given, unlike the Object form in setValue, which is unwrapped
   * first.
   */
  @Override
  public void setStringValue(final String _s )
  {
    this._delegee.g(_s);
  }

  @Override
  public String getStringValue()
  {
    return (this._delegee.l());
  }

  public boolean noIconSet()
  {
    return (this._delegee.W());
  }

  /**
   * Adapts a provider delegee to IconOptionItem.IconProvider. Of its three addIcon overloads, only
   * the URLIconWrapper form unwraps its argument; an Icon or a URL is passed through unchanged.
   */
  public static class IconProviderImpl extends GraphBase implements IconOptionItem.IconProvider
  {
    private final z.k.zR _delegee;

    public IconProviderImpl(final z.k.zR _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


    /**
     * The collection comes straight from the delegee and is not passed through GraphBase.wrap
     * here.
     */
    public Collection getAvailableIcons()
    {
      return (this._delegee.z());
    }

    public void addIcon(final Icon _icon )
    {
      this._delegee.z(_icon);
    }

    public void addIcon(final URL _url )
    {
      this._delegee.z(_url);
    }

    public void addIcon(final com.intellij.openapi.graph.option.URLIconWrapper _urlIconWrapper )
    {
      this._delegee.z((z.k.zn) GraphBase.unwrap(_urlIconWrapper, z.k.zn.class));
    }

    /**
     * The delegee builds the wrapper from the URL, and the result is returned wrapped as
     * URLIconWrapper, the type that addIcon(URLIconWrapper) accepts.
     */
    public URLIconWrapper createWrappedIcon(final URL _url )
    {
      return ((URLIconWrapper) GraphBase.wrap(this._delegee.z(_url), URLIconWrapper.class));
    }
  }
}
