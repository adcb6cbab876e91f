package app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses command line arguments.
 */
public class ArgumentParser {

  private static final Object LOCK = new Object();

  private Map options = new HashMap();

  private String operand;

  /**
   * Parses the command line arguments.
   * 
   * All arguments starting with the dash (<b>-</b>) sign are stored in a name-value map. If the option
   * already holds a string value, the following argument is used as its new value, or the empty string
   * if the following argument is an option itself. Otherwise the option value will be <i>true</i>.
   * All other arguments are treated as the operand. Only the last operand is stored.
   */
  public void parseArgs( final String[] args ) {
    operand = "";
    for ( int i = 0; i < args.length; i++ ) {
      final String s = args[i];
      // An empty argument throws here, since charAt(0) needs at least one character.
      if ( s.charAt( 0 ) == '-' ) {
        final String opt = s.substring( 1 );
        // Only options already holding a String take a value; unknown or Boolean options become
        // flags, so a value must be declared with setOption first.
        if ( !( options.get( opt ) instanceof String ) ) {
          options.put( opt, Boolean.TRUE );
        } else {
          // Consumes the next argument as the value; if none is left, the option keeps its
          // previous string.
          i++;
          if ( i < args.length ) {
            final String s2 = args[i];
            if ( s2.charAt( 0 ) == '-' ) {
              // Steps back so the following option is parsed itself in the next pass, and this
              // option's value is cleared to "".
              i--;
              options.put( opt, "" );
            } else {
              options.put( opt, s2 );
            }
          }
        }
      } else {
        // A later operand replaces an earlier one, e.g. "a -x b" leaves "b".
        operand = s;
      }
    }
  }

  public Map getOptions() {
    return options;
  }

  /**
   * Disables the option.
   * 
   * The option value is set to <i>false</i>.
   */
  public void disableOption( final String option ) {
    options.put( option, Boolean.FALSE );
  }

  public String getOperand() {
    return operand;
  }

  public void setOperand( final String operand ) {
    this.operand = operand;
  }

  public boolean hasOperand() {
    return ( operand != null && operand.length() > 0 );
  }

  public void setOption( final String option, final String value ) {
    options.put( option, value );
  }

  /**
   * Returns if the given argument is set.
   */
  public boolean getFlag( final String option ) {
    Object o = options.get( option );
    // Missing or string-valued options read as false.
    return o instanceof Boolean ? ( ( Boolean ) o ).booleanValue() : false;
  }

  /**
   * Returns the argument for the given option.
   */
  public String getOption( final String option ) {
    Object o = options.get( option );
    // Missing or flag options read as "", so callers cannot tell unset from empty.
    return o instanceof String ? ( String ) o : "";
  }

  /**
   * Returns if the option has a non-empty argument.
   */
  public boolean hasOption( final String option ) {
    return !"".equals( getOption( option ) );
  }
}
