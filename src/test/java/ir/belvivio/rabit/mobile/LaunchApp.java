/*
 * Starts the app's launcher entry point under Robolectric and reports what it shows. launch
 * resolves the MAIN/LAUNCHER activity, drives it through its start-up lifecycle and hands its
 * decor view to dump. dump prints the visible view tree depth first, two spaces deeper per level.
 * launch then renders the same decor view into an ARGB bitmap and writes it out as a PNG.
 */
package ir.belvivio.rabit.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher would (the manifest's MAIN/LAUNCHER activity), with
 * Robolectric as its host, prints the screen's views and writes target/screen.png.
 * With -Dserver=http://127.0.0.1:PORT/rest/ the app is pointed at that panel server first.
 * Run: mvn -q test -Dtest=LaunchApp [-Dserver=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        // An empty server property counts as unset, so the app keeps whatever server URL it
        // already has.
        if (server != null && !server.isEmpty()) {
            TestServers.pointAppAt(server);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        // setPackage limits the lookup to this app, so the manifest must declare a MAIN/LAUNCHER
        // activity here.
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible; idling the main looper
        // afterwards runs work posted during start-up, so the dump sees the settled screen.
        Activity a = Robolectric.buildActivity(cls, main).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View root = a.getWindow().getDecorView();
        System.out.println("=== " + cls.getName() + " (" + a.getTitle() + ")");
        dump(root, "");

        // createBitmap needs a nonzero size, which the decor view has once setup has laid it out;
        // native graphics mode makes draw produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The screen.png property overrides the output path; the default path is relative to the
        // working directory.
        String out = System.getProperty("screen.png", "target/screen.png");
        try (FileOutputStream fo = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("=== screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out);
    }

    static void dump(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // A generated id, or an id outside the app's resources, makes getResourceEntryName
            // throw; the id is then left blank rather than stopping the dump.
            if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
        }
        // Buttons and edit texts extend TextView, so they also print their current text in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
