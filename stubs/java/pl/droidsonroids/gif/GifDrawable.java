// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable, whose native decoder
// (libpl_droidsonroids_gif) can't load on the JVM. Decodes the first frame with the platform's
// BitmapFactory and shows it still.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    private final String path;

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    public GifDrawable(String filePath) throws IOException {
        super(null, decode(filePath));
        path = filePath;
    }

    private static Bitmap decode(String filePath) throws IOException {
        if (filePath == null) {
            throw new NullPointerException("Source is null");
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new IOException("No such file: " + filePath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Not a decodable image: " + filePath);
        }
        return bitmap;
    }

    /** Number of frames shown (the stand-in shows the first only). */
    public int getNumberOfFrames() {
        return 1;
    }

    public void recycle() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public String toString() {
        return "GifDrawable[" + path + "]";
    }
}
