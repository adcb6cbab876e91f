// Stand-in for the host platform.
package com.intellij.lang;

/** A language, known by its id. */
public abstract class Language {
  private final String id;

  private static final java.util.Map<String, Language> registered = new java.util.concurrent.ConcurrentHashMap<>();

  /** The language of elements that belong to no language, such as database objects. */
  public static final Language ANY = new Language("") {};

  protected Language(String id) {
    this.id = id;
    registered.putIfAbsent(id, this);
  }

  /** The language of that id, once its class has been created. */
  public static Language findLanguageByID(String id) {
    return id == null ? null : registered.get(id);
  }

  private Language baseLanguage;

  /** A dialect of a base language. */
  protected Language(Language baseLanguage, String id) {
    this(id);
    this.baseLanguage = baseLanguage;
  }

  public Language getBaseLanguage() {
    return baseLanguage;
  }

  /** Whether this is that language, a dialect of it, or of a subclass of its class. */
  public boolean isKindOf(Language another) {
    if (another == null) return false;
    if (this == another || (another != ANY && another.getClass() != Language.class && another.getClass().isInstance(this) && another.getClass() != getClass())) return true;
    return baseLanguage != null && baseLanguage.isKindOf(another);
  }

  /** The languages made so far. */
  public static java.util.Collection<Language> getRegisteredLanguages() {
    return java.util.List.copyOf(registered.values());
  }

  public static <T extends Language> T findInstance(Class<T> klass) {
    for (Language l : registered.values()) if (klass.isInstance(l)) return klass.cast(l);
    return null;
  }

  /** The dialects of this language made so far. */
  public java.util.List<Language> getDialects() {
    java.util.List<Language> result = new java.util.ArrayList<>();
    for (Language l : registered.values()) if (l != this && l.isKindOf(this)) result.add(l);
    return result;
  }

  public String getID() {
    return id;
  }

  /** The file type of this language's files, or null when none is registered. */
  public com.intellij.openapi.fileTypes.LanguageFileType getAssociatedFileType() {
    return null;
  }

  public String getDisplayName() {
    return id;
  }

  @Override
  public String toString() {
    return "Language: " + id;
  }
}
