// Stand-in: the database tools' icons, as blank placeholders.
package icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class DatabaseIcons {
  private DatabaseIcons() {}

  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final Icon AudioToAudioBlue = blank();
  public static final Icon CloudService = blank();
  public static final Icon Col = blank();
  public static final Icon Connector = blank();
  public static final Icon Console = blank();
  public static final Icon ConsoleRun = blank();
  public static final Icon ConsoleShowPlan = blank();
  public static final Icon Dbms = blank();
  public static final Icon DbmsBlue = blank();
  public static final Icon DdlDbms = blank();
  public static final Icon External_link_arrow = blank();
  public static final Icon FX = blank();
  public static final Icon FileFormat = blank();
  public static final Icon Folder = blank();
  public static final Icon FunctionRun = blank();
  public static final Icon FunnelGray = blank();
  public static final Icon FunnelHover = blank();
  public static final Icon FunnelSelected = blank();
  public static final Icon GoldKey = blank();
  public static final Icon Level1 = blank();
  public static final Icon Level2 = blank();
  public static final Icon Level3 = blank();
  public static final Icon LockUltimate = blank();
  public static final Icon Locked = blank();
  public static final Icon LogOverlap = blank();
  public static final Icon ObjectGroup = blank();
  public static final Icon ProcedureRun = blank();
  public static final Icon RefreshMaterializedView = blank();
  public static final Icon RunDatabaseScript = blank();
  public static final Icon RunHistoryBlue = blank();
  public static final Icon ShieldBlue = blank();
  public static final Icon Sql = blank();
  public static final Icon SqlDmlStatement = blank();
  public static final Icon SqlGroupByType = blank();
  public static final Icon SqlSelectStatement = blank();
  public static final Icon Synonym = blank();
  public static final Icon Table = blank();
  public static final Icon TableMapping = blank();
  public static final Icon TextAutoGenerate = blank();
  public static final Icon ToolWindowConsole = blank();
  public static final Icon ToolWindowDatabase = blank();
  public static final Icon ToolWindowSQLGenerator = blank();
  public static final Icon Udf_script = blank();
  public static final Icon UserDriver = blank();
  public static final Icon VirtualFolder = blank();
}
