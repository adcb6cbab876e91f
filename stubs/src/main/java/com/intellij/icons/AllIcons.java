// Stand-in for the host platform: the host's icons, as blank placeholders.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
  private AllIcons() {}

  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final class Ide {
    public static final Icon Feedback = blank();
    public static final Icon Link = blank();
    public static final Icon Pipette = blank();
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowDebugger = blank();
    public static final Icon ToolWindowProject = blank();
    public static final Icon ToolWindowServices = blank();
  }

  public static final class Process {
    public static final Icon Step_1 = blank();
    public static final Icon Step_2 = blank();
    public static final Icon Step_3 = blank();
    public static final Icon Step_4 = blank();
    public static final Icon Step_5 = blank();
    public static final Icon Step_6 = blank();
    public static final Icon Step_7 = blank();
    public static final Icon Step_8 = blank();
    public static final Icon Step_passive = blank();
    public static final Icon Big = blank();
  }

  public static final class General {
    public static final Icon History = blank();
    public static final Icon Warning = blank();
    public static final Icon Information = blank();
    public static final Icon Add = blank();
    public static final Icon ArrowDown = blank();
    public static final Icon ArrowUp = blank();
    public static final Icon AutoscrollToSource = blank();
    public static final Icon BalloonError = blank();
    public static final Icon BalloonWarning = blank();
    public static final Icon Beta = blank();
    public static final Icon ChevronDown = blank();
    public static final Icon ChevronRight = blank();
    public static final Icon ContextHelp = blank();
    public static final Icon Ellipsis = blank();
    public static final Icon Error = blank();
    public static final Icon Filter = blank();
    public static final Icon GearPlain = blank();
    public static final Icon Gear = blank();
    public static final Icon GearHover = blank();
    public static final Icon ExternalTools = blank();
    public static final Icon GreenCheckmark = blank();
    public static final Icon InspectionsOK = blank();
    public static final Icon InlineVariables = blank();
    public static final Icon InlineAdd = blank();
    public static final Icon InlineAddHover = blank();
    public static final Icon InlineVariablesHover = blank();
    public static final Icon Inline_edit = blank();
    public static final Icon OpenDisk = blank();
    public static final Icon Refresh = blank();
    public static final Icon Remove = blank();
    public static final Icon Settings = blank();
    public static final Icon WarningDialog = blank();
  }

  public static final class Actions {
    public static final Icon Annotate = blank();
    public static final Icon Show = blank();
    public static final Icon Pause = blank();
    public static final Icon ClearCash = blank();
    public static final Icon PopFrame = blank();
    public static final Icon Checked = blank();
    public static final Icon Undo = blank();
    public static final Icon Lightning = blank();
    public static final Icon InlayGlobe = blank();
    public static final Icon InlayDropTriangle = blank();
    public static final Icon AddFile = blank();
    public static final Icon AddMulticaret = blank();
    public static final Icon Back = blank();
    public static final Icon Cancel = blank();
    public static final Icon Checked_selected = blank();
    public static final Icon Close = blank();
    public static final Icon Collapseall = blank();
    public static final Icon Compile = blank();
    public static final Icon Copy = blank();
    public static final Icon Download = blank();
    public static final Icon Edit = blank();
    public static final Icon EditSource = blank();
    public static final Icon Execute = blank();
    public static final Icon Expandall = blank();
    public static final Icon Find = blank();
    public static final Icon GC = blank();
    public static final Icon MenuCut = blank();
    public static final Icon MenuOpen = blank();
    public static final Icon MenuPaste = blank();
    public static final Icon MenuSaveall = blank();
    public static final Icon More = blank();
    public static final Icon MoveDown = blank();
    public static final Icon MoveTo2 = blank();
    public static final Icon MoveUp = blank();
    public static final Icon New = blank();
    public static final Icon PinTab = blank();
    public static final Icon Refresh = blank();
    public static final Icon Rerun = blank();
    public static final Icon Rollback = blank();
    public static final Icon Scratch = blank();
    public static final Icon Selectall = blank();
    public static final Icon Suspend = blank();
    public static final Icon SwapPanels = blank();
  }

  public static final class CodeWithMe {
    public static final Icon CwmScreenOn = blank();
  }

  public static final class Debugger {
    public static final Icon AddToWatch = blank();
    public static final Icon Console = blank();
    public static final Icon Db_exception_breakpoint = blank();
    public static final Icon Frame = blank();
    public static final Icon Value = blank();
    public static final Icon Watch = blank();
  }

  public static final class Diff {
    public static final Icon GutterCheckBox = blank();
    public static final Icon GutterCheckBoxIndeterminate = blank();
    public static final Icon GutterCheckBoxSelected = blank();
    public static final Icon Revert = blank();
  }

  public static final class FileTypes {
    public static final Icon Any_type = blank();
    public static final Icon BinaryData = blank();
    public static final Icon Xml = blank();
  }

  public static final class Modules {
    public static final Icon SourceRootFileLayer = blank();
  }

  public static final class Gutter {
    public static final Icon RecursiveMethod = blank();
  }

  public static final class Nodes {
    public static final Icon EmptyNode = blank();
    public static final Icon DataSchema = blank();
    public static final Icon DataTables = blank();
    public static final Icon Field = blank();
    public static final Icon Folder = blank();
    public static final Icon Gvariable = blank();
    public static final Icon NativeLibrariesFolder = blank();
    public static final Icon Parameter = blank();
    public static final Icon PluginRestart = blank();
    public static final Icon PpJar = blank();
    public static final Icon PpLib = blank();
    public static final Icon Template = blank();
    public static final Icon Variable = blank();
  }

  public static final class RunConfigurations {
    public static final Icon Application = blank();
    public static final Icon InvalidConfigurationLayer = blank();
    public static final Icon Remote = blank();
    public static final Icon RemoteDebug = blank();
    public static final Icon TestError = blank();
    public static final Icon TestPassed = blank();
    public static final class TestState {
      public static final Icon Run = blank();
    }
  }

  public static final class Toolbar {
    public static final Icon Filterdups = blank();
    public static final Icon RemoveSlot = blank();
  }

  public static final class ToolbarDecorator {
    public static final Icon Export = blank();
    public static final Icon Import = blank();
  }

  public static final class Vcs {
    public static final Icon Remove = blank();
  }
}
