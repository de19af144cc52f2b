/*
 * Checks that a save made through the questionee list writes a zip of the SQLite database into the
 * internal backup folder and trims the folder to the 30 newest zips. The test first checks that no
 * backup is made before the database exists. It then fills the folder with 30 dummy zips, adds a
 * questionee through the add dialog, waits for the backup, and inspects the names, their order and
 * the zip's single entry.
 */
package ir.belvivio.rabit.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.QuestioneeListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J30: a save backs the database up as a zip in the backup folder; the newest 30 are kept. */
public class BackupUtilTest extends AppTest {

    /**
     * Names are equal-length digit strings, so sorting them as text puts them in numeric order,
     * with the oldest first.
     */
    private static String[] zips(File dir) {
        String[] names = dir.list((d, n) -> n.endsWith(".zip"));
        Arrays.sort(names);
        return names;
    }

    @Test
    public void aSaveZipsTheDatabaseAndKeepsTheNewest30() throws Exception {
        File dir = BackupUtil.getInternalBackupDir();
        BackupUtil.backupToInternal(context, "202001010000"); // before the database is made: no backup, no broken zip
        assertEquals(0, dir.list().length);
        long me = loginAndSync();
        // Creates 30 empty zips ending 10 to 39, so the folder is already at the limit before the
        // save.
        for (int i = 10; i < 40; i++) new File(dir, "2020010100" + i + ".zip").createNewFile();

        // a questionee added through the dialog of a plain project is a save
        Intent list = new Intent(context, QuestioneeListActivity.class).putExtra("questionerId", me).putExtra("projectId", 11L);
        QuestioneeListActivity la = Robolectric.buildActivity(QuestioneeListActivity.class, list).setup().get();
        la.findViewById(R.id.floating_action_button).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.input_name).setText("نگار");
        ShadowDialog.getLatestDialog().findViewById(R.id.addQuestionable_Accept).performClick();

        // The save adds a 31st zip, so the oldest, ending 10, must go to keep the count at 30.
        idleUntil(() -> zips(dir).length == 30 && !zips(dir)[0].equals("202001010010.zip"));
        String newest = zips(dir)[29];
        // The newest name comes from the save, not from one of the dummies.
        assertFalse(newest.startsWith("2020"));
        assertEquals("202001010011.zip", zips(dir)[0]);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, newest)))) {
            // The zip holds one entry named like the zip without its extension, beginning with the
            // 15-byte SQLite file header text.
            assertEquals(newest.replace(".zip", ""), zip.getNextEntry().getName());
            byte[] header = new byte[15];
            assertEquals(15, zip.readNBytes(header, 0, 15));
            assertEquals("SQLite format 3", new String(header));
        }
        // The unzipped copy of the database is not left beside the zip.
        assertFalse(new File(dir, newest.replace(".zip", "")).exists());
    }
}
