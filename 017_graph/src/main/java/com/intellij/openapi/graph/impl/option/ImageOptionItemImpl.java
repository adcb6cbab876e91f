/*
 * Exposes an image-valued option item through ImageOptionItem by forwarding each call to one
 * delegee, which ObjectOptionItemImpl also receives. It is shaped like the icon item. A provider
 * of selectable images is set through GraphBase.unwrap and read through GraphBase.wrap. Values and
 * their string forms go to the delegee, and the nested ImageProviderImpl adapts the provider side.
 * Images can be added as an Image, a URL or a URLImageWrapper.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ImageOptionItem;

import java.awt.Image;
import java.net.URL;
import java.util.Collection;

public class ImageOptionItemImpl extends ObjectOptionItemImpl implements ImageOptionItem
{
  private final z.k.V _delegee;

  public ImageOptionItemImpl(final z.k.V _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  /**
   * After unwrapping, the provider is cast to the delegee's provider type, and the cast throws
   * ClassCastException if the unwrapped object has any other type.
   */
  public void setImageProvider(final com.intellij.openapi.graph.option.ImageOptionItem.ImageProvider _imageProvider)
  {
    this._delegee.z((z.k.gz) GraphBase.unwrap(_imageProvider, z.k.gz.class));
  }

  @Override
  public String getType()
  {
    return (this._delegee.z());
  }

  public com.intellij.openapi.graph.option.ImageOptionItem.ImageProvider getImageProvider()
  {
    return ((com.intellij.openapi.graph.option.ImageOptionItem.ImageProvider) GraphBase.wrap(this._delegee.z(), com.intellij.openapi.graph.option.ImageOptionItem.ImageProvider.class));
  }

  /**
   * Overridden so this subclass's delegee field takes the value after GraphBase.unwrap, matching
   * the GraphBase.wrap in getValue.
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

  public Image getImage()
  {
    return (this._delegee.z());
  }

  /**
   * The text is handed to the delegee unchanged, unlike the Object form in setValue.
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

  public boolean hasNoImageSet()
  {
    return (this._delegee.W());
  }

  public static class ImageProviderImpl extends GraphBase implements ImageOptionItem.ImageProvider
  {
    private final z.k.gz _delegee;

    public ImageProviderImpl(final z.k.gz _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


    /**
     * The collection is returned without GraphBase.wrap, so its elements are whatever the delegee
     * holds.
     */
    public Collection getAvailableImages()
    {
      return (this._delegee.z());
    }

    public void addImage(final Image _image )
    {
      this._delegee.z(_image);
    }

    public void addImage(final URL _url )
    {
      this._delegee.z(_url);
    }

    /**
     * Only the wrapper overload unwraps its argument; the Image and URL overloads pass their
     * arguments through unchanged.
     */
    public void addImage(final com.intellij.openapi.graph.option.URLImageWrapper _urlImageWrapper )
    {
      this._delegee.z((z.k.zK) GraphBase.unwrap(_urlImageWrapper, z.k.zK.class));
    }
  }
}
