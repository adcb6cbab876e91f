/*
 * Command-line entry that prints a version string and then reports evaluation status. The status
 * comes from the expiry and time limit that Config supplies, each compared against the current
 * time in seconds.
 */
package app.config;

public final class EvaluationCheck
{
  public static final byte CODE_ZERO = 0;
  public static final byte CODE_ONE = 1;
  public static final byte CODE_TWO = 2;
  public static final byte CODE_THREE = 3;
  public static final byte CODE_FOUR = 4;
  public static final byte CODE_FIVE = 5;
  public static final byte CODE_SIX = 6;
  public static final byte CODE_SEVEN = 7;
  public static final byte CODE_EIGHT = 8;
  public static final byte CODE_NINE = 9;
  public static final byte CODE_TEN = 10;
  public static final byte CODE_ELEVEN = 11;
  public static final byte CODE_MAX = 127;

  public static String getVersion()
  {
    return "2.18";
  }

  public static void main(String[] args)
  {
    System.out.println(getVersion());
    try {
      if (Config.getExpiry() > 0L) {
        // Seconds since the epoch, the same unit in which the expiry is compared.
        long now = System.currentTimeMillis() / 1000L;
        if (Config.getExpiry() - now < 0L) {
          System.out.println("Evaluation time expired\n");
          return;
        }
        else if (Config.getTimeLimit() - now > 0L) {
          System.out.println("Evaluation time expired\n");
          return;
        }
        else {
          // Remaining seconds are divided by 86400, the number of seconds in a day, using integer
          // division; e.g. 172800 seconds left prints 2 days.
          System.out.println("yFiles: Remaining Evaluation Period: " + 
                             (Config.getExpiry() - now) / 86400L + " days");
          return;
        }
      }
      else if (Config.getExpiry() < 0l) {
        System.out.println("yFiles Evaluation Version");
      }
    }
    catch (RuntimeException e) {}
  }
}
