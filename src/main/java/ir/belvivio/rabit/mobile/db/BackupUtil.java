/*
 * Copies the app's SQLite database file into a backup folder, zips the copy beside itself, deletes
 * the raw copy and then sends an ACTION_MEDIA_MOUNTED broadcast. The internal path resolves to a
 * folder under the primary external storage root. The external path resolves under the
 * SECONDARY_STORAGE environment variable. Both paths share compress. backUpInThread names each
 * backup by the current minute on a background thread, then prunes the oldest entry once the
 * folder holds at least BACKUP_MAX_COUNT entries.
 */
package ir.belvivio.rabit.mobile.db;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupUtil {
    /**
     * Relative folder appended to the secondary-storage path; only getExternalBackupDir uses it.
     */
    public static final String BACKUP_DIR = "Digit//Backup//";
    /**
     * Pruning starts when the folder holds this many entries or more, and each pruning pass
     * removes just one.
     */
    public static final int BACKUP_MAX_COUNT = 30;

    public static void backUpInThread(final Context context) {
        new Thread(()->{
            // The twelve-digit minute stamp sorts alphabetically in time order, which the
            // oldest-first name sort relies on. Two runs in the same minute share a name, and the
            // later zip replaces the earlier one.
            backupToInternal(context, new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
            // Runs after the backup on the same thread, so the count includes the backup just
            // made.
            removeOldBackupFromInternal(context);
        }).start();
    }

    public static void backupToInternal(Context context, String fileName) {
        FileChannel src = null;
        FileChannel dst = null;
        File file;
        try {
            File  backupDir  = getInternalBackupDir();
            backupDir.mkdirs();
            File currentDB  = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
            file  = new File(backupDir, fileName);
            file.setExecutable(true);
            file.setReadable(true);
            file.setWritable(true);
            // With no database file yet, nothing is copied, but the broadcast below is still sent.
            if (currentDB.exists()) {
                src = new FileInputStream(currentDB).getChannel();
                dst = new FileOutputStream(file).getChannel();
                dst.transferFrom(src, 0, src.size());
                // The channels are closed before compress so the zip reads the complete copy.
                // Closing them again in finally has no effect.
                src.close();
                dst.close();
                compress(file);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no result to check.
            e.printStackTrace();
        } finally {
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null){
                    dst.close();
                }
            } catch (Exception ignored) {

            }
        }
    }

    public static void removeOldBackupFromInternal(Context context) {
        // Names are compared as plain strings, so for timestamp names the first entry after
        // sorting is the oldest backup.
        Comparator<File> fileComparator = (p1, p2) -> p1.getName().compareTo(p2.getName());
        try {
            File backupDir  = getInternalBackupDir();
            File[] listFile = backupDir.listFiles();
            // Every entry in the folder is counted, not only backups. For example, 30 entries drop
            // to 29 after one call.
            if (listFile.length >= BACKUP_MAX_COUNT) {
                List<File> files = Arrays.asList(backupDir.listFiles());
                Collections.sort(files, fileComparator);
                File oldestFile = files.get(0);
                oldestFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no backup was written, e.g. on a device without secondary storage.
     */
    public static boolean backupToExternal(Context context, String fileName) {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            String packageName = context.getPackageName();

            File dest = getExternalBackupDir();

            File data = Environment.getDataDirectory();
            // The database is located by its path under the system data directory, not through
            // context.getDatabasePath as backupToInternal does.
            String currentDBPath = "//data//" + packageName + "//databases//" + DatabaseHelper.DATABASE_NAME;
            File currentDB = new File(data, currentDBPath);
            File file = new File(dest, fileName);
            file.getParentFile().mkdirs();
            file.setExecutable(true);
            file.setReadable(true);
            file.setWritable(true);

            if (currentDB.exists()) {

                src = new FileInputStream(currentDB).getChannel();
                dst = new FileOutputStream(file).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                compress(file);
            }
            // Unlike backupToInternal, this broadcasts the backup folder itself rather than the
            // storage root.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + dest.getAbsolutePath())));
            // Returns true whenever a source database existed. A failure inside compress is logged
            // there and still yields true.
            return currentDB.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try{
            if (src != null)
                src.close();
            }catch(Exception e){}
            try{
            if (dst != null)
                dst.close();
            }catch(Exception e){}
        }
    }

    public static File getInternalBackupDir() throws Exception {
        try {
            // Despite the method name, this folder sits under the primary external storage root.
            // Exceptions are logged and rethrown to the caller.
            return new File(Environment.getExternalStorageDirectory(), "Digit/Backup/");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static File getExternalBackupDir() throws Exception {
        try {
            // If SECONDARY_STORAGE is unset, getenv returns null and new File throws
            // NullPointerException. That is logged, rethrown, and turned into false by
            // backupToExternal.
            return new File(new File(System.getenv("SECONDARY_STORAGE")).getAbsolutePath() + File.separator + BACKUP_DIR);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Zips the file into "<name>.zip" beside it and deletes the original.
    private static void compress(File toBeCompressedFile) {
        FileOutputStream zipFos = null;
        try {
            File outFile = new File(toBeCompressedFile.getAbsolutePath() + ".zip");
            // Removes a zip left by an earlier backup with the same name, so the new one replaces
            // it.
            if (outFile.exists()) {
                outFile.delete();
            }
            zipFos = new FileOutputStream(toBeCompressedFile.getAbsolutePath() + ".zip");
            ZipOutputStream zipOut = new ZipOutputStream(zipFos);
            // The single entry inside the zip carries the raw copy's name, without the .zip
            // suffix.
            ZipEntry zipEntry = new ZipEntry(toBeCompressedFile.getName());
            zipOut.putNextEntry(zipEntry);
            final byte[] bytes = new byte[1024];
            int length = 0;
            FileInputStream fis = new FileInputStream(toBeCompressedFile);
            // Copies the file in 1 KB chunks until read returns -1 at the end of the file.
            while ((length = fis.read(bytes)) > 0) {
                zipOut.write(bytes, 0, length);
            }
            fis.close();
            zipOut.closeEntry();
            zipOut.close();
            // Runs only after the zip is fully written. If an IOException occurs earlier, the raw
            // copy stays and the zip may be incomplete.
            toBeCompressedFile.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the underlying stream when an exception skipped zipOut.close.
            if (zipFos != null) {
                try {
                    zipFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
