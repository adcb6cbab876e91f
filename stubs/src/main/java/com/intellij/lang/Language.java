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
