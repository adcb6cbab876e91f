package app.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * Global properties that can be read from and written to a profile file.
 * 
 * Programs can use {@link #registerHandler} to register handlers for a specific key. The handlers are
 * executed:
 * <ul>
 * <li>when the items are read, see {@link #readItem} and {@link #readAll}</li>
 * <li>when the items are written, see {@link #writeItem} and {@link #writeAll}</li>
 * </ul>
 * 
 * The methods provide convenient access to boolean, float, double, integer and byte values.
 */
public class GlobalProperties extends Properties 
{
  private PropertyChangeSupport changeSupport;

  // Global instance 
  private static GlobalProperties instance = new GlobalProperties();

  private Map/* <Object,MapEntryHandler> */handlers;
  
  private String profileName = "profile";
  
  private String fileName;

  private String folder;
  
  private File file;

	private DefaultValueConverter converterProvider;
  
  
  private GlobalProperties() {
    // initialize converter
    getConverter();
    changeSupport = new PropertyChangeSupport(this);
    // Handlers are held by weak keys: an entry disappears once its key is no longer referenced
    // elsewhere, so callers must keep their keys alive.
    handlers = new WeakHashMap();
  }
  
	

  /**
   * Allows to set a different implementation for the global instance here.
   * 
   * @param newInstance
   *            Singleton instance
   */
  protected static void setInstance( final GlobalProperties newInstance ) {
    // The singleton must never be null, since getInstance returns it without a check.
    if ( newInstance == null ) throw new NullPointerException( "Cannot install null instance." );
    else
      instance = newInstance;
  }
  
  /** Register a handler for data export, import and initialization. */
  public void registerHandler( final Object key, final MapEntryHandler handler ) {
    handlers.put( key, handler );
  }

  /** Read single item from properties file. */
  public void readItem( final Object key ) {
    final MapEntryHandler handler = ( MapEntryHandler ) handlers.get( key );
    if ( handler != null ) {
      handler.applyTo( key, this, converterProvider );
    }
  }

  /** Write single item to properties file. */
  public void writeItem( final Object key ) {
    final MapEntryHandler handler = ( MapEntryHandler ) handlers.get( key );
    if ( handler != null ) {
      handler.applyFrom( key, this, converterProvider );
    }
  }

  /** Read all items from properties file. */
  public void readAll() {
    // Iteration order follows the WeakHashMap and is therefore unspecified; handlers must not
    // depend on each other's order.
    for ( final Iterator iterator = handlers.entrySet().iterator(); iterator.hasNext(); ) {
      final Map.Entry entry = ( Map.Entry ) iterator.next();
      final MapEntryHandler handler = ( MapEntryHandler ) entry.getValue();
      handler.applyTo( entry.getKey(), this, converterProvider );
    }
  }

  /** Write all items to properties file. */
  public void writeAll() {
    for ( final Iterator iterator = handlers.entrySet().iterator(); iterator.hasNext(); ) {
      final Map.Entry entry = ( Map.Entry ) iterator.next();
      final MapEntryHandler handler = ( MapEntryHandler ) entry.getValue();
      handler.applyFrom( entry.getKey(), this, converterProvider );
    }
  }
  
  /**
   * Load properties from default location.
   * @throws IOException
   */
  public void loadDefault() throws IOException {
    // A null location from the locator means nothing is loaded and no error is raised.
    loadFrom(resolveUrl());
  }

  public String getFolder() {
    return folder;
  }

  public void setFolder( String folder ) {
    this.folder = folder;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName( String fileName ) {
    this.fileName = fileName;
  }

  public String getProfileName() {
    return profileName;
  }

  public void setProfileName(final String profileName) {
    this.profileName = profileName;
  }

  public File getFile() {
    return file;
  }

  public void setFile( File file ) {
    this.file = file;
  }
  
  protected URL resolveUrl() {
    return ProfileLocator.locate( profileName, fileName, folder );
  }
  
  /**
   * Save properties to default location.
   * @throws IOException
   */
  public void saveDefault() throws IOException
  {
    URL profile = resolveUrl();
    File file;
    if ( profile != null ) {
      // Uses the URL path directly as a file name, so this only works for file URLs whose path has
      // no escaped characters.
      file = new File( profile.getFile() );
    } else {
      file = getFile();
    }
    saveTo(file); 
  }
  
  public void loadFrom(URL url) throws IOException {    
    if(url != null) {
      InputStream is = url.openStream();
      try {
        if (is != null) {
          super.load(is);
        }
      } catch (IOException e) {
        throw e;
      }
    }
  }
  
  public void saveTo( File fileLocation) throws IOException {
     FileOutputStream os = null;

    // Writes when the file is new or writable; a null location is skipped silently by the else
    // branch.
    if ((fileLocation != null) && (fileLocation.exists() && fileLocation.canWrite() || !fileLocation.exists())) {
      // a relative file has no parent directory to create
      if (fileLocation.getParentFile() != null && !fileLocation.getParentFile().exists()) {
        if (!fileLocation.getParentFile().mkdirs()) {
          throw new IOException("Could not create parent directory. " + fileLocation.getParentFile());
        }

      }

      // The stream is closed only when store succeeds.
      os = new FileOutputStream(fileLocation);
      super.store(os, "yFiles GlobalProperties");
      os.close();
    } else {
      if ((fileLocation != null)) {
        throw new IOException("File not writable! " + fileLocation.toString());
      }
    }
  }

  /**
	 * Adds a PropertyChangeListener to the listener list. This listener is then
	 * notified whenever any property has changed implicitly or explicitly.
	 * Listeners can be removed with
	 * {@link #removePropertyChangeListener(PropertyChangeListener)}.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be added
	 */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener( listener );
	}

	/**
	 * Remove a property change listener.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be removed
	 */
  public void removePropertyChangeListener( PropertyChangeListener listener ) {
		changeSupport.removePropertyChangeListener( listener );
  }
  
	public void addPropertyChangeListener( String propertyName,
			PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener( String propertyName,
			PropertyChangeListener listener ) {
    changeSupport.removePropertyChangeListener( propertyName, listener );
	}
  
  public static GlobalProperties getInstance() {
    return instance;
  }

  /**
   * Sets the property to the value. This method converts the object instance to a String instance
   * and stores it in this properties.
   * 
   * The object is converted using the {@link ValueConverter} of the {@link #getConverter converter
   * provider}.
   * 
   * @param key
   *            the map key at which the value will be stored. The key usually describes a property.
   * @param value
   *            the object to be stored in the map at the specified key. The <code>value</code> may
   *            be null.
   * @return the old value of the entry, may be an instance of String or a complex object.
   * @see java.util.Hashtable
   * @see ValueConverter
   */
  public Object put( final Object key, final Object value ) {
    // Non-string values are converted to text first and then pass through put again via
    // setProperty, so listeners always see the stored string.
    if ( value != null && !( value instanceof String ) ) {
      return setProperty( ( String ) key, getConverter().format( value, value.getClass() ) );
    } else {
      final String oldProperty = getProperty( ( String ) key );
      final Object oldValue;
      if ( value == null ) {
        // A null value removes the key, as Hashtable does not accept null values.
        oldValue = super.remove( key );
      } else {
        oldValue = super.put( key, value );
      }
      // Fires with the previous string and the new value; PropertyChangeSupport sends nothing when
      // both are equal and non-null.
      changeSupport.firePropertyChange( ( String ) key, oldProperty, value );
      return oldValue;
    }
  }

  /**
   * Returns the provider for value converter implementations.
   */
  public ValueConverter getConverter() {
    if ( converterProvider == null ) {
      // Created lazily because the constructor, and readItem and friends, use the provider field
      // directly.
      converterProvider = DefaultValueConverter.getDefault();
    }
    return converterProvider;
  }

  /**
   * Returns the entry for key <code>key</code> converted to the specified type.
   * 
   * @return the existing value for the specified class, may be null.
   * @param key
   *            an object, usually a String, that identifies the key to be retrieved.
   * @param clazz
   *            the returned type of the object for the current key
   */
  public Object getObject( final String key, final Class clazz ) {
    final String property = getProperty( key );
    if ( property != null ) {
      // Stored text is parsed on every read; a missing key gives null rather than a default.
      return getConverter().parse( property, clazz );
    }
    return null;
  }

  /**
   * Sets the entry for key <code>key</code> to string representation of the given flag.
   * 
   * @param key
   *            an object, usually a String, that identifies the key to be retrieved.
   * @param flag
   *            the value to be associated with the key.
   */
  public void setBoolean( final String key, final boolean flag ) {
    setProperty( key, getConverter().format(
        flag ? Boolean.TRUE : Boolean.FALSE, boolean.class ) );
  }

  /**
   * Sets the entry for key <code>key</code> to the string representation of the given number.
   * 
   * @param key
   *            an object, usually a String, that identifies the key to be retrieved.
   * @param value
   *            the value to be associated with the key.
   */
  public void setFloat( final String key, final float value ) {
    setProperty( key, getConverter().format( new Float( value ), float.class ) );
  }

  /**
   * Sets the entry for key <code>key</code> to the string representation of the given number.
   * 
   * @param key
   *            an object, usually a String, that identifies the key to be retrieved.
   * @param value
   *            the value to be associated with the key.
   */
  public void setDouble( final String key, final double value ) {
    // The double is boxed as a Float, so precision beyond float is lost before formatting, e.g.
    // 0.1 becomes 0.10000000149011612.
    setProperty( key, getConverter().format( new Float( value ), double.class ) );
  }

  /**
   * Sets the entry for key <code>key</code> to the string representation of the given number.
   * 
   * @param key
   *            an object, usually a String, that identifies the key to be retrieved.
   * @param value
   *            the value to be associated with the key.
   */
  public void setInt( final String key, final int value ) {
    setProperty( key, getConverter().format( new Integer( value ), int.class ) );
  }

  /**
   * Sets the entry for key <code>key</code> to the string representation of the given number.
   * 
   * @param key
   *            an object, usually a String, that identifies the key to be retrieved.
   * @param value
   *            the value to be associated with the key.
   */
  public void setByte( final String key, final byte value ) {
    setProperty( key, getConverter().format( new Byte( value ), byte.class ) );
  }
}
