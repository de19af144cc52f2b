/*
 * Reads one bundled asset file completely into memory and decodes it as UTF-8 text, through the
 * application context's asset manager.
 */
package ir.belvivio.rabit.mobile.utils;

import ir.belvivio.rabit.mobile.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

    /**
     * The whole asset as UTF-8 text. Needs the application context, set in Application.onCreate.
     */
    public static String readStringFromAssetFile(String fileName) throws IOException {
        // Try-with-resources closes the asset stream even when reading or decoding throws, and the
        // IOException still reaches the caller.
        try (InputStream in = Application.getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 only at end of stream, and a short read copies just its length
            // bytes.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        }
    }
}
