/*
 * Static helpers for version bookkeeping, VIP marker files, copying raw resources to disk and
 * fitting text in a TextView. The version and VIP helpers all read getVerName, so an empty version
 * name affects each of them. firstLaunch keeps returning true until the private "version" file
 * holds the current name, which writeVerName stores. VIP status lives in two marker files, one
 * under the shared staticValues.PATH folder and one in the app's private files directory; beVIP
 * creates both, removeVIP deletes both and isVIP accepts either.
 */
package com.solmedor.setdiyer.statics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.solmedor.setdiyer.Utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class staticMethods {

    /**
     * "lite" is removed from the current name so lite and full builds of the same version match;
     * e.g. a stored "2.1lite" contains "2.1", so it is not a first launch. An empty stored string
     * counts as a first launch.
     */
    public static boolean firstLaunch(Context context) {
        String verN = FileUtils.filetoString(new File(context.getFilesDir(), "version"));
        if (verN.isEmpty())
            return true;
        else
            return !verN.contains(getVerName(context).replace("lite", ""));
    }

    public static void writeVerName(Context context) {
        try {
            File file = new File(context.getFilesDir(), "version");
            // The old file is deleted before writing, and errors are swallowed, so a failure after
            // the delete can leave no version file behind.
            file.delete();
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(getVerName(context));
            fileWriter.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads a file two folders above PATH. Its first line, with a fixed byte sequence removed, is
     * parsed as an integer used as a one-character XOR key, and its second line must contain a
     * fixed phrase XORed with that key. On success the file is deleted, so this returns true only
     * once; any read, parse or index error returns false.
     */
    public static boolean isOldVIP() {
        try {
            String path = staticValues.PATH + "/../../xyse/trans.dnt", s;
            String[] sa = FileUtils.filetoString(path).trim().split("\n");
            s = sa[1];
            int i = Integer.parseInt(
                    sa[0].replace(new String(new byte[]{80, 75, 3, 4}), "").trim());
            char c = (char) i;
            char[] ca = "IS REAL XYSE VIP USER".toCharArray();
            for (i = 0; i < ca.length; i++)
                ca[i] ^= c;
            if (!s.contains(new String(ca)))
                throw new IOException("False trans.dnt");
            new File(path).delete();
            return true;
        } catch (Exception e) {
            Log.e("", "x", e);
            return false;
        }
    }

    public static boolean isVIP(Context context) {
        return new File(staticValues.PATH + ".nornedia").exists() || new File(context.getFilesDir(), "vipinfo").exists();
    }

    public static void beVIP(Context context) {
        // Both markers are cleared before being recreated; errors are ignored, so if creating the
        // shared marker throws, the private info file is not written either.
        removeVIP(context);
        try {
            new File(staticValues.PATH + ".nornedia").createNewFile();
            File file = new File(context.getFilesDir(), "vipinfo");
            FileWriter fileWriter = new FileWriter(file);
            // The info file holds the creation time in milliseconds and the version name on two
            // lines.
            fileWriter.write(System.currentTimeMillis() + "\n" + getVerName(context));
            fileWriter.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true even when a file did not exist, since the delete results are not checked.
     */
    public static boolean removeVIP(Context context) {
        try {
            new File(context.getFilesDir(), "vipinfo").delete();
            new File(staticValues.PATH + ".nornedia").delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLite(Context context) {
        return getVerName(context).contains("lite");
    }

    /**
     * Returns an empty string if the package lookup fails; then isLite is false and firstLaunch
     * returns false for any non-empty version file, because every string contains "".
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /*
     *获取res/raw中的资源,写入指定的文件夹,如果存在就不进行操作
     * */
    public static void copyFilesFromRaw(Context context, int id, String fileName, String storagePath) {
        // The folder is created first; readInputStream leaves an existing target untouched, so
        // each resource is copied only once.
        InputStream inputStream = context.getResources().openRawResource(id);
        File file = new File(storagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fn = storagePath + "/" + fileName;
        readInputStream(fn, inputStream);
    }

    /**
     * Copies the stream into storageFile in 8 KiB chunks only when the file does not exist yet.
     * The stream is closed in both cases, and I/O errors are printed, not thrown.
     */
    public static void readInputStream(String storageFile, InputStream inputStream) {
        File file = new File(storageFile);
        try (InputStream in = inputStream) {
            if (!file.exists()) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length = 0;
                    while ((length = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shrinks the size one pixel at a time until the summed character widths fit between the
     * paddings, then applies it in pixels. It returns early before layout has given the view a
     * width.
     */
    public static void refitText(TextView textView) {
        if (textView.getText() == null || textView.getWidth() <= 0)
            return;
        Paint textPaint = new Paint();
        // A copy of the view's paint is measured, so the view's own paint is not changed during
        // the search.
        textPaint.set(textView.getPaint());
        int availableWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();
        float widths[] = new float[textView.getText().length()];
        Rect rect = new Rect();
        textPaint.getTextBounds(textView.getText().toString(),
                0, textView.getText().length(), rect);
        // Only the first width comes from the bounding box; each later one is a sum of advance
        // widths.
        int textWidth = rect.width();
        float textSize = textView.getTextSize();
        while (textWidth > availableWidth) {
            textSize--;
            textPaint.setTextSize(textSize);
            textPaint.getTextWidths(textView.getText().toString(), widths);
            // total width of the text is the sum of the single character widths
            float sum = 0;
            for (float w : widths)
                sum += w;
            textWidth = (int) sum;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Returns the requested size truncated to an int; e.g. 14.7f gives 14.
     */
    public static int getFontHeight(float size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.getFontMetrics();
        return (int) size;
    }

    /**
     * Estimates capacity by giving each line length/perRow + 1 rows of max_width/check characters;
     * e.g. max_width 300 and check 30 give 10 per row, so lines of 5 and 10 chars give 10 + 20 =
     * 30.
     */
    public static int CalCharNum(int max_width, int check, String input) {
        int length_full = max_width / check;
        int length = 0;
        String[] ws = input.split("\n");
        for (int i = 0; i < ws.length; i++)
            length += length_full * (ws[i].length() / length_full + 1);
        return length;
    }
}
