/*
 * Gives named loggers that write straight to the Android log, plus a static background loop that
 * copies logcat output into dated files on external storage. startLogging runs a thread that
 * deletes day folders older than two days, dumps the logcat buffer into a new file, then sleeps;
 * stopLogging interrupts it. cleanOldLogs and dumpLogcat both lock on the class, so pruning and
 * dumping never overlap. Files go under a root folder, a per-day subfolder and a timestamped name,
 * and nothing is written while free space stays at or below 20 MB.
 */
package unnamed;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.priveria.shc.main.live.MediaLive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

public class LogManager
{
   private static String         tag                 = "iy";
   /**
    * Stays false until enableLogging is called, and startLogging does nothing while it is false.
    */
   private static boolean        loggingEnabled      = false;
   private static String         logDir              = CameraUtils.getExternalStorageRoot() + File.separator + "MyCam_log";
   private static String         exLogDir            = CameraUtils.getExternalStorageRoot() + File.separator + "MyCam_exlog";
   /**
    * 600,000 ms between dumps by default.
    */
   private static int            logIntervalMs       = 10 * 60 * 1000; // 10분
   /**
    * 180,000 ms, used instead while the XMPP context is a MediaLive screen.
    */
   private static int            mediaLiveIntervalMs = 3 * 60 * 1000;
   /**
    * 20,971,520 bytes; at or below this much free space getLogFile prunes day folders and may
    * refuse to create a file.
    */
   private static long           minStorageSpace     = 20 * 1024 * 1024;
   /**
    * 172,800,000 ms, computed in int arithmetic, which still fits below Integer.MAX_VALUE before
    * widening to long.
    */
   private static long           maxLogAgeMs         = 2 * 24 * 60 * 60 * 1000;
   /**
    * Holds the one logging thread; startLogging checks isLoggingThreadAlive before replacing it.
    */
   private static Thread         logThread           = null;
   private final String          name;
   
   
   
   /** A named logger for the service classes (CamServiceManager, ConfigReader, RemoteSession). */
   public LogManager(final String name) {
      this.name = name;
   }
   
   
   
   public void info(final String message) {
      android.util.Log.i(name, message);
   }
   
   
   
   /**
    * Two-argument forms put the source and a colon before the message, e.g. source "init" logs
    * "init: message".
    */
   public void info(final String source, final String message) {
      android.util.Log.i(name, source + ": " + message);
   }
   
   
   
   public void warn(final String message) {
      android.util.Log.w(name, message);
   }
   
   
   
   public void warn(final String source, final String message) {
      android.util.Log.w(name, source + ": " + message);
   }
   
   
   
   public void error(final String source, final String message) {
      android.util.Log.e(name, source + ": " + message);
   }
   
   
   
   public void debug(final String source, final String message) {
      android.util.Log.d(name, source + ": " + message);
   }
   
   
   public static void enableLogging() {
      loggingEnabled = true;
   }
   
   
   
   public static boolean isLoggingEnabled() {
      return loggingEnabled;
   }
   
   
   
   // 로그 디렉터리에서 2일 지난 파일/디렉터리 삭제
   public static void cleanOldLogs(final boolean bExCleanup) {
      // Shares the class lock with dumpLogcat, so a folder is never pruned while a dump is writing
      // into it.
      synchronized (LogManager.class) {
         File logFolder;
         
         if (bExCleanup)
            logFolder = new File(exLogDir);
         else
            logFolder = new File(logDir);
         
         if (logFolder.exists()) {
            final File[] files = logFolder.listFiles();
            if (files != null)
               for (final File file : files) {
                  // Age is measured from lastModified. deleteRecursively removes only directories,
                  // so what goes here is the per-day folders; a plain file older than two days
                  // stays.
                  if (System.currentTimeMillis() - file.lastModified() > maxLogAgeMs)
                     deleteRecursively(file);
               }
         }
      }
   }
   
   
   
   private static void deleteRecursively(final File file) {
      // Does nothing unless given an existing directory; children are deleted depth first so each
      // directory is empty when its own delete runs.
      if (file != null && file.exists() && file.isDirectory()) {
         final File[] files = file.listFiles();
         if (files != null)
            for (final File child : files)
               if (child != null && child.exists()) {
                  if (child.isDirectory())
                     deleteRecursively(child);
                  else
                     child.delete();
               }
         file.delete();
      }
   }
   
   
   
   private static File getLogFile(final boolean bExCleanup) {
      File logFolder;
      
      if (bExCleanup)
         logFolder = new File(exLogDir);
      else
         logFolder = new File(logDir);
      
      // Right after creation the folders and the file are made readable, writable and executable
      // by the owner only.
      if (!logFolder.exists()) {
         logFolder.mkdirs();
         logFolder.setReadable(true);
         logFolder.setWritable(true);
         logFolder.setExecutable(true, true);
      }
      
      final long currMs = System.currentTimeMillis();
      // The day folder name (yyyy-MM-dd) and the file name (yyyyMMdd_HHmmss.txt) both come from
      // the same currMs, so they agree even across midnight.
      final String lastFolderName = new SimpleDateFormat("yyyy-MM-dd").format(currMs);
      
      final File lastFolder = new File(logFolder, lastFolderName);
      if (!lastFolder.exists()) {
         lastFolder.mkdirs();
         lastFolder.setReadable(true);
         lastFolder.setWritable(true);
         lastFolder.setExecutable(true, true);
      }
      final String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(currMs) + ".txt";
      final File logFile = new File(lastFolder, fileName);
      
      // 여유 공간이 20MB 이하일때 날짜 디렉터리부터 삭제
      if (lastFolder.getUsableSpace() <= minStorageSpace) {
         "MIN_STORAGE_SPACE = ".concat(String.valueOf(minStorageSpace));
         // Day folders are deleted in listFiles order, and the loop stops as soon as free space
         // rises above the threshold.
         final File[] files = logFolder.listFiles();
         
         for (final File file : files) {
            if (file.isDirectory()) {
               "delete = ".concat(file.getAbsolutePath());
               deleteRecursively(file);
            }
            
            if (lastFolder.getUsableSpace() > minStorageSpace)
               break;
         }
      }
      
      // 여유 공간이 부족하면 null
      if (lastFolder.getUsableSpace() <= minStorageSpace)
         return null;
      
      
      // A createNewFile failure is only printed; the File is still returned, and dumpLogcat's open
      // with MODE_CREATE creates it then.
      if (!logFile.exists()) {
         try {
            logFile.createNewFile();
            logFile.setReadable(true);
            logFile.setWritable(true);
            logFile.setExecutable(true, true);
         }
         catch (final IOException e) { e.printStackTrace(); }
      }
      "getAbsolutePath = ".concat(logFile.getAbsolutePath());
      return logFile;
   }
   
   
   
   public static void startLogging() {
      // Needs enableLogging first; a second call while the thread is alive is ignored.
      if (loggingEnabled && !isLoggingThreadAlive()) {
         logThread = new Thread(
               new Runnable()
               {
                  @Override
                  public void run() {
                     // Loops until interrupted; an interrupt that arrives mid-iteration makes the
                     // next sleep throw at once, which ends the thread.
                     while (true) {
                        // 2일 지난 로그 파일/폴더를 삭제한다.
                        cleanOldLogs(false);
                        dumpLogcat(false);
                        
                        int sleepTime = logIntervalMs;
                        try {
                           // Picks the 3-minute interval when the XmppControl context is a
                           // MediaLive instance; any failure here keeps the 10-minute default.
                           final Context context = XmppControl.getInstance().context;
                           if (context != null && context.getClass().equals(MediaLive.class))
                              sleepTime = mediaLiveIntervalMs;
                        }
                        catch (final Exception e) { e.printStackTrace(); }
                        "startWriteLog sleepTime = ".concat(String.valueOf(sleepTime));
                        
                        flushLog();
                        
                        try { Thread.sleep(sleepTime); }
                        catch (final InterruptedException e) { return; }
                     }
                  }
               });
         logThread.start();
      }
   }
   
   
   
   public static void stopLogging() {
      if (isLoggingThreadAlive()) {
         // Clearing the field lets a later startLogging create a fresh thread; the old one exits
         // at its next sleep.
         logThread.interrupt();
         logThread = null;
      }
   }
   
   
   
   public static void onLogStart() {
   }
   
   
   
   public static void onLogStop() {
   }


   
   public static void onLogPause() {
   }
   
   
   
   public static void d() {
   }
   
   
   
   public static void e() {
   }
   
   
   
   public static void i() {
   }
   
   
   
   public static void info() {
   }
   
   
   
   public static void debug() {
   }
   
   
   
   public static void log() {
   }
   
   
   
   public static void logDebug() {
   }
   
   
   
   public static void logInfo() {
   }
   
   
   
   public static void logVerbose() {
   }
   
   
   
   public static void logStop() {
   }
   
   
   
   public static void logError() {
   }
   
   
   
   public static void trace() {
   }
   
   
   
   public static void traceWithEndMark() {
   }
   
   
   
   public static void onLogTrace() {
   }
   
   
   
   public static void onLogEvent() {
   }
   
   
   
   public static void onLogInfo() {
   }
   
   
   
   public static void onLogResume() {
   }
   
   
   
   public static void onDebugLog() {
   }
   
   
   
   public static void onLogDebug() {
   }
   
   
   
   public static void onLogStart(final String message) {
      // Logs at debug level under the shared static tag, not under a logger name as the instance
      // methods do.
      android.util.Log.d(tag, message);
   }
   
   
   
   public static void onLogStop(final String message) {
      android.util.Log.d(tag, message);
   }
   
   
   
   private static boolean isLoggingThreadAlive() {
      // A thread that has finished, or was never started, counts as not alive.
      return logThread != null && logThread.isAlive();
   }
   
   
   
   private static boolean containsErrorKeyword(final String line) {
      // Blank lines never match. Other lines are lower-cased first, so e.g. "E/AndroidRuntime"
      // matches "androidruntime".
      if (!CameraUtils.isBlank(line)) {
         try {
            final String lowerLine = line.toLowerCase();
            final String[] keyword = {"fatal", "androidruntime"};
            for (final String element : keyword)
               if (lowerLine.contains(element))
                  return true;
         }
         catch (final Exception e) { e.printStackTrace(); }
      }
      return false;
   }



   public static void flushLog()
   {
   }
   
   
   
   public static void dumpLogcat(final boolean bExCleanup) {
      // Holds the class lock for the whole dump, including the logcat process, so only one dump or
      // prune runs at a time.
      synchronized (LogManager.class) {
         Process logcat = null;
         BufferedReader reader = null;
         
         try {
            final StringBuilder log = new StringBuilder();
            
            final File logFile = getLogFile(bExCleanup);
            // Returning here also skips the logcat -c at the end, so the buffer keeps its lines
            // for the next attempt.
            if (logFile == null)
               return;
            
            // -d prints the current buffer and exits, so readLine reaches end of stream instead of
            // blocking.
            logcat = Runtime.getRuntime().exec("/system/bin/logcat -d -v time *:V");
            reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            
            final String lineSeparator = System.getProperty("line.separator");
            
            // 현재 프로세스 또는 오류 키워드가 포함된 줄만 기록
            String pid = android.os.Process.myPid() + "";
            String line = "";
            while ((line = reader.readLine()) != null) {
               // The pid is matched as a substring, so a line is kept whenever those digits appear
               // anywhere in it; lines flagged by containsErrorKeyword are kept too.
               if (line.contains(pid) || containsErrorKeyword(line)) {
                  log.append(line);
                  log.append(lineSeparator);
               }
            }
            
            // The whole filtered dump is built in memory first; an OutOfMemoryError is caught
            // below and leaves the file unwritten.
            final byte[] bytes = log.toString().getBytes();
            
            // Opened in append mode, though each run normally gets a new timestamped file name.
            final ParcelFileDescriptor parcel = ParcelFileDescriptor.open(logFile,
                  ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                  | ParcelFileDescriptor.MODE_APPEND | ParcelFileDescriptor.MODE_WORLD_READABLE
                  | ParcelFileDescriptor.MODE_WORLD_WRITEABLE);
            final FileOutputStream output = new FileOutputStream(parcel.getFileDescriptor());
            output.write(bytes, 0, bytes.length);
            output.flush();
            output.close();
         }
         catch (final OutOfMemoryError e) { e.printStackTrace(); }
         catch (final Exception e) { e.printStackTrace(); }
         finally {
            if (reader != null)
               try { reader.close(); }
               catch (final IOException e) { e.printStackTrace(); }

            if (logcat != null)
               try { logcat.destroy(); }
               catch (final Exception e) { e.printStackTrace(); }
         }
         
         // Clears the logcat buffer after a dump so the next dump does not repeat the same lines;
         // this also runs when the dump threw.
         try { Runtime.getRuntime().exec("/system/bin/logcat -c"); }
         catch (final Exception e) { e.printStackTrace(); }
      }
   }
}
