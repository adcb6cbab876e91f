/*
 * Describes one validation problem for a data source: an owner, an optional id, a severity level,
 * hyperlinked text and an optional fix. HyperText holds a title, short and long descriptions with
 * $ACTIONn placeholders, and an array of link actions. formatText rewrites each resolvable
 * placeholder to an "actionK" token and collects the action into a shared list. extractAction
 * turns such a token back into that action. The nested value classes compare by content, so
 * Arrays.equals over link actions treats equal instances as equal. Problems compare by owner, id
 * and text only.
 */
package com.intellij.database.dataSource.validation;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.openapi.util.NlsContexts;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceProblem {
  private static final String ACTION_PREFIX = "action";
  /**
   * Matches the tokens that formatText emits, such as "action3"; extractAction requires the whole
   * string to match, not just a part of it.
   */
  public static final Pattern ACTION_PATTERN
    = Pattern.compile(ACTION_PREFIX + "(\\d+)");
  /**
   * Matches placeholders in format strings, such as "$ACTION0"; group 1 holds the index into the
   * link actions.
   */
  public static final Pattern ACTION_PLACEHOLDER
    = Pattern.compile("\\$ACTION(\\d+)");

  public enum Level {
    ERROR, WARNING, HINT, SILENT
  }

  /** In description/actions $ACTION0, $ACTION1, ... placeholders can be inserted. */
  public static class HyperText {
    private final @NlsContexts.NotificationContent String myDescription;
    private final @NlsContexts.NotificationContent String myShortDescription;
    private final @NlsContexts.NotificationTitle String myTitle;
    /**
     * Stored as passed, without a copy, and returned by getLinkActions; placeholder $ACTIONn
     * refers to element n.
     */
    private final Object[] myLinkActions;

    public HyperText(@NlsContexts.NotificationTitle @NotNull String title,
                     @NlsContexts.NotificationContent @NotNull String shortDescription,
                     @NlsContexts.NotificationContent @NotNull String description,
                     Object @NotNull ... actions) {
      myDescription = description;
      myShortDescription = shortDescription;
      myTitle = title;
      myLinkActions = actions;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      HyperText text = (HyperText)o;

      if (!myDescription.equals(text.myDescription)) return false;
      if (!myShortDescription.equals(text.myShortDescription)) return false;
      if (!myTitle.equals(text.myTitle)) return false;
      // Arrays.equals compares the elements pairwise with equals, so equal action objects in the
      // same order count as equal.
      if (!Arrays.equals(myLinkActions, text.myLinkActions)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myDescription.hashCode();
      result = 31 * result + myShortDescription.hashCode();
      result = 31 * result + myTitle.hashCode();
      result = 31 * result + Arrays.hashCode(myLinkActions);
      return result;
    }

    public @NotNull @NlsContexts.NotificationContent String getDescription() {
      return myDescription;
    }

    public @NotNull @NlsContexts.NotificationContent String getShortDescription() {
      return myShortDescription;
    }

    public @NotNull @NlsContexts.NotificationTitle String getTitle() {
      return myTitle;
    }

    public Object @NotNull [] getLinkActions() {
      return myLinkActions;
    }
  }

  public static class Navigate {
    public final Object target;

    public Navigate(@NotNull Object target) {
      this.target = target;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      // Equality depends only on the target, so the target's own equals decides it.
      return target.equals(((Navigate)o).target);
    }

    @Override
    public int hashCode() {
      return target.hashCode();
    }
  }

  public static class NewUrlTemplate {
    public final DatabaseDriver driver;
    public final String template;

    public NewUrlTemplate(@NotNull DatabaseDriver driver, @NotNull String template) {
      this.driver = driver;
      this.template = template;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      NewUrlTemplate that = (NewUrlTemplate)o;

      if (!driver.equals(that.driver)) return false;
      if (!template.equals(that.template)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = driver.hashCode();
      result = 31 * result + template.hashCode();
      return result;
    }
  }

  public static class FocusDriverClass {
    public final DatabaseDriver driver;

    public FocusDriverClass(@NotNull DatabaseDriver driver) {
      this.driver = driver;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      FocusDriverClass that = (FocusDriverClass)o;

      if (!driver.equals(that.driver)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return driver.hashCode();
    }
  }

  /**
   * Example: with fmt "See $ACTION1 or $ACTION5", linkActions [a, b] and outActions already
   * holding 2 items, the builder gets "See action2 or $ACTION5" and b is appended as item 2.
   */
  @SafeVarargs
  public static <T> void formatText(@NotNull StringBuilder builder, @NotNull List<T> outActions, @NotNull String fmt, T @NotNull ... linkActions) {
    Matcher matcher = ACTION_PLACEHOLDER.matcher(fmt);
    int start = 0;
    // Each pass copies text up to and including one placeholder, or the whole remainder, so start
    // only moves forward and the loop ends.
    while (start < fmt.length()) {
      if (matcher.find(start)) {
        // A digit run too large for an int makes parseInt throw NumberFormatException.
        int acIdx = Integer.parseInt(matcher.group(1));
        if (acIdx < linkActions.length && linkActions[acIdx] != null) {
          builder.append(fmt, start, matcher.start());
          // The token number is the action's position in outActions, so numbering keeps going
          // across calls that share the list and matches what extractAction looks up.
          builder.append(ACTION_PREFIX).append(outActions.size());
          outActions.add(linkActions[acIdx]);
        }
        else {
          // An index out of range, or one whose action is null, leaves the placeholder text as it
          // was, and nothing is added.
          builder.append(fmt, start, matcher.end());
        }
        start = matcher.end();
      }
      else {
        builder.append(fmt, start, fmt.length());
        start = fmt.length();
      }
    }
  }

  /**
   * Reverses formatText: "action2" gives actions.get(2). A null host, a string that is not exactly
   * "action" plus digits, or an index past the end all give null.
   */
  public static <T> T extractAction(@Nullable String host, @NotNull List<T> actions) {
    if (host == null) {
      return null;
    }
    Matcher matcher = ACTION_PATTERN.matcher(host);
    if (!matcher.matches()) return null;

    int acIdx = Integer.parseInt(matcher.group(1));
    return acIdx < actions.size() ? actions.get(acIdx) : null;
  }

  private final Object myOwner;
  private final @Nullable Object myId;
  private final HyperText myText;
  /**
   * May be null when the problem offers no quick fix.
   */
  private final FixWithProgress myFix;
  private final Level myLevel;

  public DataSourceProblem(@Nullable Object owner, @Nullable Object id, @NotNull Level level, @NotNull HyperText text, @Nullable FixWithProgress quickFix) {
    myOwner = owner;
    myId = id;
    myLevel = level;
    myText = text;
    myFix = quickFix;
  }

  public @Nullable Object getId() {
    return myId;
  }

  public @Nullable Object getOwner() {
    return myOwner;
  }

  public @NotNull HyperText getText() {
    return myText;
  }

  public @Nullable FixWithProgress getFix() {
    return myFix;
  }

  public @NotNull Level getLevel() {
    return myLevel;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DataSourceProblem problem = (DataSourceProblem)o;

    // Owner and id are compared null-safely, so two null owners are equal; level and fix are left
    // out of equality.
    if (myOwner != null ? !myOwner.equals(problem.myOwner) : problem.myOwner != null) return false;
    if (myId != null ? !myId.equals(problem.myId) : problem.myId != null) return false;
    if (!myText.equals(problem.myText)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, with 0 for a null owner or id, which keeps equal
    // problems' hash codes equal.
    int result = myOwner != null ? myOwner.hashCode() : 0;
    result = 31 * result + (myId != null ? myId.hashCode() : 0);
    result = 31 * result + myText.hashCode();
    return result;
  }
}
