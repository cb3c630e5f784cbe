/*
 * Collects crash diagnostics, stores them as report files and uploads them as form posts.
 * saveException gathers extra lines for a throwable, renders them with buildReport and writes a
 * file named by a random UUID with a .stacktrace or .sstacktrace suffix; a silent report triggers
 * submitStackTraces at once. submitStackTraces uploads native crash dumps first, then every saved
 * report file, deleting each after its attempt. buildReport, sendReport and the diagnostic helpers
 * read the context, upgradeHistory and provider fields, so these must be set before any report is
 * built. saveException works through the static instance field, and when that is null nothing is
 * saved.
 */
package net.hockeyapp.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteFullException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.hockeyapp.android.Constants;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.voip2.VoipBuilder2;
import ru.pelraro.woof.DeviceInfo;
import ru.pelraro.woof.VersionPreferences;
import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.util.ContactsHelper;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.SizeCounter;
import ru.pelraro.woof.util.ViewUtils;

public class CrashManager {

  public static final String TAG = CrashManager.class.getSimpleName();
  /**
   * Unit labels indexed by the power of 1024 that formatSize computes, so index 0 is plain bytes
   * and index 3 is gigabytes.
   */
  private static final String[] SIZE_UNITS = new String[]{"B", "KB", "MB", "GB"};

  @SuppressLint("StaticFieldLeak")
  public static CrashManager instance;
  /**
   * Held only around the null check of instance in saveException.
   */
  public static final Object INSTANCE_LOCK = new Object();

  /**
   * Source of the upgrade-history header line; buildReport reads it without a null check.
   */
  public VersionPreferences upgradeHistory;
  /**
   * Must be the application object, because buildReport casts it to the application class to read
   * its start time; it also supplies the package manager and file access.
   */
  public Context context;
  /**
   * Each provider field is read with get() at the point of use instead of being cached in this
   * class.
   */
  org.androidannotations.api.d<HttpClientProvider> httpProvider;
  org.androidannotations.api.d<ProfileStore> profileProvider;
  org.androidannotations.api.d<ChatSessionController> clProvider;
  org.androidannotations.api.d<DeviceInfo> deviceIdProvider;
  org.androidannotations.api.d<ContactsHelper> fastArrayPoolProvider;

  /**
   * Per-file failures are logged and the loop moves on, so one bad file does not stop the others
   * from being sent.
   */
  public void submitStackTraces() {
    // Any failure while listing or handling dumps ends in the outer catch, so the saved-report
    // pass below still runs.
    try {
      String[] files = VoipBuilder2.GetCrashDumpFiles(context);
      if (files != null && files.length != 0) {
        for (String f : files) {
          FileInputStream inStream = null;
          try {
            inStream = new FileInputStream(f);
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            IoUtils.copyStream(inStream, stream);
            byte[] bytes = stream.toByteArray();
            // Decoded with the platform default charset and sent as a non-silent report with no
            // extra diagnostic lines.
            String result = new String(bytes);
            String report = buildReport(result, false, Collections.<String>emptyList());
            String contact = getContact();
            sendReport(report, contact);
          } catch (Exception e) {
            Logger.logException(e, "CrashManager send crash error");
          } finally {
            ViewUtils.closeQuietly(inStream);
            // Deletion sits in finally, so a dump whose upload throws is still removed and is not
            // attempted again.
            new File(f).delete();
          }
        }
      }
    } catch (Exception e) {
      // ignore
    }

    File dir = new File(Constants.FILES_PATH + "/");
    // Creating the directory first means a first run sees an empty listing; a null listing is
    // still treated as empty below.
    dir.mkdir();
    String[] list = dir.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // Silent and non-silent reports are both picked up here; the suffix only matters when the
        // file is written.
        return name.endsWith(".sstacktrace") || name.endsWith(".stacktrace");
      }
    });

    List<String> filenames = list == null ? Collections.<String>emptyList() : Arrays.asList(list);
    if (filenames == null) {
      Logger.logMisc("CrashManager.submitStackTraces(): list is null.");
    } else {
      for (String filename : filenames) {
        StringBuilder stacktrace = new StringBuilder();
        BufferedReader reader = null;
        try {
          reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
          String line = null;
          String contact = "";
          // readLine strips line terminators, so each kept line gets the platform separator back;
          // a file with no contact line is sent with an empty contact.
          String lineSeparator = System.getProperty("line.separator");
          while ((line = reader.readLine()) != null) {
            // buildReport writes the login as a line "contact: <login>"; substring(9) drops the
            // nine characters of that prefix, so "contact: u1" yields "u1", which goes to the
            // separate contact field and is left out of the raw text.
            if (line.startsWith("contact: ")) {
              contact = line.substring(9);
            } else {
              stacktrace.append(line).append(lineSeparator);
            }
          }
          sendReport(stacktrace.toString(), contact);
        } catch (Exception e) {
          Logger.logException(e, "CrashManager send crash error");
        } finally {
          ViewUtils.closeQuietly(reader);
          try {
            // Deleted in finally after every attempt, so a failed upload is not retried; a failed
            // deletion is only printed.
            context.deleteFile(filename);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Silent selects the .sstacktrace suffix, the "(silent)_" markers and an immediate upload;
   * additionalInfo strings become header lines ahead of the generated diagnostics.
   */
  public static void saveException(Throwable throwable, boolean silent, String... additionalInfo) {
    synchronized (INSTANCE_LOCK) {
      if (instance == null) {
        Log.e(TAG, "Failed to send report: crash manager is not registered", throwable);
        return;
      }
    }
    final CrashManager manager = instance;
    // ReportLimiter may refuse the throwable, and a refused report is only logged.
    if (ReportLimiter.isLimitExceeded(throwable)) {
      Logger.logException(throwable, "Skip report: limit exceeded");
      return;
    }
    if (throwable instanceof LimitedException) {
      LimitedException limitedException = (LimitedException) throwable;
      // only one of sampleRate limited exceptions is reported
      boolean shouldSave = LimitedException.random.nextInt(limitedException.sampleRate) == 0;
      if (!shouldSave) {
        return;
      }
      // A kept LimitedException is reported as its cause, or as itself when it has none.
      Throwable cause = throwable.getCause();
      throwable = cause != null ? cause : throwable;
    }
    // Copied into an ArrayList because Arrays.asList is fixed-size and lines are appended below.
    List<String> infos = new ArrayList<>(Arrays.asList(additionalInfo));
    // A full-database error anywhere in the cause chain adds a disk-usage line, which sizes the
    // data directory and download folders recursively.
    if (hasCause(throwable, SQLiteFullException.class)) {
      infos.add("Disk usage: " + manager.getDiskUsage());
    }
    // Only a top-level OutOfMemoryError, not one nested as a cause, adds the memory, contact-count
    // and pool-size lines.
    if (throwable instanceof OutOfMemoryError) {
      infos.add("Memory: " + MemoryStats.describe());
      infos.add("Contacts: " + manager.getContactInfo());

      ContactsHelper pool = manager.fastArrayPoolProvider.get();
      int poolSize;
      if (pool == null) {
        poolSize = -1;
      } else {
        // One-element array handed to SizeCounter so the count can be read back after forEach; -1
        // marks a null pool, distinct from an empty pool's 0.
        final int[] count = {0};
        pool.pool.forEach(new SizeCounter(pool, count));
        poolSize = count[0];
      }
      infos.add("FastArrayPool approx size: " + poolSize);
    }
    int pid = android.os.Process.myPid();
    // Counts entries under /proc/<pid>/fd as open descriptors; when the listing fails the line
    // reads "null (<pid>)".
    String[] opens = new File("/proc/" + pid + "/fd").list();
    String filesOpened = "Opened files: " + (opens == null ? "null (" + pid + ")" : opens.length + "");
    infos.add(filesOpened);
    infos.add("Threads: " + countThreads());

    final StringWriter stacktraceWrite = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(stacktraceWrite);
    throwable.printStackTrace(printWriter);
    // A random UUID name keeps separate reports from overwriting each other.
    String filename = UUID.randomUUID().toString();
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(Constants.FILES_PATH + "/" + filename + (silent ? ".sstacktrace" : ".stacktrace")));
      String stacktrace = stacktraceWrite.toString();
      writer.write(manager.buildReport(stacktrace, silent, infos));
      writer.flush();
      // Only silent reports are uploaded at once; non-silent ones, such as those from the crash
      // handler, wait for a later submitStackTraces call.
      if (silent) {
        manager.submitStackTraces();
      }
    } catch (Exception another) {
      // A write failure is only logged and that report is lost, but no exception escapes to the
      // caller, which may be the crash handler.
      Log.e(TAG, "Error saving exception stacktrace!\n", another);
    } finally {
      ViewUtils.closeQuietly(writer);
    }
  }

  /**
   * Reads the static system thread group by reflection and returns its activeCount, an estimate of
   * live threads; returns 0 when neither field can be reached.
   */
  private static int countThreads() {
    int threads = 0;
    try {
      Field field = getThreadGroupField();
      field.setAccessible(true);
      ThreadGroup group = (ThreadGroup) field.get(null);
      threads = group.activeCount();
    } catch (NoSuchFieldException e) {
      Log.e("###", "Could not obtain thread count", e);
    } catch (IllegalAccessException e) {
      Log.e("###", "Could not obtain thread count", e);
    }
    return threads;
  }

  /**
   * Tries systemThreadGroup and falls back to mSystem; if both are missing, the second
   * NoSuchFieldException reaches countThreads.
   */
  private static Field getThreadGroupField() throws NoSuchFieldException {
    try {
      return ThreadGroup.class.getDeclaredField("systemThreadGroup");
    } catch (NoSuchFieldException ignored) {
      return ThreadGroup.class.getDeclaredField("mSystem"); // fallback
    }
  }

  /**
   * Any Throwable from the controller becomes an "ERROR: ..." string, so this diagnostic line is
   * always produced.
   */
  private String getContactInfo() {
    String info;
    try {
      ChatSessionController chatSessionController = clProvider.get();
      info = "in CL: " + chatSessionController.countInContactList() + ", by id: " + chatSessionController.countById();
    } catch (Throwable e) {
      info = "ERROR: " + e;
    }
    return info;
  }

  /**
   * Produces text such as "internal: [databases: 2.0 MB, files: 512 B]: 2.1 MB, storage: 40.0 MB";
   * the bracket lists only subdirectories with a nonzero size, while the total after it also
   * counts plain files at the top of the data directory.
   */
  private String getDiskUsage() {
    StringBuilder builder = new StringBuilder();
    PackageManager pm = context.getPackageManager();

    PackageInfo info;
    try {
      info = pm.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      return e.toString();
    }
    File dir = new File(info.applicationInfo.dataDir);

    long totalDirSize = 0;
    builder.append("internal: [");
    boolean first = true;
    for (File subDir : dir.listFiles()) {
      long dirSize = computeSize(subDir);
      totalDirSize += dirSize;
      if (subDir.isDirectory() && dirSize > 0) {
        if (first) {
          first = false;
        } else {
          builder.append(", ");
        }
        builder.append(subDir.getName()).append(": ").append(formatSize(dirSize));
      }
    }
    builder.append("]: ").append(formatSize(totalDirSize));
    // The download locations for the any, image and video types are summed into one storage
    // figure.
    appendStorageUsage(builder, "storage", IoUtils.getDownloadFile(context, "*/*", ""),
        IoUtils.getDownloadFile(context, "image/*", ""),
        IoUtils.getDownloadFile(context, "video/*", ""));
    return builder.toString();
  }

  /**
   * Sums the non-null dirs; a null entry adds " + ???" after the size to show part is unknown, and
   * when every entry is null, or none is given, the value is "unavailable".
   */
  private void appendStorageUsage(StringBuilder builder, String name, File... dirs) {
    builder.append(", ").append(name).append(": ");
    long allDirs = 0;
    boolean hasNulls = false;
    boolean ok = false;
    for (File dir : dirs) {
      if (dir == null) {
        hasNulls = true;
      } else {
        ok = true;
        allDirs += computeSize(dir);
      }
    }
    if (ok) {
      builder.append(formatSize(allDirs));
      if (hasNulls) {
        builder.append(" + ???");
      }
    } else {
      builder.append("unavailable");
    }
  }

  /**
   * Size in bytes: a file counts its length, a directory the recursive sum of its children, and an
   * unlistable directory or a path that is neither counts 0.
   */
  private long computeSize(File dir) {
    long total = 0;
    if (dir.isDirectory()) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File file : files) total += computeSize(file);
      }
    } else if (dir.isFile()) {
      total += dir.length();
    }
    return total;
  }

  /**
   * Below 1024 the value prints as whole bytes, e.g. "1023 B"; otherwise order is the floor of the
   * log base 1024, so 1536 gives a ratio near 1.06, order 1 and "1.5 KB", and 3,145,728 gives
   * order 2 and "3.0 MB"; Locale.US keeps the decimal point a dot.
   */
  private static String formatSize(long bytes) {
    String result;
    if (bytes < 1024) {
      result = bytes + " " + SIZE_UNITS[0];
    } else {
      int order = (int) (Math.log(bytes) / Math.log(1024));
      result = String.format(Locale.US, "%.1f %s", bytes / Math.pow(1024, order), SIZE_UNITS[order]);
    }
    return result;
  }

  /**
   * Walks e and then each cause, comparing exact classes, so a subclass of causeClass does not
   * match; a RuntimeException wrapping a SQLiteFullException fails the first test, moves to the
   * cause and returns true, while a chain that runs out of causes returns false.
   */
  private static <E extends Throwable> boolean hasCause(Throwable e, Class<E> causeClass) {
    Throwable cause = e.getCause();
    while (e.getClass() != causeClass) {
      if (cause == null) {
        return false;
      }
      Throwable tmp = cause.getCause();
      e = cause;
      cause = tmp;
    }
    return true;
  }

  /**
   * Lays out header lines, a contact or device-id line, uptime, installer, each additionalInfo
   * line, the date and a blank line, then the stack trace; submitStackTraces later pulls the
   * contact line back out.
   */
  private String buildReport(String stacktrace, boolean silent, Iterable<String> additionalInfo) {
    StringBuilder builder = new StringBuilder();
    builder.append("Package: ").append(Constants.APP_PACKAGE).append("\n").
        append("Version: ").append(getAppVersion()).append("\n").
        append("Android: ").append(Constants.ANDROID_VERSION).append("\n").
        append("Manufacturer: ").append(Constants.PHONE_MANUFACTURER).append("\n").
        append("Model: ").append(Constants.PHONE_MODEL).append("\n").
        append("Silent: ").append(silent).append("\n").
        append("Upgrade history: ").append(upgradeHistory.versionHistory().get()).append("\n");
    String contact = getContact();
    // getContact returns a placeholder when there is no profile, so the device id is used only
    // when the profile's login is empty or null.
    if (TextUtils.isEmpty(contact)) {
      builder.append("DeviceId: ").append(deviceIdProvider.get().getDeviceId()).append('\n');
    } else {
      builder.append("contact: ").append(contact).append('\n');
    }
    WoofApplication application = (WoofApplication) context;
    // Difference between elapsedRealtime and the application's startTime field; the cast throws if
    // context is not that application class.
    builder.append("Uptime: ").append(SystemClock.elapsedRealtime() - application.startTime).append('\n');
    builder.append("Installer: ").append(getInstallerPackageName()).append('\n');
    for (String a : additionalInfo) {
      builder.append(a).append('\n');
    }

    builder.append("Date: ").append(new Date()).append("\n")
        .append("\n");
    // Silent traces are marked at the start and after each "Caused by: ", so "Caused by:
    // java.io.IOException" becomes "Caused by: (silent)_java.io.IOException"; the pattern has no
    // regex metacharacters, so replaceAll matches it literally.
    if (silent) {
      builder.append("(silent)_");
      builder.append(stacktrace.replaceAll("Caused by: ", "Caused by: (silent)_"));
    } else {
      builder.append(stacktrace);
    }
    return builder.toString();
  }

  /**
   * Returns versionCode as text, or the exception text when the package is not found, so the
   * report is still built.
   */
  private String getAppVersion() {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return String.valueOf(info.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      return e.toString();
    }
  }

  /**
   * A null installer becomes "n/a" and any failure becomes its message, so the header line is
   * always filled.
   */
  private String getInstallerPackageName() {
    String res;
    try {
      res = context.getPackageManager().getInstallerPackageName(context.getPackageName());
      if (res == null) {
        res = "n/a";
      }
    } catch (Throwable e) {
      res = e.toString();
    }
    return res;
  }

  /**
   * Posts a form with fields raw, userID (the device id) and contact, blocking on execute; network
   * errors propagate as IOException to submitStackTraces, which logs them per file, and a
   * non-success response is only logged with its body, which is closed in finally either way.
   */
  private void sendReport(String stacktrace, String login) throws IOException {
    FormBody.Builder formBuilder = new FormBody.Builder()
        .add("raw", stacktrace)
        .add("userID", deviceIdProvider.get().getDeviceId())
        .add("contact", login);
    FormBody requestBody = formBuilder.build();

    Request request = new Request.Builder()
        .url("https://rink.hockeyapp.net/api/2/apps/YOUR_APP_ID/crashes/")
        .method("POST", requestBody)
        .build();
    Response httpResponse = httpProvider.get().client.newCall(request).execute();
    try {
      if (!httpResponse.isSuccessful()) {
        Log.e("HockeyApp", "Failed to send crash report: " + httpResponse + ": " + httpResponse.body().string());
      }
    } finally {
      ViewUtils.closeQuietly(httpResponse.body());
    }
  }

  private String getContact() {
    Profile profile = profileProvider.get().getProfile();
    // Returns the profile's login, or a placeholder string when no profile is stored.
    return profile == null ? "UNKNOWN: profile == null" : profile.credentials.getLogin();
  }
}
