/*
 * Manages the on-disk and CORBA-side setup of named server contexts. The constructor reads
 * directories and flags from the ArgumentManager. parseEnvFile loads one context's environment
 * script into instance fields, and createContextFile writes such a script from an ini template.
 * Other methods keep the database config file (ptserver.cfg by default) and the per-context data
 * folders in step, launch the prepare/start scripts, and remove contexts from the naming, scope
 * and process services. A static cache maps context names to their environment scripts and holds
 * each file's parsed content. getInstalledContexts builds that cache lazily, and a daemon watcher
 * thread keeps it current; both work under one shared lock.
 */
package de.cynotia.util;

import com.iona.corba.IT_ConfigPDK.ConfigContext;
import com.iona.corba.IT_IMRAdmin.ProcessEntry;

import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.ICorbaProcessManager;
import de.cynotia.orbconnection.IORHelper;
import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.NSWrapper;
import de.cynotia.orbconnection.ScopeManager;
import de.cynotia.orbconnection.ServerManager;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Instances carry per-connection paths and the settings of one environment file; static members
 * hold the cross-instance context cache, the watcher thread and the debug switches.
 */
public class ContextHelper
{
  /**
   * Static although set in the constructor, so the value read by the most recently constructed
   * instance also drives the static copyDirectory tracing.
   */
  private static boolean mDebug = false;
  /**
   * When non-empty it is appended as " -<value>" to every prepare/start script command line.
   */
  private static String mDebugString = "";

  private static final String RELEASE_VERSION = "11.0.702";

  /**
   * Environment scripts are named <ENV><context><POST_SH_LOCAL>, for example "Env.Prod.sh"; the
   * context key is later taken as the text between the first and last dot.
   */
  private static final String ENV = "Env.";
  private static final String INI_PREFIX = "Client.";
  private static final String INI_POSTFIX = ".ini";
  /**
   * Template looked up by GetPropertyTemplate in the "Env" subfolder of the template directory.
   */
  private static final String INI_TEMPLATE = INI_PREFIX + "Local" + INI_POSTFIX;

  public static final String FILE_SEP_UX = "/";
  public static final String FILE_SEP_WIN = "\\";
  /**
   * Every *_LOCAL choice below compares this separator with a backslash to pick the Windows or the
   * non-Windows variant.
   */
  public static final String FILE_SEP_LOCAL = System.getProperty("file.separator");

  public static final String PATH_SEP_UX = ":";
  public static final String PATH_SEP_WIN = ";";
  public static final String PATH_SEP_LOCAL = System.getProperty("path.separator");

  public static final String NEW_LINE_UX = "\r\n";
  public static final String NEW_LINE_WIN = "\n";
  public static final String NEW_LINE_LOCAL = System.getProperty("line.separator");

  /**
   * Public and mutable; the *_LOCAL constants below are computed from the separator directly and
   * do not read this flag.
   */
  public static boolean isWindows = System.getProperty("file.separator").equals(FILE_SEP_WIN);

  public static final String POST_SH_UX = ".sh";
  public static final String POST_SH_WIN = ".bat";
  public static final String POST_SH_LOCAL = ContextHelper.FILE_SEP_LOCAL.equals(
      ContextHelper.FILE_SEP_WIN) ? ContextHelper.POST_SH_WIN : ContextHelper.POST_SH_UX;

  public static final String POST_EXE_UX = "";
  public static final String POST_EXE_WIN = ".exe";
  public static final String POST_EXE_LOCAL = ContextHelper.FILE_SEP_LOCAL.equals(
      ContextHelper.FILE_SEP_WIN) ? ContextHelper.POST_EXE_WIN
                                  : ContextHelper.POST_EXE_UX;

  /**
   * Together with ASSIGN_LOCAL this forms lines such as set "KEY=value" on Windows and setenv "KEY
   * value" elsewhere, the shape WriteSetLine writes and SplitLine parses.
   */
  public static final String SET_UX = "setenv ";
  public static final String SET_WIN = "set ";
  public static final String SET_LOCAL = ContextHelper.FILE_SEP_LOCAL.equals(
      ContextHelper.FILE_SEP_WIN) ? ContextHelper.SET_WIN
                                  : ContextHelper.SET_UX;

  /**
   * Parsers split at the first occurrence of this string, so on non-Windows the first space after
   * the key separates key from value and values may contain further spaces.
   */
  public static final String ASSIGN_UX = " ";
  public static final String ASSIGN_WIN = "=";
  public static final String ASSIGN_LOCAL = ContextHelper.FILE_SEP_LOCAL.equals(
      ContextHelper.FILE_SEP_WIN) ? ContextHelper.ASSIGN_WIN
                                  : ContextHelper.ASSIGN_UX;

  /**
   * Prefix for generated comment lines; IsComment accepts "#", "rem ", "::" and ": " regardless of
   * platform.
   */
  public static final String COMMENT_UX = "# ";
  public static final String COMMENT_WIN = ": ";
  public static final String COMMENT_LOCAL = ContextHelper.FILE_SEP_LOCAL.equals(
      ContextHelper.FILE_SEP_WIN) ? ContextHelper.COMMENT_WIN
                                  : ContextHelper.COMMENT_UX;

  public static final String ValidContextName = "[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\\-_]+$";
  public static final String ValidDomainName = "[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\\-_]+$";

  /**
   * The key text differs per platform; parseEnvFile and createContextFile both use this constant,
   * so files written on one platform are read back with the same key only on that platform.
   */
  private final static String SQS_TAKE_EXISTING_IT =
      ContextHelper.FILE_SEP_LOCAL.equals(ContextHelper.FILE_SEP_WIN) ? "_SQS_TAKE_EXISTING_IT" : "_SQS_TAKEEXISTING_IT";
  private final static String IT_CONFIG_DOMAINS_DIR =
      ContextHelper.FILE_SEP_LOCAL.equals(ContextHelper.FILE_SEP_WIN) ? "_IT_CONFIG_DOMAINS_DIR" : "_IT_CONFIG_DOMAINS_D";
  private final static String SQS_DOMAIN_NAME = "_SQS_DOMAIN_NAME";

  private final static String _SQS_DOMAIN_NAME = "_SQS_DOMAIN_NAME";
  private final static String SQS_CORBA_CFR_PORT = "_SQS_CORBA_CFR_PORT";
  private final static String SQS_CORBA_HOST = "_SQS_CORBA_HOST";
  private final static String CORBA_INSTALLED = "CORBA_INSTALLED";
  private final static String SQS_DATA_DIR = "SQS_DATA_DIR";
  private final static String SQS_NL_CONFIG_PATH = "SQS_NL_CONFIG_PATH";
  private final static String SQS_LICENSE_FILE = "SQS_LICENSE_FILE";
  private final static String _SQS_LICENSE_FILE = "_SQS_LICENSE_FILE";

  /**
   * Matches file names case-insensitively that start with "Env." and end with ".bat" or ".sh", for
   * example "ENV.Prod.Sh"; both endings are accepted on every platform.
   */
  private static final String sEnvRegEx =
          "^(E|e)(N|n)(V|v)\\..*\\.((B|b)(A|a)(T|t)|(S|s)(H|h))$";
  /**
   * Matches "Client.<anything>.ini" case-insensitively, for example "client.Prod.INI".
   */
  private static final String sIniRegEx =
          "^(C|c)(L|l)(I|i)(E|e)(N|n)(T|t)\\..*\\.((I|i)(N|n)(I|i))$";

  // Global IT_... variables
  private static final String GlobalDomainName = System.getenv("IT_DOMAIN_NAME");
  /**
   * Read once at class load from the process environment and may be null; parseEnvFile copies both
   * values in when the take-existing flag is "1".
   */
  private static final String GlobalDomainsDir = System.getenv("IT_CONFIG_DOMAINS_DIR");

  /**
   * Banner lines for generated files, prefixed with the platform comment marker so the scripts
   * treat them as comments.
   */
  private static final String comment1 = COMMENT_LOCAL + //$NON-NLS-1$
  "============================================================"; //$NON-NLS-1$
  private static final String comment2 = COMMENT_LOCAL + //$NON-NLS-1$
  "------------------------------------------------------------"; //$NON-NLS-1$

  private static final String matchString = ".*=\\\".+"; //$NON-NLS-1$

  /**
   * Never null after construction; supplies the server context, naming wrapper, process manager
   * and the connection passed to ServerManager and ScopeManager.
   */
  private IOrbConnection mLinkedContext;

  private ArgumentManager mArgumentManager = null;
  /**
   * Context name to environment script; built by getInstalledContexts and updated by the
   * FileWatcher and DeleteContextContent, all under sContextMapLock.
   */
  private static Map<String, File> slocalContextMap = null;
  /**
   * Absolute file path to ordered content from ReadContextContent; assignments keyed by variable
   * name, other lines kept under "LineNNNN" keys so write-back preserves the original order.
   */
  private static Map<String, LinkedHashMap<String, String>> localContextContentMap = null;
  /**
   * Started at most once; while it is null, getInstalledContexts rebuilds both maps on each call.
   */
  private static Thread sFileWatcherThread = null;

  // Guards the internal context maps against concurrent updates
  private static final Object sContextMapLock = new Object();

  /**
   * Always ends with the platform separator after construction.
   */
  private String mProgramRoot;
  /**
   * Canonical path plus separator, or empty when canonicalization failed.
   */
  private String mTemplateDir;
  private String mVarDir;
  /**
   * Reassigned from mDBConfigFile by each method that reads or rewrites the database config file.
   */
  private File mPTServer;
  /**
   * Set only by checkNeededFiles; GetPropertyTemplate dereferences it, so checkNeededFiles must
   * run before createContextFile.
   */
  private File mTemplate;

  /**
   * These settings are filled by parseEnvFile or the setters and written out again by
   * createContextFile.
   */
  private String mLicenseFile = "";
  private String mDomainName = "";
  private String mDomainDir = "";
  private String mDBConfigFile = "";
  private String mNLConfigPath = "";
  private String mCorba_host = "";
  private String mCorba_cfr_port = "";
  private String mCorba_installed = "";
  private boolean mTakeExistingIT = false;
  private String mConfigDir;
  private File mConfig;
  /**
   * Taken from the connection and replaceable by setContextName; drives the default DB config
   * path, the env file used as base in createContextFile, full process names and the recent-log
   * lookup.
   */
  private String mServerContext;

  /**
   * Uses the JVM working directory as program directory.
   */
  public ContextHelper(IOrbConnection connection)
    {
      this(connection, System.getProperty("user.dir"));
    }

  public ContextHelper(
      final IOrbConnection connection,
      final String programDir)
  {
    super();
    // Both arguments are checked before any field is set, so a failed construction leaves no
    // partial instance.
    if (connection == null)
      throw new IllegalArgumentException(
          "ContextHelper: Need a valid CORBA connection at this point! ORB connection points to null here!"); //$NON-NLS-1$
    if ((programDir == null) || (programDir.trim().equals("")))
      throw new IllegalArgumentException(
          "ContextHelper: Need to know the program directory. No empty parameter allowed!"); //$NON-NLS-1$
    mLinkedContext = connection;
    mServerContext = mLinkedContext.getServerContext();

    // The field initializer leaves this null, so each instance fetches the shared ArgumentManager
    // here.
    if (mArgumentManager == null)
    {
      mArgumentManager = ArgumentManager.get();
    }

    // Static assignment: every construction overwrites the debug settings seen by all instances.
    mDebug = mArgumentManager.GetArgumentAsFlag("Debug");
    mDebugString = mArgumentManager.GetArgument("DebugString", "");

    // For example "/opt/x/bin" becomes "/opt/x/bin/", while "/opt/x/bin/" stays unchanged.
    mProgramRoot = programDir.endsWith(FILE_SEP_LOCAL) ? programDir : programDir + FILE_SEP_LOCAL;

    mTemplateDir = mArgumentManager.GetArgument("TemplateDir"); //$NON-NLS-1$
    if ((mTemplateDir == null) || (mTemplateDir.trim().length() == 0))
    {
      // Default is the sibling "templates" folder; for program root "/opt/x/bin/" the canonical
      // form below turns "/opt/x/bin/../templates" into "/opt/x/templates/".
      mTemplateDir = mProgramRoot + ".." + FILE_SEP_LOCAL + "templates"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    try
    {
      mTemplateDir = (new File(mTemplateDir)).getCanonicalPath();
      mTemplateDir += FILE_SEP_LOCAL;
    }
    catch (final IOException e)
    {
      // With an empty template directory later template paths resolve against the working
      // directory, and removeDBFolder treats every path as protected.
      mTemplateDir = "";
    }

    // Unlike the program root, the separator is appended without checking whether the argument
    // already ends with one.
    mVarDir = mArgumentManager.GetArgument("DataDir") + FILE_SEP_LOCAL; //$NON-NLS-1$
    mNLConfigPath = mArgumentManager.GetArgument("NLConfigPath") + FILE_SEP_LOCAL; //$NON-NLS-1$

    mConfigDir = mArgumentManager.GetArgument("ConfigDir") + FILE_SEP_LOCAL; //$NON-NLS-1$
    mDomainDir = mArgumentManager.GetArgument("ORBconfig_domains_dir") + FILE_SEP_LOCAL; //$NON-NLS-1$

    mDBConfigFile = mArgumentManager.GetArgument("DBConfigFile");
    // Default path is <ConfigDir>/<serverContext>/ptserver.cfg, e.g. ConfigDir "/cfg" and context
    // "Prod" give "/cfg/Prod/ptserver.cfg", matching getDefaultDBConfigFile.
    if ((mDBConfigFile == null) || (mDBConfigFile.length() == 0))
      mDBConfigFile = mConfigDir + mServerContext + FILE_SEP_LOCAL + "ptserver.cfg";

    mCorba_host = mArgumentManager.GetArgument("CORBAHost");
    if (mCorba_host == null)
      mCorba_host = "";

    mCorba_cfr_port = mArgumentManager.GetArgument("CORBACFRPort");
    if (mCorba_cfr_port == null)
      mCorba_cfr_port = "";

    // Only the exact text "1" enables the flag; "true" or "yes" leave it off.
    String takeExisting = mArgumentManager.GetArgument("TakeExistingIT");
    if (takeExisting == null)
      mTakeExistingIT = false;
    else
      mTakeExistingIT = takeExisting.equals("1");
  }

  /**
   * Generates the environment script of a new context. The name's spaces become underscores, and
   * the template is expanded into Client.<ctx>.ini in the NL config path. That ini is copied as
   * Env.<ctx>.<sh|bat> next to the current server context's script, then set lines and that
   * script's cached TPA entries are appended, and the ini is deleted. getInstalledContexts must
   * already have built the cache, and checkNeededFiles must have set mTemplate. Returns true
   * unless an IOException escapes.
   */
  public boolean createContextFile(final String context, final Logger logger)
      throws IOException
  {
    // The watcher thread takes the same lock, so its reaction to the files written here runs only
    // after the whole sequence finishes.
    synchronized (sContextMapLock)
    {
      final boolean logging = (logger != null) ? true : false;
      // For example "My Ctx" becomes "My_Ctx"; file names and the @STPContext@ value use this
      // form.
      final String _context = context.replaceAll(" ", "_");
      final Path template = GetPropertyTemplate();
      final Path destination = Paths.get(mNLConfigPath + INI_PREFIX + _context + INI_POSTFIX);
      final SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
      final SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
      // Header block: a separator line, the context line, the generation timestamp line and
      // another separator line.
      String comment = comment1 + NEW_LINE_LOCAL;
      comment += COMMENT_LOCAL + "Workspace environment: '" + _context + "'" + NEW_LINE_LOCAL;
      comment += COMMENT_LOCAL + "generated: "
          + formatterDate.format(new Date()) + " at "
          + formatterTime.format(new Date()) + NEW_LINE_LOCAL;
      comment += comment1 + NEW_LINE_LOCAL;

      GeneratePropertyFile(template, destination, _context, comment);

      // This is the script of the current server context, not of the new one; its folder receives
      // the new script and its cached content supplies the TPA settings.
      final File envFile = getLocalEnvFile(mServerContext);
      // REPLACE_EXISTING makes re-creating a context overwrite its previous script.
      final Path path = Files.copy(destination, Paths.get(envFile.getParent() + File.separator + ENV + _context + POST_SH_LOCAL), StandardCopyOption.REPLACE_EXISTING);
      final File file = path.toFile();

      if (logging)
        logger.log(Level.INFO, file.getPath());
      // Append mode keeps the copied template content and adds the set lines after it.
      final BufferedWriter out = new BufferedWriter(new FileWriter(
          path.toString(), true));
      try
      {
        // Written even when the license value is empty, producing a set line with an empty value.
        WriteSetLine(SQS_LICENSE_FILE, mLicenseFile, out, logger);

        if (mCorba_installed.length() > 0)
          WriteSetLine(CORBA_INSTALLED, mCorba_installed, out, logger);

        // With take-existing enabled the file records the flag and the domain name; parseEnvFile
        // then replaces domain name and dir with the process environment values.
        if (mTakeExistingIT)
        {
          WriteEnvLine(comment1, out);
          WriteEnvLine(COMMENT_LOCAL + "If this variable is set, all domain settings in this file", out);
          WriteEnvLine(COMMENT_LOCAL + "are ignored, except this which start with 'IT_'", out);
          WriteEnvLine(comment2, out);
          WriteSetLine(SQS_TAKE_EXISTING_IT, "1", out, logger);
          WriteSetLine("IT_DOMAIN_NAME", mDomainName, out, logger);
        }

        if (mCorba_host.length() > 0)
          WriteSetLine(SQS_CORBA_HOST, mCorba_host, out, logger);

        if (mCorba_cfr_port.length() > 0)
          WriteSetLine(SQS_CORBA_CFR_PORT, mCorba_cfr_port, out, logger);
      }
      finally
      {
        if (out != null)
        {
          out.flush();
          out.close();
        }
      }

      // Reads the cache entry of the server context's script, so settings present only on disk and
      // not yet cached are not copied.
      AppendTPAParams(envFile, file);

      // The intermediate ini is no longer needed once copied; a failed delete is ignored.
      try
      {
        if (destination.toFile() != null)
          destination.toFile().delete();
      }
      catch (final Exception e)
      {
      }
    }
    return true;
  }

  /**
   * Returns null for an unknown context; the map must already exist, which getInstalledContexts
   * ensures.
   */
  public File getLocalEnvFile(final String context)
  {
    synchronized (sContextMapLock)
    {
      return slocalContextMap.get(context);
    }
  }

  /**
   * ENV minus its trailing dot gives the folder name, so the result is
   * <templateDir>/Env/Client.Local.ini.
   */
  private Path GetPropertyTemplate()
  {
    return Paths.get(mTemplate.getAbsolutePath(), ENV.substring(0, ENV.length() - 1), INI_TEMPLATE);
  }

  /**
   * Loads the whole file as UTF-8, replaces every match and writes it back. oldString is a regular
   * expression and newString a replacement pattern, so backslashes and "$" in newString are
   * interpreted; callers double backslashes first. Returns false after printing the message on any
   * IOException.
   */
  public static boolean ReplaceInSmallFile(final String fileName, final String oldString, final String newString)
  {
    final Path path = Paths.get(fileName);
    final Charset charset = StandardCharsets.UTF_8;
    try
    {
      final String content = new String(Files.readAllBytes(path), charset);
      // Every occurrence is replaced, so a placeholder used several times in the template is
      // filled everywhere.
      final String newContent = content.replaceAll(oldString, newString);
      Files.write(path, newContent.getBytes(charset));
      return true;
    }
    catch (final IOException e)
    {
      System.out.println("Replace in file '" + path.toString() + "' failed (" + e.getLocalizedMessage() + ")");
      return false;
    }
  }

  /**
   * Writes the comment block and the template into a fresh destination file, then fills the
   * placeholders with paths derived from the program root, the data directory and the release.
   * Errors are printed and swallowed, so createContextFile continues with whatever was written.
   */
  private void GeneratePropertyFile(final Path template, final Path destination, final String context, final String comment)
  {
    final Path env = destination;
    try
    {
      // Always create a new file
      Files.deleteIfExists(destination);
      // The file is then truncated again by the FileWriter below, so the result starts empty
      // either way.
      new File(destination.toString()).createNewFile();

      final BufferedWriter fos = new BufferedWriter(new FileWriter(destination.toString()));
      final BufferedReader fis = new BufferedReader(new FileReader(template.toString()));

      try
      {
        // The comment already ends with a line break and WriteEnvLine adds another, leaving a
        // blank line between banner and template.
        String line = comment;
        WriteEnvLine(line, fos);

        line = null;
        while ((line = fis.readLine()) != null)
        {
          WriteEnvLine(line, fos);
        }
      }
      finally
      {
        if (fos != null)
        {
          fos.flush();
          fos.close();
        }
        if (fis != null)
        {
          fis.close();
        }
      }

      // Get string replacement
      final String stpRoot = Paths.get(mProgramRoot).getParent().getParent().getParent().toString().replaceAll("\\\\+$", "");
      // stpRoot above is three levels up from the program root, e.g. "/opt/app/x/y/bin/" gives
      // "/opt/app"; the data root is the parent of the data directory, e.g. "/data/var/" gives
      // "/data". Trailing backslashes are stripped from both.
      final String stpDataRoot = Paths.get(mVarDir).getParent().toString().replaceAll("\\\\+$", "");
      // Search order: OpenJava/x64/1.8.0, OpenJava/1.8.0, jre/x64/1.8.0, jre/1.8.0 under the root;
      // if none exists the OpenJava/1.8.0 path is used without being checked.
      String stpJavaHome = stpRoot + FILE_SEP_LOCAL + "OpenJava" + FILE_SEP_LOCAL + "x64" + FILE_SEP_LOCAL + "1.8.0";
      if (new File(stpJavaHome).exists())
        System.out.println("Use local JRE installation JRE HOME: '" + stpJavaHome + "'.");
      else
      {
        stpJavaHome = stpRoot + FILE_SEP_LOCAL + "OpenJava" + FILE_SEP_LOCAL + "1.8.0";
        if (new File(stpJavaHome).exists())
          System.out.println("Use local JRE installation JRE HOME: '" + stpJavaHome + "'.");
        else
        {
          stpJavaHome = stpRoot + FILE_SEP_LOCAL + "jre" + FILE_SEP_LOCAL + "x64" + FILE_SEP_LOCAL + "1.8.0"; //$NON-NLS-1$
          if (new File(stpJavaHome).exists())
            System.out.println("Use local JRE installation JRE HOME: '" + stpJavaHome + "'.");
          else
          {
            stpJavaHome = stpRoot + FILE_SEP_LOCAL + "jre" + FILE_SEP_LOCAL + "1.8.0"; //$NON-NLS-1$
            if (new File(stpJavaHome).exists())
              System.out.println("Use local JRE installation JRE HOME: '" + stpJavaHome + "'.");
            else
            {
              stpJavaHome = stpRoot + FILE_SEP_LOCAL + "OpenJava" + FILE_SEP_LOCAL + "1.8.0";
              System.out.println("Local JRE installation not found, take JRE HOME '" + stpJavaHome + "'. Please ask your administrator");
            }
          }
        }
      }
      // Drops the last two characters, the same split releaseGreaterEqual uses.
      final String stpVersion = RELEASE_VERSION.substring(0, RELEASE_VERSION.length()-2);

      // Replace in file
      ReplaceInSmallFile(env.toString(), "@STPRoot@", stpRoot.replace("\\", "\\\\").replaceAll("\\\\+$", ""));
      // Backslashes are doubled because ReplaceInSmallFile uses them as a replacement pattern, so
      // "C:\app" is written out as "C:\app" again; trailing backslashes are then removed.
      ReplaceInSmallFile(env.toString(), "@STPDataRoot@", stpDataRoot.replace("\\", "\\\\").replaceAll("\\\\+$", ""));
      ReplaceInSmallFile(env.toString(), "@STPVersion@", stpVersion);
      ReplaceInSmallFile(env.toString(), "@STPJavaHome@", stpJavaHome.replace("\\", "\\\\").replaceAll("\\\\+$", ""));
      // Context and domain name go in without escaping, unlike the paths above.
      ReplaceInSmallFile(env.toString(), "@STPContext@", context);
      ReplaceInSmallFile(env.toString(), "@STPDomainName@", mDomainName);
    }
    catch (IOException | IllegalArgumentException e)
    {
      System.out.println("Exception during preparing template file '" + destination + "': " + e.getLocalizedMessage());
    }
  }

  /**
   * Non-empty lines are also logged at INFO; each line gets the platform line ending and is echoed
   * to standard output.
   */
  private static void WriteEnvLine(final String line, final BufferedWriter out, final Logger logger)
      throws IOException
  {
    if (logger != null && line != null && line.length() > 0)
      logger.log(Level.INFO, line);
    out.write(line + NEW_LINE_LOCAL);

    System.out.println("wrote: '" + line + "'");
  }

  private static void WriteEnvLine(final String line, final BufferedWriter out)
      throws IOException
  {
      WriteEnvLine(line, out, null);
  }

  /**
   * For key "A" and value "b" this writes set "A=b" on Windows and setenv "A b" elsewhere.
   */
  private static void WriteSetLine(final String key, final String value, final BufferedWriter out, final Logger logger)
      throws IOException
  {
    WriteEnvLine(SET_LOCAL + "\"" + key + ASSIGN_LOCAL + value + "\"", out, logger);
  }

  /**
   * Deletes Env.<ctx> and Client.<ctx>.ini from the NL config path. The result is true only when
   * the script existed and was deleted and the ini was absent or deleted too; a missing script
   * yields false even if the ini was removed.
   */
  public boolean removeContextFile(String context)
  {
    synchronized (sContextMapLock)
    {
      final File fileEnv = new File(mNLConfigPath + ENV + context + POST_SH_LOCAL);
      boolean ret = false;
      try
      {
        if (fileEnv.exists())
        {
          // Files are looked up in mNLConfigPath, while createContextFile places the script in the
          // folder of the server context's script.
          ret = fileEnv.delete();
        }
        final File fileClient = new File(mNLConfigPath + INI_PREFIX + context + INI_POSTFIX);
        if (fileClient.exists())
        {
          // Once ret is false, &= keeps it false.
          ret &= fileClient.delete();
        }
      }
      catch (final SecurityException e)
      {
      }
      return ret;
    }
  }

  /**
   * Recursively removes <dataDir><context>; failures are silent.
   */
  public void removeContextDir(String context)
  {
    deleteTree(new File(mVarDir + context));
  }

  /**
   * Rewrites the DB config file without the section "[databases\<ptConfigId><context><nnnn>]". The
   * header and the line after it are dropped, and the next line is kept only if it is not blank.
   * For "\n[databases\ApplicationDB_Prod0002]\nname=/x\n" followed by another section, the
   * following blank separator goes too. Returns whether the section was found; the file is
   * rewritten only then.
   */
  public boolean removeFromPtConfigFile(
      final String context,
      final Server server,
      final int processNumber) throws IOException
  {
    Scanner scanner = null;
    boolean found = false;
    final StringBuffer sb = new StringBuffer();
    mPTServer = new File(mDBConfigFile);
    final String pNumber = PNumberToString(processNumber);
    try
    {
      scanner = new Scanner(mPTServer);

      while (scanner.hasNextLine())
      {
        final String line = scanner.nextLine();
        // The closing bracket makes the prefix test exact, so "Prod" does not match the section of
        // "Prod2" or of process "0012".
        if (line.startsWith("[" + "databases\\" + server.getPtConfigId() + context + pNumber + "]"))
        {
          found = true;
          // Skips the "name=" line that addToServerFile writes after each header.
          scanner.nextLine();
          if (scanner.hasNextLine())
          {
            final String str = scanner.nextLine();
            if (str.replace(" ", "").length() > 0)
            {
              sb.append(str);
              sb.append(NEW_LINE_LOCAL);
            }
          }
        }
        else
        {
          sb.append(line);
          sb.append(NEW_LINE_LOCAL);
        }
      }
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }
    // Left untouched when no section matched.
    if (found)
      writeBufferToFile(mPTServer, sb);

    return found;
  }

  /**
   * Removes every database section of the context, for all servers and process numbers, dropping
   * each header and the two lines after it, then rewrites the file unconditionally.
   */
  public void removeFromServerFile(String context) throws IOException
  {
    Scanner scanner = null;
    final StringBuffer sb = new StringBuffer();
    mPTServer = new File(mDBConfigFile);
    try
    {
      scanner = new Scanner(mPTServer);
      // The context is inserted as regex text; because of the leading ".*", any header ending in
      // the context name plus digits matches, e.g. "[databases\ApplicationDB_Prod0002]" for
      // context "Prod".
      final String pattern = "\\[databases.*" + context + "([0-9])*\\]";

      while (scanner.hasNextLine())
      {
        final String line = scanner.nextLine();
        if (line.matches(pattern))
        {
          // Unlike removeFromPtConfigFile, the line after the "name=" line is dropped whether
          // blank or not.
          scanner.nextLine();
          if (scanner.hasNextLine())
          {
            scanner.nextLine();
          }
        }
        else
        {
          sb.append(line);
          sb.append(NEW_LINE_LOCAL);
        }
      }
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }
    writeBufferToFile(mPTServer, sb);
  }

  /**
   * Appends one database section for a server process to the DB config file. Servers without a
   * repository path (LM, TPA, API) are skipped. A missing file is created by the FileWriter.
   */
  public void addToServerFile(
      final String context,
      final Server server,
      final String dbSpecialPath,
      final int processNumber)
      throws IOException
  {
    if (server.getRepositoryDir() == "")
      return;
    final String number = PNumberToString(processNumber);
    BufferedWriter out = null;
    try
    {
      out = new BufferedWriter(new FileWriter(new File(mDBConfigFile), true));
      // For context "Prod", server AS and process 2 this appends
      // "\n[databases\ApplicationDB_Prod0002]\nname=<path>\n", the layout the remove and lookup
      // methods expect.
      out.write(NEW_LINE_LOCAL + "[databases\\" + server.getPtConfigId() + context
          + number + "]" + NEW_LINE_LOCAL + "name=" + dbSpecialPath + NEW_LINE_LOCAL);
    }
    finally
    {
      if (out != null)
        try
        {
          out.close();
        }
        catch (final IOException e)
        {
        }
    }
  }

  /**
   * Tells whether the exact section header for this server, context and process exists; a missing
   * DB config file becomes a RuntimeException.
   */
  public boolean isInServerFile(
      final String context,
      final Server server,
      final int processNumber)
  {
    Scanner scanner = null;
    boolean found = false;

    final String pNumber = PNumberToString(processNumber);
    try
    {
      scanner = new Scanner(new File(mDBConfigFile));
      // Stops reading at the first match.
      while (scanner.hasNextLine() && (!found))
      {
        final String line = scanner.nextLine();
        if (line.startsWith("[" + "databases\\" + server.getPtConfigId() + context + pNumber
            + "]"))
        {
          found = true;
        }
      }
    }
    catch (final FileNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }
    return found;
  }

  /**
   * Returns an empty string when the local host cannot be resolved.
   */
  public static final String getLocalHostName()
  {
    try
    {
      return (InetAddress.getLocalHost()).getHostName();
    }
    catch (final UnknownHostException e)
    {
      return "";
    }
  }

  /**
   * Marks the server as installed in the context's script: each set line for the server's name
   * (quoted or not) is replaced by set "<NAME>_INSTALLED=1" with the platform assignment; if none
   * exists that line is appended. The script must exist, otherwise Scanner throws
   * FileNotFoundException.
   */
  public void addToContextFile(final String context, final Server server)
      throws IOException
  {
    final File file = new File(mNLConfigPath + ENV + context + POST_SH_LOCAL);
    Scanner scanner = null;
    final StringBuffer sb = new StringBuffer();
    boolean found = false;
    try
    {
      scanner = new Scanner(file);
      while (scanner.hasNextLine())
      {
        String line = scanner.nextLine();
        // Prefix match on the enum name, so a line like set "AS_INSTALLED=0" is rewritten to value
        // 1 for AS.
        if ((line.startsWith(SET_LOCAL + server.name())) || (line.startsWith(SET_LOCAL + "\"" + server.name())))
        {
          line = SET_LOCAL + "\"" + server.name() + "_INSTALLED" + ASSIGN_LOCAL + "1\"";
          found = true;
        }
        sb.append(line + NEW_LINE_LOCAL);
      }
      if (!found)
        sb.append(SET_LOCAL + "\"" + server.name() + "_INSTALLED" + ASSIGN_LOCAL + "1\"" + NEW_LINE_LOCAL);
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }
    writeBufferToFile(file, sb);
  }

  public void removeFromContextFile(final String context, final Server server)
      throws IOException
  {
    final File file = new File(mNLConfigPath + ENV + context + POST_SH_LOCAL);
    Scanner scanner = null;
    final StringBuffer sb = new StringBuffer();
    boolean found = false;
    try
    {
      scanner = new Scanner(file);
      while (scanner.hasNextLine())
      {
        final String line = scanner.nextLine().trim();
        if ((line.startsWith(SET_LOCAL + server.name())) || (line.startsWith(SET_LOCAL + "\"" + server.name())))
        {
          found = true;
        }
        sb.append(line);
        sb.append(NEW_LINE_LOCAL);
      }
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }
    if (found)
      writeBufferToFile(file, sb);
  }

  /**
   * Overwrites the file in place and truncates it to the written length, so shorter content leaves
   * no old tail. writeBytes keeps only the low eight bits of each char, so characters outside
   * ISO-8859-1 are not preserved.
   */
  private void writeBufferToFile(final File file, final StringBuffer sb)
      throws IOException
  {
    RandomAccessFile randomFile = null;
    try
    {
      randomFile = new RandomAccessFile(file, "rw");
      randomFile.writeBytes(sb.toString());
      // Without this, old bytes beyond the new end would remain when the content shrinks.
      randomFile.setLength(randomFile.getFilePointer());
    }
    finally
    {
      if (randomFile != null)
      {
        try
        {
          randomFile.close();
        }
        catch (final IOException e)
        {
        }
        randomFile = null;
      }
    }
  }

  /**
   * Chooses the process number by server type: MS uses 0 (folder "base"), AS uses -1 (no base
   * copy, only dictionary and temp repository), every other server uses 1 ("base-0001").
   */
  public File copyTemplateForServer(final String context, final Server server) throws IOException
  {
    if (server == Server.MS)
      return copyTemplateForServer(context, server, 0);
    else if (server == Server.AS)
      return copyTemplateForServer(context, server, -1);
    return copyTemplateForServer(context, server, 1);
  }

  /**
   * Creates the data folders of one server process from the templates. Servers without a
   * repository return null. For numbers >= 0 the base template goes to
   * <dataDir><ctx>/<repo>/base[-nnnn]. The dictionary is copied only if absent, and a temp
   * repository, if the server has one, goes to <temp><nnnn>. Returns the base destination path
   * even when nothing was copied there.
   */
  public File copyTemplateForServer(
      final String context,
      final Server server,
      final int processNumber) throws IOException
  {
    if (server.getRepositoryDir().length() <= 0)
    {
      return null;
    }

    final String pNumber = PNumberToString(processNumber);
    String DBname = baseFolderName(pNumber);

    String destDir = mVarDir + context + FILE_SEP_LOCAL + server.getRepositoryDir();
    final File source = new File(mTemplateDir + server.getRepositoryDir() + FILE_SEP_LOCAL + "base");
    final File sourceDict = new File(mTemplateDir + server.getRepositoryDir() + FILE_SEP_LOCAL + server.getDictName());
    final File destination = new File(destDir + FILE_SEP_LOCAL + DBname);
    final File destinationDict = new File(destDir + FILE_SEP_LOCAL + server.getDictName());
    if (mDebug)
    {
      System.out.println("Copy '" + source.getAbsolutePath() + "' to '" + destination.getAbsolutePath() + "'.");
      System.out.println("Copy '" + sourceDict.getAbsolutePath() + "' to '" + destinationDict.getAbsolutePath() + "'.");
    }

    // An existing non-empty folder or a plain file at the destination raises IOException instead
    // of being overwritten; an empty folder is filled.
    if (processNumber >= 0)
    {
      if (!destination.exists())
      {
        copyDirectory(source, destination);
      }
      else
      {
        if (destination.isDirectory())
        {
          if (destination.listFiles().length > 0)
          {
            System.out.println("Basefolder '" + destination.getName() + "' still exist and is not empty. Do not copy for security reasons.");
            throw new IOException("DB folder already existing and not empty!");
          }
          copyDirectory(source, destination);
        }
        else
        {
          System.out.println("Basefolder '" + destination.getName() + "' exist, but is no directory. Do not copy for security reasons.");
          throw new IOException("DB location is not a folder!");
        }
      }
    }

    // Shared by all processes of the server within the context, so it is copied once.
    if (!destinationDict.exists())
    {
      copyDirectory(sourceDict, destinationDict);
    }
    else
    {
      System.out.println("Dictonary '" + destinationDict.getName() + "' still exist. Not neccassary to copy.");
    }

    // Only AS has a temp repository; for process 2 it lands in "TempDB/ApplicationServer0002",
    // copied again on each call with existing files overwritten.
    String tempRepo = server.getTempRepositoryDir();
    if (tempRepo.length() > 0)
    {
      copyDirectory(new File(mTemplateDir + tempRepo), new File(mVarDir + context + FILE_SEP_LOCAL + tempRepo + pNumber));
    }
    return new File(destination.getAbsolutePath());
  }

  /** the database folder of a process: "base", or "base-" and its number */
  private static String baseFolderName(final String pNumber)
  {
    return pNumber.length() > 0 ? "base-" + pNumber : "base";
  }

  /**
   * Positive numbers are zero-padded to at least four digits (7 gives "0007", 12345 stays
   * "12345"); zero and negatives give "", which makes the name suffixes disappear.
   */
  public static String PNumberToString(final int processNumber)
  {
    String ProcessNumber = "";
    if (processNumber > 0)
    {
      ProcessNumber = Integer.toString(processNumber);
      while (ProcessNumber.length() < 4)
        ProcessNumber = "0" + ProcessNumber;
    }
    return ProcessNumber;
  }

  /**
   * Adds the padded number after a dot, e.g. ("ApplicationServer", 2) gives
   * "ApplicationServer.0002"; numbers <= 0 give the bare name.
   */
  public static String buildServerName(final String processName,
      final int processNumber)
  {
    // The management server name never gets a number suffix.
    if ("ManagementServer".equals(processName))
      return processName;

    final String pNumber = PNumberToString(processNumber);
    if (pNumber.length() > 0)
      return processName + "." + pNumber;
    else
      return processName;
  }

  /**
   * Resolves the DB folder through the config file or the fallback path and checks a path
   * shortened by its last five characters.
   */
  public boolean isDBFolderExisting(String context, Server server, int processNumber)
  {
    String dbPath = getDBFolderForServer(context, server, processNumber);
    if (!dbPath.equals(""))
    {
      // For example ".../base-0002" becomes ".../base".
      File fdb = new File(dbPath.substring(0, dbPath.length() - 5));
      return fdb.exists();
    }
    return false;
  }

  /**
   * True when the target base folder is a non-empty directory or exists as something other than a
   * directory, exactly the cases where copyTemplateForServer refuses to copy; false for a missing
   * or empty folder and for servers without repository.
   */
  public boolean isDestinedDBFolderExisting(String context, Server server, int processNumber)
  {
    boolean result = false;
    if (server.getRepositoryDir().length() <= 0)
      return false;

    boolean isRegular = false;

    final String pNumber = PNumberToString(processNumber);
    File fdb = new File(mVarDir + context + FILE_SEP_LOCAL + server.getRepositoryDir() + FILE_SEP_LOCAL + baseFolderName(pNumber));
    if (fdb.exists() && fdb.isDirectory())
    {
      isRegular = fdb.listFiles().length > 0;
    }
    else
      isRegular = fdb.exists();

    result = isRegular;
    return result;
  }

  /**
   * Deletes the database files of one process. A path inside the template directory is refused;
   * within the folder only entries matching the DBFilter base patterns go, and the folder itself
   * is removed once empty. Returns true when the folder is gone or holds no matching names.
   */
  public boolean removeDBFolder(String context, Server server, int processNumber)
  {
    String dbPath = getDBFolderForServer(context, server, processNumber);
    if (dbPath != "")
    {
      File fdb = new File(dbPath);
      String fldb = fdb.getName();
      try
      {
        String name = fdb.getCanonicalPath();
        // With an empty template directory every path starts with it, so nothing is deleted.
        if (name.startsWith(mTemplateDir))
        {
          System.err.println("DB path '" + name + "' points in a protected area and will not be deleted!");
          return false;
        }
      }
      catch (IOException e)
      {
        System.out.println("Conflict during deleting DB folder '" + fldb + "'. Stop it!");
        e.printStackTrace();
      }
      // A failed canonicalization above is only printed; deletion proceeds.
      if (fdb.exists())
      {
        DBFilter dbFilter = new DBFilter(DBType.base);
        return dbFilter.DeleteBase(fdb);
      }
    }
    return false;
  }

  /**
   * Removes the whole resolved folder tree, not just database files; true only if the folder
   * existed and is gone afterwards.
   */
  public boolean removeDBBaseFolder(String context, Server server, int processNumber)
  {
    String dbPath = getDBFolderForServer(context, server, processNumber);
    if (dbPath != "")
    {
      File fdb = new File(dbPath);
      if (fdb.exists())
      {
        deleteTree(fdb);
        if (!fdb.exists())
          return true;
      }
    }
    return false;
  }

  /**
   * Finds a process's DB folder in the DB config file: the line after the matching header, with
   * any text up to the first "=" cut off and trimmed. Without a section it falls back to the
   * canonical <dataDir><ctx>/<repo>/base[-nnnn] if that exists, else "". A missing config file
   * raises a RuntimeException.
   */
  private String getDBFolderForServer(String context, Server server, int processNumber)
  {
    String result = "";
    Scanner scanner = null;
    final String pNumber = PNumberToString(processNumber);
    try
    {
      scanner = new Scanner(new File(mDBConfigFile));
      while (scanner.hasNextLine())
      {
        final String line = scanner.nextLine().trim();
        // Lines are trimmed here, so indented headers match, unlike in isInServerFile; a header on
        // the last line is ignored.
        if (line.startsWith("[" + "databases\\" + server.getPtConfigId() + context + pNumber
            + "]") && scanner.hasNextLine())
        {
          result = scanner.nextLine();
          // A line without "=" is returned whole, trimmed.
          int equals = result.indexOf("=");
          if (equals != -1)
            result = result.substring(equals + 1);
          return result.trim();
        }
      }
    }
    catch (final FileNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }

    // Try additional empty repository structure
    File fdb = new File(mVarDir + context + FILE_SEP_LOCAL + server.mRepositoryPath + FILE_SEP_LOCAL+ baseFolderName(pNumber));
    // Fallback for repositories present on disk but not registered in the DB config file.
    if (fdb.exists())
    {
      try
      {
        return fdb.getCanonicalPath();
      }
      catch (IOException e)
      {
        return "";
      }
    }
    return "";
  }

  /**
   * Removes a context from CORBA: stops the management server, removes every server process, the
   * "@<context>" naming entry and the "SQS.<context>" scope tree. Individual results are ignored,
   * so the result is false for a null or empty context and true otherwise.
   */
  public boolean removeContextFromCorba(String context)
  {
    final boolean failed = false;
    if (context == null || context.length() == 0)
    {
      System.out.println("Not able to remove an empty context!");
      return failed;
    }

    // ServerManager is bound to the context before any process call, so the stop and list calls
    // below act on this context only.
    IServerManager sm = new ServerManager(mLinkedContext);
    sm.setContext(context);
    sm.stopServer(Server.MS.getExeName());
    List<ProcessEntry> processes = sm.getAllServerProcesses();
    for (ProcessEntry process : processes)
    {
      String str = process.name;
      boolean b = sm.removeServer(sm.processToServerName(str));
    }

    // The cast requires the connection's naming wrapper to be an NSWrapper.
    NSWrapper wr = (NSWrapper) mLinkedContext.getNSWrapper();
    try
    {
      boolean b = wr.removeEntry("@" + context);
    }
    catch (Exception ex)
    {
      System.out.println("Not able to remove context '" + context + "' from naming service!");
    }
    ScopeManager smr = new ScopeManager(mLinkedContext);
    smr.removeScopeDeep("SQS" + "." + context);

    return !failed;
  }

  /**
   * Stops and removes one server process and its naming entries. Returns false when the process
   * removal fails or the Processes entry removal returns false. Exceptions from the naming calls
   * are ignored, and the AutoActivation result does not count.
   */
  public boolean removeFromCorba(String context, String processName)
  {
    boolean result = true;

    IServerManager sm = new ServerManager(mLinkedContext);
    sm.setContext(context);
    sm.stopServer(processName);
    if (!sm.removeServer(processName))
      result = false;

    boolean b;
    NSWrapper wr = (NSWrapper) mLinkedContext.getNSWrapper();
    try
    {
      // Dots are removed for naming entries, so "ApplicationServer.0002" is stored as
      // "ApplicationServer0002".
      b = wr.removeEntry(context + "/Processes/" + processName.replace(".", ""));
      if (!b)
        result = false;
    }
    catch (Exception ex)
    {
    }
    try
    {
      b = wr.removeEntry(context + "/AutoActivation/" + processName.replace(".", ""));
    }
    catch (Exception ex)
    {
    }
    return result;
  }

  /**
   * Checks that the executable (with ".exe" on Windows) exists in the program root and the
   * server's template repository exists.
   */
  public boolean checkServer(String serverName)
  {
    // valueOf throws IllegalArgumentException for names that are not enum constants, e.g. "as" or
    // "ApplicationServer".
    Server server = Server.valueOf(serverName);
    boolean result = true;

    // For servers with an empty repository path the template directory itself is checked.
    File exe = new File(mProgramRoot + server.getExeName() + POST_EXE_LOCAL);
    if (!exe.exists())
      result = false;
    File repo = new File(mTemplateDir + server.getRepositoryDir());
    if (!repo.exists())
      result = false;
    return result;
  }

  /**
   * Returns false as soon as the template, data or NL config directory is missing. It also sets
   * mTemplate and mConfig, which later calls depend on.
   */
  public boolean checkNeededFiles()
  {
    // Must be set before createContextFile, which reads mTemplate through GetPropertyTemplate.
    mTemplate = new File(mTemplateDir);

    if (!mTemplate.exists())
    {
      return false;
    }

    if (mVarDir != null)
    {
      if (!(new File(mVarDir)).exists())
      {
        return false;
      }
      if (mNLConfigPath != null)
      {
        mConfig = new File(mNLConfigPath);
        if (!mConfig.exists())
          return false;
      }
    }
    else
      return false;

    return true;
  }

  /**
   * For example "<dataDir>Prod/nl-logs"; the same path is passed as -NLLogPath and searched by
   * getRecentLogFiles.
   */
  public String getDefaultLogPath(String context)
  {
    return mVarDir + context + File.separator + "nl-logs";
  }

  public String getDefaultDBConfigFile(String context)
  {
    return mConfigDir + context + File.separator + "ptserver.cfg";
  }

  /**
   * Ensures the DB config file exists, optionally creating parent folders and copying
   * <templateDir>/Repository/ptserver.cfg; returns true only if the file then exists and is
   * writable. Without a template nothing is created and the result is false.
   */
  public boolean checkDBConfigFile(boolean createIfNotExists)
  {
    mPTServer = new File(mDBConfigFile);
    if (!mPTServer.exists() && createIfNotExists)
    {
      File f2 = mPTServer.getParentFile();
      if (!f2.exists())
      {
        f2.mkdirs();
      }
      // The template dir already ends with a separator, so the extra "/" just yields a doubled
      // separator.
      File f = new File(mTemplateDir + "/Repository/ptserver.cfg");
      if (f.exists())
      {
        try
        {
          copyFile(f, mPTServer);
        }
        catch (IOException e)
        {
          return false;
        }
      }
    }
    return (mPTServer.exists()) && (mPTServer.canWrite());
  }

  /**
   * Loads one environment script into this instance and into the Server enum. All settings and
   * every server's selected flag are reset first, so values missing from the file end up empty or
   * false. For repeated keys the last line wins. A null file is only reported; a missing file is
   * printed and rethrown.
   */
  public void parseEnvFile(final File file) throws FileNotFoundException
  {
    String[] parts = null;
    if (file == null)
    {
      System.out.println("Can only parse a valid environment file reference (file == null)");
      return;
    }

    // Resetting first keeps a previous file's values from leaking into this one.
    mDomainName = "";
    mLicenseFile = "";
    mTakeExistingIT = false;
    mCorba_host = "";
    mCorba_cfr_port = "";
    mCorba_installed = "";
    mDomainDir = "";

    // Selection flags live on the enum constants and are therefore shared by all instances.
    final Server[] servers = Server.values();
    for (final Server server : servers)
    {
      server.setSelected(false);
    }

    Scanner scanner = null;
    try
    {
      scanner = new Scanner(file);
      while (scanner.hasNextLine())
      {
        final String line = scanner.nextLine().trim();
        // On non-Windows ASSIGN_LOCAL is a space, so most lines pass; SplitLine then discards
        // those not starting with the set prefix.
        if (!IsComment(line) && (line.contains(ASSIGN_LOCAL)))
        {
          // No map is passed, so parsing leaves the static content cache untouched.
          parts = SplitLine(null, line);
          if ((parts == null) || (parts.length < 2))
            continue;

          System.out.println("Parsed settings: '" + parts[0] + "' = '" + parts[1] + "'");
          // Keys are compared with matches(), but the constants hold no regex metacharacters, so
          // this behaves like an exact comparison.
          if (parts[0].matches(_SQS_LICENSE_FILE))
          {
            mLicenseFile = parts[1];
            continue;
          }
          if (parts[0].matches(SQS_LICENSE_FILE))
          {
            mLicenseFile = parts[1];
            continue;
          }
          if (parts[0].matches("STP_DomainName"))
          {
            mDomainName = parts[1];
            continue;
          }
          if (parts[0].matches(SQS_TAKE_EXISTING_IT))
          {
            mTakeExistingIT = parts[1].equals("1");
            continue;
          }
          if (parts[0].matches(SQS_CORBA_HOST))
          {
            mCorba_host = parts[1];
            continue;
          }
          if (parts[0].matches(SQS_CORBA_CFR_PORT))
          {
            mCorba_cfr_port = parts[1];
            continue;
          }
          if (parts[0].matches("STP_ConfigDomainsDir"))
          {
            mDomainDir = parts[1];
            continue;
          }
          if (parts[0].matches(IT_CONFIG_DOMAINS_DIR))
          {
            // The domains dir from this key is taken only if it names an existing directory;
            // STP_ConfigDomainsDir is taken as is.
            if ((new File(parts[1])).isDirectory())
              mDomainDir = parts[1];
            continue;
          }
          if (parts[0].matches(CORBA_INSTALLED))
          {
            mCorba_installed = parts[1];
            continue;
          }

          // Any other key is compared with each server's installed flag; only value "1" selects
          // it, e.g. set "AS_INSTALLED=0" deselects AS.
          for (final Server server : Server.values())
          {
            if (server.getInstalledFlagName().equals(parts[0]))
            {
              if (parts[1].equals("1"))
                server.setSelected(true);
              else
                server.setSelected(false);
            }
          }
        }
      }

      // Applied after the whole file, so the take-existing flag overrides domain settings wherever
      // it appears; both values may become null.
      if (mTakeExistingIT)
      {
        mDomainDir = GlobalDomainsDir;
        mDomainName = GlobalDomainName;
      }
    }
    catch (final FileNotFoundException e)
    {
      System.out.println("Exception in '" + file.getAbsolutePath() + "': " + e.getLocalizedMessage());
      throw e;
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }
  }

  public static Map<String, IORHelper> parseDomainCFGFile(final File file)
  {
    Map<String, IORHelper> result = new LinkedHashMap<String, IORHelper>(0);
    if (file == null)
    {
      System.out.println("Can only parse a valid environment file reference (file == null)");
      return null;
    }

    Scanner scanner = null;
    try
    {
      int lineNo = 1;
      scanner = new Scanner(file);
      while (scanner.hasNextLine())
      {
        final String line = scanner.nextLine().trim();
        ++lineNo;
        StringTokenizer st = new StringTokenizer(line, "=;\"\t ");

        int treshold = 1;
        String name = "";
        while (st.hasMoreTokens())
        {
          String line2 = st.nextToken();
          if (treshold++ == 1)
            name = line2;
          // The prefix is removed so IORHelper receives text starting with "IOR:".
          if (line2.startsWith("itconfig" + "://IOR:"))
            line2 = line2.substring(new String("itconfig" + "://").length());
          if (line2.startsWith("IOR:"))
          {
            IORHelper IORHelper = new IORHelper(line2);
            result.put(name, IORHelper);
          }
        }
      }
    }
    catch (final FileNotFoundException e)
    {
      System.out.println("Exception in '" + file.getAbsolutePath() + "': " + e.getLocalizedMessage());
      return result;
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }

    return result;
  }

  /**
   * Reads host and port from license-file lines whose first token is "server", case-insensitively:
   * the second token is the host and the fourth the port. A later server line overwrites an
   * earlier one. For "SERVER lichost hostid 27001" the result is {"lichost", "27001"}. Returns
   * null for a null file and {null, null} when the file is missing.
   */
  public static String[] parseLicenseFile(final File file)
  {
    String[] result = new String[2];
    if (file == null)
    {
      System.out.println("Can only parse a valid environment file reference (file == null)");
      return null;
    }

    Scanner scanner = null;
    try
    {
      int lineNo = 0;
      scanner = new Scanner(file);
      while (scanner.hasNextLine())
      {
        final String line = scanner.nextLine().trim();
        ++lineNo;
        StringTokenizer st = new StringTokenizer(line);

        int tresholdCount = 0;
        boolean bFound = false;
        while (st.hasMoreTokens())
        {
          String line2 = st.nextToken();
          // The break in case 1 only leaves the switch, so a server line is read on; any other
          // first token sets bFound and stops that line.
          switch (++tresholdCount)
          {
            case 1:
              if (line2.compareToIgnoreCase("server") == 0)
                break;
              bFound = true;
              break;
            case 2:
              result[0] = line2;
              break;
            case 4:
              result[1] = line2;
              break;
          }
          if (bFound) break;
        }
      }
      // With no fourth token the port defaults to "27000"; the host may still be null if no server
      // line exists.
      if (result[1] == null)
        result[1] = "27000";
    }
    catch (final FileNotFoundException e)
    {
      System.out.println("Exception in '" + file.getAbsolutePath() + "': " + e.getLocalizedMessage());
      return result;
    }
    finally
    {
      if (scanner != null)
      {
        scanner.close();
        scanner = null;
      }
    }

    return result;
  }

  public void setDomainName(String DomainName)
  {
    mDomainName = DomainName;
  }

  public String getDomainName()
  {
    return mDomainName;
  }

  public void setDBConfigFile(String DBConfigFile)
  {
    mDBConfigFile = DBConfigFile;
  }

  public String getDBConfigFile()
  {
    return mDBConfigFile;
  }

  /**
   * Null is ignored; otherwise a trailing separator is ensured, e.g. "/dom" becomes "/dom/".
   */
  public void setDomainDir(String DomainDir)
  {
    if (DomainDir != null)
    {
      mDomainDir = DomainDir;

      if (!mDomainDir.endsWith(File.separator))
        mDomainDir += File.separator;
    }
  }

  public String getDomainDir()
  {
    return mDomainDir;
  }

  public String getCorba_host()
  {
    return mCorba_host;
  }

  public void setCorba_host(String Corba_host)
  {
    mCorba_host = Corba_host;
  }

  public String getCorba_cfr_port()
  {
    return mCorba_cfr_port;
  }

  /**
   * Any non-empty stored value counts, including "0" read by parseEnvFile.
   */
  public boolean getCorba_installed()
  {
    return !mCorba_installed.equals("");
  }

  public void setCorba_installed(boolean bCorba_installed)
  {
    mCorba_installed = bCorba_installed ? "1" : "";
  }

  public void setCorba_cfr_port(String Corba_cfr_port)
  {
    mCorba_cfr_port = Corba_cfr_port;
  }

  public void setLicenseFile(String LicenseFile)
  {
    mLicenseFile = LicenseFile;
  }

  public String getLicenseFile()
  {
    return mLicenseFile;
  }

  /**
   * Returns and sets the NL config path, the folder with the environment scripts, not mConfigDir.
   */
  public String getConfigDir()
  {
    return mNLConfigPath;
  }

  public void setConfigDir(String ConfigDir)
  {
    mNLConfigPath = ConfigDir;
  }

  /**
   * Replaces the destination with the source contents through file channels; copy errors are
   * printed and rethrown, close errors ignored.
   */
  public static void copyFile(final File sourceFile, final File destFile) throws IOException
  {
    FileChannel source = null;
    FileChannel destination = null;
    FileInputStream fis = null;
    FileOutputStream fos = null;
    try
    {
      destFile.createNewFile();
      fis = new FileInputStream(sourceFile);
      fos = new FileOutputStream(destFile);
      source = fis.getChannel();
      destination = fos.getChannel();
      // Copies in a single transferTo call starting at offset 0 for the source's full size.
      source.transferTo(0, source.size(), destination);
    }
    catch (IOException e)
    {
      System.out.println("Copy of '" + sourceFile.getName() + "' to '" + destFile.getName() + "' failed: " + e.getLocalizedMessage());
      throw e;
    }
    finally
    {
      try
      {
        if (source != null)
        {
          source.close();
        }
        if (destination != null)
        {
          destination.close();
        }
        if (fis != null)
        {
          fis.close();
        }
        if (fos != null)
        {
          fos.close();
        }
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Recursively copies a file or folder tree, overwriting existing files and creating missing
   * folders. A missing source is treated as a file, so FileInputStream throws and the exception is
   * rethrown.
   */
  public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException
  {
    if (sourceLocation.isDirectory())
    {
      if (!targetLocation.exists())
      {
        if (mDebug)
          System.out.print("Create target dir '" + targetLocation.getAbsolutePath() + "' ...");
        // When a folder cannot be created the method returns without error and that subtree stays
        // uncopied.
        if (!targetLocation.mkdirs())
        {
          if (mDebug)
            System.out.println("no success!");
          return;
        }
        if (mDebug)
          System.out.println("success!");
      }

      // Children are copied in the order list() returns them.
      String[] children = sourceLocation.list();
      for (int i = 0; i < children.length; i++)
      {
        copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
      }
    }
    else
    {
      FileChannel source = null;
      FileChannel destination = null;
      FileInputStream fis = null;
      FileOutputStream fos = null;
      if (mDebug)
        System.out.print("Copy '" + sourceLocation.getAbsolutePath() + "' to '" + targetLocation.getAbsolutePath() + "'...");
      try
      {
        // FileOutputStream truncates an existing target, so a shorter source leaves no old bytes.
        fis = new FileInputStream(sourceLocation);
        fos = new FileOutputStream(targetLocation);
        source = fis.getChannel();
        destination = fos.getChannel();
        source.transferTo(0, source.size(), destination);
        if (mDebug)
          System.out.println("success!!!");
      }
      catch (IOException e)
      {
        System.out.println("Copy failed : " + e.getLocalizedMessage());
        throw e;
      }
      finally
      {
        try
        {
          if (source != null)
          {
            source.close();
          }
          if (destination != null)
          {
            destination.close();
          }
          if (fis != null)
          {
            fis.close();
          }
          if (fos != null)
          {
            fos.close();
          }
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  /**
   * Depth-first delete of a file or folder; individual failures are ignored, so callers check
   * existence afterwards, as removeDBBaseFolder does.
   */
  public static void deleteTree(File f)
  {
    if ((f == null) || (!f.exists())) return;
    if (f.isDirectory())
    {
      for (File c : f.listFiles())
      {
        if (c.isDirectory())
        {
          deleteTree(c);
        }
        c.delete();
      }
    }
    f.delete();
  }

  /**
   * Records the domain name in the context's script, then runs StartBGServer with "-ServerContext
   * <ctx>". Returns true only for exit code 0; null/empty context, a failed write or a missing
   * script give false. The context must be in the installed-contexts map.
   */
  public boolean startBGServer(String context, String domainName, Logger logger)
  {
    final boolean logging = (logger != null) ? true : false;
    if ((context == null) || (context.equals("")))
    {
      if (logging)
        logger.log(Level.WARNING, "No null allowed!");
      return false;
    }

    // Each call appends another domain-name line, so repeated starts leave several copies of it in
    // the script.
    File file = getInstalledContexts().get(context);
    try
    {
      FileWriter fw = new FileWriter(file, true);
      fw.write(SET_LOCAL + "\"" + SQS_DOMAIN_NAME + ASSIGN_LOCAL + domainName + "\"" + NEW_LINE_LOCAL);
      fw.close();
    }
    catch (IOException e)
    {
      if (logging)
        logger.log(Level.SEVERE, "Environment file not found! [" + file.getPath() + "]");
      return false;
    }

    // Script paths containing spaces are quoted before arguments are added.
    String startScript = mProgramRoot + "StartBGServer" + POST_SH_LOCAL;

    StringBuilder command = new StringBuilder(startScript);
    if (startScript.contains(" "))
    {
      command = new StringBuilder("\"" + startScript + "\"");
    }

    if (mDebug)
      System.out.println("Check script: '" + startScript + "'...");
    File f = new File(startScript);
    if (!f.exists())
    {
      if (logging)
        logger.log(Level.WARNING, "Script does not exist! [" + f.getPath() + "]");
      return false;
    }

    command.append(" -ServerContext ").append(context);

    if (mDebugString.length() > 0)
      command.append(" -" + mDebugString);

    int result = -1;
    try
    {
      if (logging)
        logger.log(Level.INFO, "Script: " + command.toString());
      result = CommandExecutionHelper.run(command.toString(), logger);
    }
    catch (final IOException e)
    {
      // Mapped to 3 so an execution failure is reported as false.
      result = 3;
    }
    return (result == 0);
  }

  /**
   * Runs PrepareBGServer for one server process and returns its exit code, or -1 when the script
   * is missing or cannot be run. For AS process 2 in "Prod" the command reads: script -fi -Server
   * AS -ServerContext Prod -DomainName <d> -NLLogPath <dataDir>Prod/nl-logs -f -ProcessNumber
   * 0002, plus optional -DBConfigFile and debug.
   */
  public int prepareBGServer(
      final String context,
      final Server server,
      final int processNumber,
      final Logger logger)
  {
    final String startScript = mProgramRoot + "PrepareBGServer" + POST_SH_LOCAL;
    StringBuilder command = new StringBuilder(startScript);
    if (startScript.contains(" "))
    {
      command = new StringBuilder("\"" + startScript + "\"");
    }

    if (mDebug)
      System.out.println("Check script: '" + command.toString() + "'...");
    File f = new File(startScript);
    if (!f.exists())
    {
      if (logger != null)
        logger.log(Level.SEVERE, command + " does not exist.");
      return -1;
    }

    command.append(" -fi");

    // The enum's default toString yields its constant name, e.g. "AS".
    command.append(" -Server ").append(server);
    command.append(" -ServerContext ").append(context);
    command.append(" -DomainName ").append(mDomainName);
    command.append(" -NLLogPath ").append(getDefaultLogPath(context));

    command.append(" -f");

    // Numbers <= 0 omit the option, matching the unsuffixed names used for MS.
    if (processNumber > 0)
    {
      final String pNumber = PNumberToString(processNumber);
      command.append(" -ProcessNumber ").append(pNumber);
    }

    // Passed only for servers with a repository and only when the file exists.
    if ((server.mRepositoryPath.length() > 0) && ((new File(mDBConfigFile)).exists()))
    {
      command.append(" -DBConfigFile ").append(mDBConfigFile);
    }

    if (mDebugString.length() > 0)
      command.append(" -" + mDebugString);

    int result = -1;
    try
    {
      if (mDebug)
        System.out.println("Call: '" + command.toString() + "'...");
      result = CommandExecutionHelper.run(command.toString(), logger);
    }
    catch (final IOException e)
    {
      if (mDebug)
        System.out.println("Running: " + command.toString() + "failed, with exception " + e.getLocalizedMessage());
      if (logger != null)
        logger.log(Level.SEVERE, "Could not prepare server", e);
      result = -1;
    }
    return result;
  }

  /**
   * Same as the per-server variant without -Server and -ProcessNumber; the DB config file is
   * passed whenever it exists.
   */
  public int prepareBGServer(
      final String context,
      final Logger logger)
  {
    String startScript = mProgramRoot + "PrepareBGServer" + POST_SH_LOCAL;
    StringBuilder command = new StringBuilder(startScript);
    if (startScript.contains(" "))
    {
      command = new StringBuilder("\"" + startScript + "\"");
    }

    if (mDebug)
      System.out.println("Check script: '" + command.toString() + "'...");
    File f = new File(startScript);
    if (!f.exists())
    {
      if (logger != null)
        logger.log(Level.SEVERE, startScript + " does not exist.");
      return -1;
    }

    command.append(" -fi");
    command.append(" -ServerContext ").append(context);
    command.append(" -DomainName ").append(mDomainName);
    command.append(" -NLLogPath ").append(getDefaultLogPath(context));

    command.append(" -f");

    if ((new File(mDBConfigFile)).exists())
    {
      command.append(" -DBConfigFile ").append(mDBConfigFile);
    }

    if (mDebugString.length() > 0)
      command.append(" -" + mDebugString);

    int result = -1;
    try
    {
      result = CommandExecutionHelper.run(command.toString(), logger);
    }
    catch (final IOException e)
    {
      if (logger != null)
        logger.log(Level.SEVERE, "Could not prepare server", e);
      result = -1;
    }
    return result;
  }

  public static Map<String, File> getInstalledContexts()
  {
    return getInstalledContexts(false);
  }

  /**
   * Returns the shared context-to-script map, building both caches on first use. The NL config
   * folder is scanned for Env scripts, and for Client ini files too when the release test below is
   * false. Every readable match is parsed into the content cache, and the directory watcher is
   * started. The returned map is the live cache, so later watcher updates show through it.
   */
  public static Map<String, File> getInstalledContexts(final boolean fromRepositoryDir)
  {
    synchronized (sContextMapLock)
    {
      if (sFileWatcherThread != null)
        System.out.println("State of thread '" + sFileWatcherThread.getName() + "' is '" + sFileWatcherThread.getState().toString() + "'");

      // The rebuild runs whenever the watcher field is still null, e.g. after watcher creation
      // failed, not only on the first call.
      if ((slocalContextMap == null) || (sFileWatcherThread == null))
      {
        String strConfigDir = ArgumentManager.get().GetArgument("NLConfigPath", "");
        File dir = new File(strConfigDir);
        if (!dir.exists())
        {
          System.err.println("Configuration directory '" + strConfigDir + "' is missing or corrupted. Please check your local configuration!");
          // A missing folder yields a new empty map and leaves the static caches as they were.
          return new HashMap<String, File>();
        }

        slocalContextMap = new HashMap<String, File>();
        localContextContentMap = new HashMap<String, LinkedHashMap<String, String>>();

        Path watchPath = Paths.get(strConfigDir);
        try
        {
          if (sFileWatcherThread == null)
          {
            WatchService watchService = FileSystems.getDefault().newWatchService();
            // Only delete and modify events are registered, so a file created later enters the
            // caches only through a modify event for it.
            watchPath.register(watchService, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
            sFileWatcherThread = new FileWatcher(watchService, watchPath);
            sFileWatcherThread.setName("File-Watcher-Thread");
            sFileWatcherThread.setDaemon(true);
            sFileWatcherThread.start();
          }
        }
        catch (IOException e)
        {
          System.err.println(e);
        }

        // releaseGreaterEqual("11.0.5") compares "11","0","5" with the release tokens; at the
        // first unequal token "5" sorts before "7", so it returns false and ini files are
        // accepted.
        File[] fList = dir.listFiles(new FilenameFilter()
        {
          public boolean accept(final File dir, final String name)
          {
            boolean res =
                    name.matches(sEnvRegEx);
            if (!releaseGreaterEqual("11.0.5"))
              res = res || name.matches(sIniRegEx);
            return res;
          }
        });

        // listFiles returns null for an unreadable folder, which the loop does not guard against.
        for (final File file : fList)
        {
          String fileName = file.getName();
          boolean environment = IsEnvBatch(fileName);
          // Text between first and last dot: "Env.Prod.sh" gives "Prod", "Env.a.b.bat" gives
          // "a.b".
          String key = fileName.substring(fileName.indexOf(".") + 1, (fileName.lastIndexOf(".")));
          // IsEnvBatch checks the platform suffix, so on Windows an "Env.x.sh" is content-cached
          // but not listed as a context.
          if (environment)
            slocalContextMap.put(key, file);
          if (file.exists() && file.canRead())
          {
            try
            {
              System.out.println("File: '" + file.getAbsolutePath() + "' -> '" + file.getCanonicalPath() + "'");
            }
            catch (IOException e)
            {
            }
            localContextContentMap.put(file.getAbsolutePath(), ReadContextContent(file));
          }
          System.out.println("File: '" + file.getName() + "' -> '" + key + "'");
        }
      }
      return slocalContextMap;
    }
  }

  protected static boolean releaseGreaterEqual(String version)
  {
    return releaseGreaterEqual(version, "");
  }

  /**
   * Walks the dot-separated tokens of the given version against the release (RELEASE_VERSION minus
   * its last two characters). It returns false at the first token that sorts lower and true at the
   * first that sorts higher. Tokens are compared as strings, not numbers. If all tokens match, a
   * two-character patch lower than the release patch gives false, otherwise true.
   */
  protected static boolean releaseGreaterEqual(String version, String patch)
  {
    String releaseVersion = RELEASE_VERSION.substring(0, RELEASE_VERSION.length()-2);
    String patchVersion = RELEASE_VERSION.substring(RELEASE_VERSION.length()-2);
    StringTokenizer tokenReleaseVersion = new StringTokenizer(releaseVersion, ".");
    StringTokenizer tokenVersion = new StringTokenizer(version, ".");
    // Assume length are tokenVersion is lower or equal than release version
    while (tokenVersion.hasMoreTokens())
    {
      String sPart = tokenVersion.nextToken();
      String sReleasePart = tokenReleaseVersion.nextToken();
      // String order means "10" sorts before "9".
      if (sPart.compareTo(sReleasePart) < 0)
      {
        return false;
      }
      if (sPart.compareTo(sReleasePart) > 0)
      {
        return true;
      }
    }
    // Patch strings of any other length are ignored, so the one-argument form decides on the
    // version alone.
    if ((patch.length() == 2) && (patch.compareTo(patchVersion) < 0))
    {
      return false;
    }
    return true;
  }

  /**
   * Parses a file into an ordered map. Comment lines and lines without the assignment separator
   * are stored verbatim under sequential "LineNNNN" keys, and set lines are stored as
   * variable/value pairs by SplitLine. A repeated variable keeps its first position but takes the
   * later value. Read errors return what was parsed so far.
   */
  private static LinkedHashMap<String, String> ReadContextContent(File file)
  {
    synchronized (sContextMapLock)
    {
      LinkedHashMap<String, String> contextMap = new LinkedHashMap<String, String>();
      BufferedReader in = null;

      String filename = file.getName();
      try
      {
        in = new BufferedReader(new FileReader(file));

        boolean environment = IsEnvBatch(file.getName());
        String key = null;
        int counter = 1;
        System.out.println("read: '" + file.getCanonicalPath() + "'");
        String str = null;
        while ((str = in.readLine()) != null)
        {
          System.out.println("read: '" + str + "'");
          String line = str.trim();
          // On non-Windows the separator is a space, so mostly blank lines and one-word lines get
          // "Line" keys.
          if (IsComment(line) || (!line.contains(ASSIGN_LOCAL)))
            contextMap.put(getKey(counter++), str);
          // SplitLine stores the pair in contextMap itself; the returned parts are not needed
          // here.
          String[] parts = SplitLine(contextMap, line);
        }
      }
      catch (IOException e)
      {
        System.out.println("Conflict during reading file '" + filename + "'. Stop it!");
      }
      finally
      {
        if (in != null)
          try
          {
            in.close();
            in = null;
          }
          catch (IOException e)
          {
          }
      }
      return contextMap;
    }
  }

  /**
   * Accepts shell "#", batch "rem " in any case, and "::" or ": " labels, independent of platform;
   * the line should already be trimmed.
   */
  private static boolean IsComment(String line)
  {
    return line.startsWith("#") ||
        line.toLowerCase().startsWith("rem ") ||
        line.startsWith("::") ||
        line.startsWith(": ");
  }

  /**
   * Parses a set line into {name, value} and optionally stores the pair. The set prefix is matched
   * case-insensitively, the outer quotes are stripped, and the split happens at the first
   * assignment separator. On Windows, set "A=b=c" gives {"A","b=c"}; elsewhere setenv "P /a /b"
   * gives {"P","/a /b"}. A name without value maps to "". Other lines return null.
   */
  public static String[] SplitLine(final LinkedHashMap<String, String> contextMap, String line)
  {
    if (line.toLowerCase().startsWith(SET_LOCAL))
    {
      line = line.substring(SET_LOCAL.length()).trim();
      if (line.startsWith("\""))
        line = line.replaceAll("^\"", "").trim().replaceAll("\"$", "");
      final String[] parts = line.split(ASSIGN_LOCAL, 2);
      if (parts.length == 2)
      {
        if (contextMap != null)
          contextMap.put(parts[0], parts[1]);
      }
      else
      if (parts.length == 1)
      {
        if (contextMap != null)
          contextMap.put(parts[0], "");
      }
      return parts;
    }
    return null;
  }

  /**
   * Case-insensitive "env." prefix and this platform's script suffix, e.g. on Windows
   * "ENV.Prod.BAT" is true and "Env.Prod.sh" false.
   */
  public static boolean IsEnvBatch(String fileName)
  {
    if (fileName == null)
      return false;
    return fileName.toLowerCase().startsWith(ENV.toLowerCase()) &&
        fileName.toLowerCase().endsWith(POST_SH_LOCAL.toLowerCase());
  }

  /**
   * Case-insensitive "client." prefix and ".ini" suffix, regardless of platform.
   */
  public static boolean IsPropertyFile(String fileName)
  {
    if (fileName == null)
      return false;
    return fileName.toLowerCase().startsWith(INI_PREFIX.toLowerCase()) &&
        fileName.toLowerCase().endsWith(INI_POSTFIX.toLowerCase());
  }

  /**
   * Drops a deleted file from both caches; files with no or empty cached content are left alone.
   */
  private static void DeleteContextContent(File file)
  {
    synchronized (sContextMapLock)
    {
      LinkedHashMap<String, String> contextMap = localContextContentMap.get(file.getAbsolutePath());
      if ((contextMap == null) || (contextMap.size() == 0))
      {
        return;
      }

      // The context entry is removed under the value of STP_Context from the cached content, which
      // matches the key taken from the file name only when the script sets it to the same text.
      String key = contextMap.get("STP_Context");
      if (slocalContextMap.remove(key) == null)
      {
        System.out.println("Environment '" + key + "' not found in internal map.");
      }
      else System.out.println("Environment '" + key + "' removed from internal map.");
      if (localContextContentMap.remove(file.getAbsolutePath()) == null)
      {
        System.out.println("Could not delete '" + file.getName() + "' from internal map.");
      }
      else System.out.println("Configruation '" + file.getName() + "' deleted from internal map.");
    }
  }

  /**
   * Rewrites the file entirely from its cached content. For env scripts every non-"Line" entry
   * becomes a quoted set line. For other files every entry is written as its stored value alone.
   * No cached content leaves the file unchanged.
   */
  private static void WriteContextContent(File file)
  {
    synchronized (sContextMapLock)
    {
      BufferedWriter out = null;
      LinkedHashMap<String, String> contextMap = localContextContentMap.get(file.getAbsolutePath());
      if ((contextMap == null) || (contextMap.size() == 0))
      {
        return;
      }

      String filename = file.getName();
      try
      {
        boolean environment = IsEnvBatch(filename);
        out = new BufferedWriter(new FileWriter(file));
        Iterator<Map.Entry<String, String>> iter = contextMap.entrySet().iterator();
        while (iter.hasNext())
        {
          Map.Entry<String, String> entry = iter.next();
          String line = entry.getValue();
          // Variables whose own names start with "Line" would also be written raw.
          if (environment && !entry.getKey().startsWith("Line"))
          {
            line = SET_LOCAL + "\"" + entry.getKey() + ASSIGN_LOCAL + line + "\"";
          }
          System.out.println("write: '" + line + "'");
          out.write(line + NEW_LINE_LOCAL);
        }
      }
      catch (IOException e)
      {
        System.out.println("Conflict during writing file '" + filename + "'. Stop it!");
        e.printStackTrace();
      }
      finally
      {
        if (out != null)
          try
          {
            out.close();
            out = null;
          }
          catch (IOException e)
          {
          }
      }
    }
  }

  /**
   * Like the single-argument form, but the entry whose key equals keyToUpdate, ignoring case, gets
   * newValue in both the cache and the file. Only env scripts are updated, and a key not yet
   * present is not added. The file keeps the cache's line order.
   */
  public static void WriteContextContent(File file, String keyToUpdate, String newValue)
  {
    synchronized (sContextMapLock)
    {
      BufferedWriter out = null;
      LinkedHashMap<String, String> contextMap = localContextContentMap.get(file.getAbsolutePath());
      if ((contextMap == null) || (contextMap.size() == 0))
      {
        return;
      }

      String filename = file.getName();
      try
      {
        boolean environment = IsEnvBatch(filename);
        out = new BufferedWriter(new FileWriter(file));
        Iterator<Map.Entry<String, String>> iter = contextMap.entrySet().iterator();
        while (iter.hasNext())
        {
          Map.Entry<String, String> entry = iter.next();
          String line = entry.getValue();
          if (environment && !entry.getKey().startsWith("Line"))
          {
            // For keyToUpdate "sqs_data_dir" an entry "SQS_DATA_DIR" matches and is written as set
            // "SQS_DATA_DIR=<newValue>" on Windows.
            if (entry.getKey().compareToIgnoreCase(keyToUpdate) == 0)
            {
              line = newValue;
              entry.setValue(newValue);
            }
            line = SET_LOCAL + "\"" + entry.getKey() + ASSIGN_LOCAL + line + "\"";
          }
          System.out.println("write: '" + line + "'");
          out.write(line + NEW_LINE_LOCAL);
        }
      }
      catch (IOException e)
      {
        System.out.println("Conflict during writing file '" + filename + "'. Stop it!");
        e.printStackTrace();
      }
      finally
      {
        if (out != null)
          try
          {
            out.close();
            out = null;
          }
          catch (IOException e)
          {
          }
      }
    }
  }

  /**
   * Appends to file every cached entry of fileMap whose key starts with "TPA_" or "SQS_TOMCAT64",
   * preceded once by a header block. Nothing is written when fileMap has no cached content. The
   * target must be an env script name for entries to be copied; a trailing line break is always
   * added on close.
   */
  private static void AppendTPAParams(final File fileMap, final File file)
  {
    synchronized (sContextMapLock)
    {
      BufferedWriter out = null;
      LinkedHashMap<String, String> contextMap = localContextContentMap.get(fileMap.getAbsolutePath());
      if ((contextMap == null) || (contextMap.size() == 0))
      {
        return;
      }

      String filename = file.getName();
      try
      {
        boolean environment = IsEnvBatch(filename);
        out = new BufferedWriter(new FileWriter(file, true));
        Iterator<Map.Entry<String, String>> iter = contextMap.entrySet().iterator();
        int first = 1;
        while (iter.hasNext())
        {
          Map.Entry<String, String> entry = iter.next();
          String line = entry.getValue();
          // Entries keep the order they had in the source file.
          if (environment && (entry.getKey().startsWith("TPA_") || entry.getKey().startsWith("SQS_TOMCAT64")))
          {
            if (first > 0)
            {
              first = 0;
              String header = NEW_LINE_LOCAL + comment1 + NEW_LINE_LOCAL;
              header += COMMENT_LOCAL + "TPA settings..." + NEW_LINE_LOCAL;
              header += comment2;
              System.out.println("write: '" + header + "'");
              WriteEnvLine(header, out);
            }
            WriteSetLine(entry.getKey(), line, out, null);
          }
        }
      }
      catch (IOException e)
      {
        System.out.println("Conflict during writing file '" + filename + "'. Stop it!");
        e.printStackTrace();
      }
      finally
      {
        if (out != null)
          try
          {
            // Runs in finally, so the trailing line break is written even after a write error.
            out.write(NEW_LINE_LOCAL);
            out.close();
            out = null;
          }
          catch (IOException e)
          {
          }
      }
    }
  }

  /**
   * Appends a blank line and three fixed text lines to the named file, creating it when missing;
   * errors are printed.
   */
  public static void WriteToFile(String filename)
  {
    try
    {
      File file = new File(filename);
      if (!file.exists())
        file.createNewFile();

      FileWriter fileWritter = new FileWriter(file, true);

      BufferedWriter bw = new BufferedWriter(fileWritter);
      PrintWriter out = new PrintWriter(bw);

      out.println("");
      out.println("This is first line");
      out.println("This is the second line");
      out.println("This is third line");

      out.close();
      System.out.println("Data successfully appended at the end of file");
    }
    catch (IOException ioe)
    {
      System.out.println("Exception occurred:");
      ioe.printStackTrace();
    }
  }

  /**
   * Zero-pads to four digits, e.g. 7 gives "Line0007"; counts above 9999 give five digits, and
   * order still follows insertion.
   */
  private static String getKey(int entry)
  {
    String key = String.valueOf(entry);
    while (key.length() < 4) key = "0" + key;
    return "Line" + key;
  }

  /**
   * True when the "SQS" scope holds any value named TPAInstalled.
   */
  public static boolean isTPAInstalled(IOrbConnection connection)
  {
    ScopeManager sm = new ScopeManager(connection);
    Object TPAInstalled = sm.getValueFromScope("SQS", "TPAInstalled");
    return (TPAInstalled != null);
  }

  /**
   * Gathers the numeric StartPort of each context's TPAConfig, over all subscopes of "SQS" that
   * have a ".Server" scope. Missing or non-numeric ports are skipped and duplicates kept; the list
   * is sorted ascending, so "7010" and " 7000" give [7000, 7010].
   */
  public static List<Long> GetAllConfiguredTPAPortsInDomain(IOrbConnection connection)
  {
    ArrayList<Long> alPorts = new ArrayList<Long>();
    // A string literal is interned, so every block synchronizing on the literal "scope" anywhere
    // in the JVM shares this monitor.
    synchronized ("scope")
    {
      String valueName = "TPAConfig";
      final ScopeManager sm = new ScopeManager(connection);
      for (String str : sm.getAllSubScopes("SQS"))
      {
        if (sm.getScope(str + ".Server") != null)
        {
          Object obj = sm.getValueFromScope(str + ".Server", valueName);
          if (obj instanceof ConfigContext)
          {
            String port = (String) sm.getValueFromConfigContext((ConfigContext) obj, "StartPort");
            // The emptiness test uses the untrimmed text; the value is trimmed before parsing.
            if (port.length() > 0)
            {
              try
              {
                alPorts.add(Long.valueOf(port.trim()));
              }
              catch (NumberFormatException e)
              {
              }
            }
          }
        }
      }
    }

    // Sorted outside the lock, on the method's own list.
    Collections.sort(alPorts);
    return alPorts;
  }

  /**
   * Selects database file names; used as a filter for listFiles in DeleteBase.
   */
  private class DBFilter implements FilenameFilter
  {
    private DBType dbType = DBType.base;

    DBFilter(DBType dbformat) {dbType = dbformat;}

    /**
     * Base mode accepts names ending in "recovery", "eventlog", "objects.dat" or "objects.idx";
     * dict mode only "_objects.dat" and "_objects.idx".
     */
    public boolean accept(File dir, String name)
    {
      if (dbType == DBType.base)
      {
        boolean ret = name.endsWith("recovery");
        ret = ret || name.endsWith("eventlog");
        ret = ret || name.endsWith("objects.dat");
        ret = ret || name.endsWith("objects.idx");

        return ret;
      }
      return name.endsWith("_objects.dat") || name.endsWith("_objects.idx");
    }

    /**
     * Deletes matching entries, folders recursively, and removes dir if it is then empty. Returns
     * true when dir is gone or no matching names remain; non-matching files stay in place.
     */
    public boolean DeleteBase(File dir)
    {
      File[] files = dir.listFiles(this);
      for (File fileToDelete : files)
      {
        if (fileToDelete.isDirectory())
          deleteTree(fileToDelete);
        else
          fileToDelete.delete();
      }
      // Only an empty folder is deleted, so unrelated files keep the folder.
      if ((dir.list()).length == 0)
        dir.delete();

      if (dir.exists())
        return (dir.list(this)).length == 0;
      return true;
    }
  }

  /**
   * Chooses which name patterns DBFilter accepts.
   */
  private enum DBType
  {
    base,
    dict
  }

  /**
   * True only for MS and AS, the servers with the backup flag; unknown process names give false.
   */
  public static boolean hasProcessADatabase(String processName)
  {
    Server server_props = Server.getServerProps(processName);
    if (server_props != null)
      return server_props.mMakeBackup;
    return false;
  }

  /**
   * Static description of each server type; the column order is listed above. mSelected is the
   * only mutable field and is shared JVM-wide.
   */
  public enum Server
  {
    //Server type 	Exe name 	Process name	Installed flag	Repository path	Dict name	PT config id	Temp repository path	makeBackup

    MS("MS", "ManagementServer", "ManagementServer", "MS_INSTALLED", "Repository" + File.separator + "ManagementServer", "system", "ManagementDB_", "", true),
    /**
     * AS is the only entry with a temp repository; its dictionary folder is "dict".
     */
    AS("AS", "ApplicationServer", "ApplicationServer", "AS_INSTALLED", "Repository" + File.separator + "ApplicationServer", "dict", "ApplicationDB_", "TempDB" + File.separator + "ApplicationServer", true),
    LM("LM", "LicenseManager", "LicenseManager", "LM_INSTALLED", "", "", "", "", false),
    TPA("TPA", "TPAManager", "TPAManager", "TPA_INSTALLED", "", "", "", "", false),
    API("API", "APIServer", "APIServer", "API_INSTALLED", "", "", "", "", false),
    IMP_XML("IMP_XML", "ImportManagerXML", "ImportManagerXML", "IMP_XML_INSTALLED", "TempDB" + File.separator + "ImportServer" + File.separator + "XML", "xml", "ImportXML_DB_", "", false);

    private String mServerType;
    private String mExeName;
    private String mProcessName;
    private String mInstalledFlag;
    private String mRepositoryPath;
    private String mTempRepositoryPath;
    private String mPTConfigId;
    /**
     * Set by parseEnvFile from the <TYPE>_INSTALLED flags of the last parsed script.
     */
    private boolean mSelected;
    private String mDictDirName;
    private boolean mMakeBackup;

    Server(String serverType, String exeName,
           String processName, String installed_flag,
           String repositoryPath, String dictName, String ptConfigId, String temppath, boolean bMakeBackup)
    {
      mServerType = serverType;
      mExeName = exeName;
      mProcessName = processName;
      mInstalledFlag = installed_flag;
      mRepositoryPath = repositoryPath;
      mDictDirName = dictName;
      mTempRepositoryPath = temppath;
      mPTConfigId = ptConfigId;
      mSelected = false;
      mMakeBackup = bMakeBackup;
    }

    public String getServerType()
    {
      return mServerType;
    }

    public String getExeName()
    {
      return mExeName;
    }

    public String getProcessName()
    {
      return mProcessName;
    }

    public String getInstalledFlagName()
    {
      return mInstalledFlag;
    }

    public String getRepositoryDir()
    {
      return mRepositoryPath;
    }

    public String getDictName()
    {
      return mDictDirName;
    }

    public String getTempRepositoryDir()
    {
      return mTempRepositoryPath;
    }

    public String getPtConfigId()
    {
      return mPTConfigId;
    }

    public boolean isSelected()
    {
      return mSelected;
    }

    public void setSelected(boolean selected)
    {
      mSelected = selected;
    }

    /**
     * Maps a process name to its type by prefix, e.g. "ApplicationServer.0002" gives AS; names
     * matching no prefix give null.
     */
    public static Server getServerProps(String processName)
    {
      if (processName.startsWith(AS.mProcessName)) return AS;
      if (processName.startsWith(MS.mProcessName)) return MS;
      if (processName.startsWith(API.mProcessName)) return API;
      if (processName.startsWith(IMP_XML.mProcessName)) return IMP_XML;
      if (processName.startsWith(LM.mProcessName)) return LM;
      if (processName.startsWith(TPA.mProcessName)) return TPA;

      return null;
    }
  }

  /**
   * Keeps the static caches in line with the watched config folder. Deletions drop a file from
   * both maps. Other events re-read the file and, for env scripts, re-register its context key.
   * The thread runs until interrupted or until its watch key becomes invalid.
   */
  private static final class FileWatcher extends Thread
  {
    private WatchService watcher;
    private Path dir;

    private FileWatcher(WatchService watcher, Path dir)
    {
      this.watcher = watcher;
      this.dir = dir;
    }

    /**
     * Events are handled one key at a time; each batch must be followed by reset to receive more.
     */
    public void run()
    {
      while (true)
      {
        // wait for key to be signaled
        WatchKey key;
        try
        {
          // Blocks until events arrive; interruption ends the thread.
          key = watcher.take();
        }
        catch (InterruptedException x)
        {
          return;
        }

        for (WatchEvent<?> event : key.pollEvents())
        {
          WatchEvent.Kind<?> kind = event.kind();
          // Overflow means events were lost; it is skipped, so the caches may stay stale until a
          // later event for the same file.
          if (kind == StandardWatchEventKinds.OVERFLOW)
          {
            continue;
          }

          Path filename = (Path) event.context();
          Path fullFilename = dir.resolve(filename);

          // Only env scripts for this platform and Client ini files are tracked.
          if (ContextHelper.IsEnvBatch(filename.getFileName().toString()) ||
              ContextHelper.IsPropertyFile(filename.getFileName().toString()))
          {
            System.out.println("File '" + filename.getFileName() + "' get's an " + kind.name() + "!");

            // Everything that is not a delete here is a modify, the only other registered kind.
            if (kind == StandardWatchEventKinds.ENTRY_DELETE)
            {
              System.out.format("Delete file '%s' from internal represantation in path'%s'.%n", filename, dir.toAbsolutePath());
              ContextHelper.DeleteContextContent(fullFilename.toAbsolutePath().toFile());
            }
            else
            {
              System.out.format("Update internal represantation of file '%s' in path'%s'.%n", filename, dir.toAbsolutePath());
              try
              {
                // The same lock as the public accessors, so readers see either the old or the
                // fully replaced entry.
                synchronized (ContextHelper.sContextMapLock)
                {
                  File file = fullFilename.toAbsolutePath().toFile();
                  ContextHelper.localContextContentMap.put(file.getAbsolutePath(), ContextHelper.ReadContextContent(file));
                  String name = file.getName();
                  if (ContextHelper.IsEnvBatch(name))
                    ContextHelper.slocalContextMap.put(name.substring(name.indexOf(".") + 1, name.lastIndexOf(".")), file);
                }
              }
              catch (Exception e)
              {
                System.out.format("Exception writing '%s': '%s'%n", fullFilename.getFileName().toString(), e.getLocalizedMessage());
              }
            }
          }
        }

        // False when the folder can no longer be watched; the loop ends, and getInstalledContexts
        // tests only whether the thread field is null, not whether the thread is alive.
        boolean valid = key.reset();
        if (!valid)
        {
          break;
        }
      }
    }
  }

  /**
   * These four process queries return false when the connection has no process manager; short
   * names are expanded by prepareFullProcessName first.
   */
  public boolean isProcessActive(String processName)
  {
    ICorbaProcessManager processManager = mLinkedContext.getCorbaProcessManager();
    if (processManager != null)
    {
      processName = prepareFullProcessName(processName);
      return processManager.isProcessActive(processName);
    }
    return false;
  }

  public boolean isProcessEnabled(String processName)
  {
    ICorbaProcessManager processManager = mLinkedContext.getCorbaProcessManager();
    if (processManager != null)
    {
      processName = prepareFullProcessName(processName);
      return processManager.isProcessEnabled(processManager.getProcess(processName));
    }
    return false;
  }

  public boolean isProcessPrepared(String processName)
  {
    ICorbaProcessManager processManager = mLinkedContext.getCorbaProcessManager();
    if (processManager != null)
    {
      processName = prepareFullProcessName(processName);
      return processManager.isProcessPrepared(processManager.getProcess(processName));
    }
    return false;
  }

  public boolean startProcess(String processName)
  {
    ICorbaProcessManager processManager = mLinkedContext.getCorbaProcessManager();
    if (processManager != null)
    {
      processName = prepareFullProcessName(processName);
      return processManager.startProcess(processManager.getProcess(processName));
    }
    return false;
  }

  public String getContextName()
  {
    return mServerContext;
  }

  public void setContextName(final String context)
  {
    mServerContext = context;
  }

  /**
   * Names without a dot are expanded for the current context, e.g. "ApplicationServer" in "Prod"
   * gives "SQS.Prod.Server.ApplicationServer". Dotted names, or any name when the context is
   * empty, pass through unchanged.
   */
  private String prepareFullProcessName(String processName)
  {
    String result = processName;
    // "ApplicationServer.0002" contains a dot and therefore stays as given.
    if ((processName.lastIndexOf('.') < 0) && (mServerContext.length() > 0))
    {
      result = "SQS" + "." + mServerContext + "." + "Server" + "." + processName;
    }
    return result;
  }

  /**
   * Returns up to files regular files whose lower-cased name ends with postfix, newest first. A
   * missing or unreadable folder gives an empty array; postfix must be given in lower case.
   */
  private final static File[] getNewestFiles(final Path strConfigDir, final String postfix, final int files)
  {
    File dir = strConfigDir.toFile();
    File[] fList = dir.listFiles(new FilenameFilter()
    {
      public boolean accept(final File dir, final String name)
      {
        try
        {
          return (new File(dir.getCanonicalFile().toString() + File.separator + name)).isFile() &&
              name.toLowerCase().endsWith(postfix);
        }
        catch (IOException e)
        {
          return false;
        }
      }
    });

    if (fList == null)
      return new File[0];
    // Sorted oldest first; the loop below walks from the end, so with five logs and files 3 the
    // three newest come back, newest first.
    Arrays.sort(fList, Comparator.comparingLong(File::lastModified));
    // Caps the array at the number of files available.
    int maxFiles = (files < fList.length) ? files : fList.length;
    File[] newestFILES = new File[maxFiles];
    int count = 0;
    for (int i = fList.length - 1; i >= 0; i--)
    {
      if (count >= files)
        break;
      newestFILES[count++] = fList[i];
    }
    return newestFILES;
  }

  /**
   * Prints the modification time of each returned log and reports when none were found.
   */
  public File[] getRecentLogFiles(final int count)
  {
    File[] files = getNewestFiles(Paths.get(getDefaultLogPath(mServerContext)), ".log", count);
    if ((files != null) && (files.length > 0))
      for (File file : files)
      {
        BasicFileAttributes attrs;
        try
        {
          attrs = Files.readAttributes(Paths.get(file.getAbsolutePath()), BasicFileAttributes.class);
          System.out.printf("File modification time: '%s' %s%n", file.getName(), attrs.lastModifiedTime());
        }
        catch (IOException e)
        {
        }
      }
    else
      System.out.println("No recent Logfiles found!");
    return files;
  }

  /**
   * Expects {host, port}; the port must parse as an integer, and the probe gets a fixed 400 as its
   * third argument.
   */
  private int checkConnection(String[] server)
  {
    return Ping.testServer(server[0], Integer.parseInt(server[1]), 400);
  }

  /**
   * A one-element array becomes {host, "27000"}; any other array is returned as given.
   */
  private String[] isLicServerAdressValid(String[] licServer)
  {
    if (licServer.length <= 0 || licServer.length > 2)
      return licServer;
    boolean hostNameInvalid = (licServer[0].length() == 0) || ((licServer[0].contains("\\")) || (licServer[0].contains("/")));
    if (licServer.length == 1)
    {
      ArrayList<String> arrListLicServer = new ArrayList<String>();
      arrListLicServer.add(licServer[0]);
      arrListLicServer.add("27000");
      licServer = arrListLicServer.toArray(new String[0]);
    }

    boolean portInvalid = true;
    if (!hostNameInvalid)
    {  // if we have a valid host name try to parse the port.
      try
      {
        int port = Integer.parseInt(licServer[1]);
        portInvalid = port < 1 || port > 65535;
      }
      catch (Exception ex)
      {
        portInvalid = true;
      }
    }
    return licServer;
  }

  /**
   * Returns 4 when no probe runs, otherwise the connection probe's code. An existing license file
   * supplies host and port from its server line. Any other value is split at the first "@", and
   * the two parts are passed as host and port in that order; e.g. "lichost" becomes {"lichost",
   * "27000"}.
   */
  public int checkLicenseFile()
  {
    String licenseFile = this.getLicenseFile();
    int result = 4;

    File file = new File(licenseFile);
    if (file.exists() && file.isFile())
    {
      String[] licServer = parseLicenseFile(file);
      licServer = isLicServerAdressValid(licServer);
      if (licServer.length == 2)
        result = checkConnection(licServer);
    }
    else
    {
      // At most two parts, so further "@" characters stay in the second part.
      String[] licServer = licenseFile.split("@", 2);
      licServer = isLicServerAdressValid(licServer);
      if (licServer.length == 2)
        result = checkConnection(licServer);
    }
    return result;
  }

  /**
   * Probes the host and port of the first IOR in <domainDir><domainName>.cfg; returns 4 when the
   * file is missing or holds no IOR.
   */
  public int checkDomainConnection()
  {
    int result = 4;
    File file = new File(this.getDomainDir() + File.separator + this.getDomainName() + ".cfg");
    if (file.exists() && file.isFile())
    {
      Map<String, IORHelper> map = parseDomainCFGFile(file);
      Iterator<IORHelper> iter = map.values().iterator();
      // The map keeps file order, so the first IOR found in the file is used.
      if (iter.hasNext())
      {
        IORHelper h = iter.next();
        String[] str = new String[2];
        str[0] = h.getHost();
        Integer i = h.getPort();
        str[1] = i.toString();

        result = checkConnection(str);
      }
    }
    return result;
  }

  /**
   * Adding any mouse listener makes the visible glass pane receive mouse events, so clicks do not
   * reach the components below while the wait cursor is shown.
   */
  static MouseAdapter mouseListener = new MouseAdapter()
      {
      };
  /**
   * The component's top-level ancestor must be a RootPaneContainer such as a JFrame or JDialog;
   * the glass pane then shows the wait cursor and takes mouse input.
   */
  public static void startWaitCursor(JComponent component)
  {
    RootPaneContainer root =
        (RootPaneContainer) component.getTopLevelAncestor();
    root.getGlassPane().setCursor(
        new Cursor(Cursor.WAIT_CURSOR));
    root.getGlassPane().addMouseListener(mouseListener);
    root.getGlassPane().setVisible(true);
  }

  /**
   * Undoes startWaitCursor on the same top-level window: default cursor, listener removed, glass
   * pane hidden.
   */
  public static void stopWaitCursor(JComponent component)
  {
    RootPaneContainer root =
        (RootPaneContainer) component.getTopLevelAncestor();
    root.getGlassPane().setCursor(
        new Cursor(Cursor.DEFAULT_CURSOR));
    root.getGlassPane().removeMouseListener(mouseListener);
    root.getGlassPane().setVisible(false);
  }
}
