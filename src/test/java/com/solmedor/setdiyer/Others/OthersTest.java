/*
 * Exercises helper classes from the Others package one at a time on a plain Activity: the unZipA
 * and openSetA tasks, OpenFileDialog, DragFloatActionButton, extendcard and CenterAlignImageSpan.
 * The tasks run on AsyncTask.THREAD_POOL_EXECUTOR, and AppHost.settle() is called before their
 * completion flag and output files are checked. One-element arrays carry results out of the
 * lambdas used as listeners.
 */
package com.solmedor.setdiyer.Others;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.solmedor.setdiyer.AppHost;
import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.Utils.ZipUnzipUtils;
import com.solmedor.setdiyer.statics.staticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OthersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void unZipAUnpacksCallsItsListenerAndKeepsOrRemovesItsSource() throws Exception {
        AppHost.write(staticValues.PATH + "src/mdl/names", "a=b");
        String zip = staticValues.PATH + "mine.stl";
        // Zips a src folder that holds mdl/names, giving an archive whose layout matches an image
        // pack.
        ZipUnzipUtils.zip(staticValues.PATH + "src", zip);
        boolean[] done = new boolean[1];
        // With a last argument of false the source archive is kept; the second run below passes
        // true and the archive is deleted after unpacking.
        unZipA keep = new unZipA(zip, staticValues.PATH_IMAG + "mine", activity, true, false);
        keep.setLoadDataComplete(() -> done[0] = true);
        keep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppHost.settle();
        assertTrue(done[0]);
        // The archive's contents are unpacked under the target folder with their paths kept, so
        // mdl/names lands at mine/mdl/names.
        assertEquals("a=b", FileUtils.filetoString(staticValues.PATH_IMAG + "mine/mdl/names"));
        assertTrue(new File(zip).exists());

        new unZipA(zip, staticValues.PATH_IMAG + "again", activity, true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppHost.settle();
        assertTrue(new File(staticValues.PATH_IMAG + "again/mdl/names").exists());
        assertFalse(new File(zip).exists());
    }

    @Test
    public void openSetARestoresASavedSetWithImagesAndStyle() throws Exception {
        SetEditUtils.prepareSet(staticValues.PATH_SET);
        AppHost.write(staticValues.PATH_SET + "image0", "picture");
        AppHost.write(staticValues.PATH_IMAG + staticValues.GENERATION + "/common.ini", "name/GLC");
        // INSERT_STYLE makes SaveSet also pack the generation's common.ini, which is checked after
        // reopening.
        staticValues.INSERT_STYLE = true;
        new File(staticValues.PATH_OUT).mkdirs();
        SetEditUtils.SaveSet(activity, "deck");
        AppHost.settle();
        String saved = FileUtils.filetoString(staticValues.PATH_SET + "set");
        // The set and image folders are wiped so everything checked afterwards must come from the
        // archive.
        FileUtils.ClearDir(staticValues.PATH_SET);
        FileUtils.ClearDir(staticValues.PATH_IMAG);

        boolean[] done = new boolean[1];
        openSetA open = new openSetA(staticValues.PATH_OUT + "deck.yse-set", activity);
        open.setLoadDataComplete(() -> done[0] = true);
        open.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppHost.settle();
        assertTrue(done[0]);
        assertEquals(saved, FileUtils.filetoString(staticValues.PATH_SET + "set"));
        assertEquals("picture", FileUtils.filetoString(staticValues.PATH_SET + "image0"));
        assertEquals("name/GLC", FileUtils.filetoString(staticValues.PATH_IMAG + staticValues.GENERATION + "/common.ini"));
    }

    /**
     * Each list item is a String array whose first element is the shown name.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((String[]) list.getItemAtPosition(i))[0]);
        return names;
    }

    @Test
    public void openFileDialogListsMatchingFilesWalksIntoFoldersAndHandsOnTheChoice() throws Exception {
        String root = Environment.getExternalStorageDirectory().getPath();
        AppHost.write(root + "/sets/a.yse-set", "a");
        AppHost.write(root + "/sets/b.txt", "b");
        AppHost.write(root + "/sets/inner/c.yse-set", "c");
        Bundle[] chosen = new Bundle[1];
        // The filter ".yse-set;" keeps only files with that ending, while folders are still
        // listed.
        Dialog dialog = OpenFileDialog.createDialog(0, activity, "打开文件", data -> chosen[0] = data, ".yse-set;", new HashMap<>());
        dialog.show();
        ListView list = (ListView) shadowOf((AlertDialog) dialog).getView();
        // The first two entries are always sRoot and "..", ahead of the folder's contents.
        assertEquals(OpenFileDialog.sRoot, names(list).get(0));
        assertEquals("..", names(list).get(1));
        AppHost.choose(list, "sets");
        // b.txt is filtered out, and the folder inner is listed before the file a.yse-set.
        assertEquals(List.of("/", "..", "inner", "a.yse-set"), names(list));
        AppHost.choose(list, "inner");
        // Choosing a file hands a Bundle with its full path and name to the listener and dismisses
        // the dialog.
        AppHost.choose(list, "c.yse-set");
        assertEquals(root + "/sets/inner/c.yse-set", chosen[0].getString("path"));
        assertEquals("c.yse-set", chosen[0].getString("name"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Places a 64x64 button at the top-left of a 400x400 frame and adds three menu entries whose
     * listener records the index pressed.
     */
    private DragFloatActionButton laidOutButton(int[] pressed) {
        FrameLayout parent = new FrameLayout(activity);
        DragFloatActionButton button = new DragFloatActionButton(activity, null);
        parent.addView(button, new FrameLayout.LayoutParams(64, 64));
        activity.setContentView(parent);
        parent.measure(400, 400);
        parent.layout(0, 0, 400, 400);
        for (String text : new String[]{"导出卡图", "保存卡片", "退出编辑"})
            button.addBuilder(new TextOutsideCircleButton.Builder().normalImageRes(R.drawable.icon_save).normalText(text).listener(index -> pressed[0] = index));
        return button;
    }

    private static void touch(DragFloatActionButton button, int action, float x, float y) {
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void dragFloatActionButtonOpensItsMenuOnATapAndMovesOnADrag() throws Exception {
        int[] pressed = {-1};
        DragFloatActionButton button = laidOutButton(pressed);
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        AppHost.settle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1);
        assertEquals(1, pressed[0]);

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging by (100, 50) moves the button to x 100 and y 50 and opens no new dialog, so the
        // latest dialog is still the earlier menu.
        touch(button, MotionEvent.ACTION_MOVE, 110, 60);
        touch(button, MotionEvent.ACTION_UP, 110, 60);
        AppHost.settle();
        assertEquals(100f, button.getX(), 0.1f);
        assertEquals(50f, button.getY(), 0.1f);
        assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void extendcardCopiesEveryFieldAndKeepsSixteenLines() {
        card c = new card();
        c.setName("Copied");
        c.setRace("【龙族】");
        c.setMtt(true);
        c.setXmt(true);
        c.setLnk(true);
        c.lnkflag[3] = true;
        c.setPosition(4);
        c.setEdition("1st");
        c.setGen("Mine");
        extendcard copy = new extendcard(c);
        // The copy's text matches the source card's text, and the mt and link flags carry over.
        assertEquals(c.toString(), copy.toString());
        assertTrue(copy.ismt() && copy.islnk());
        copy.setStrs("one\ntwo");
        // setStrs splits on newlines and getStr counts from 1, so index 2 is "two"; index 16 is
        // null when only two lines were set.
        assertEquals("two", copy.getStr(2));
        assertEquals(null, copy.getStr(16));
    }

    @Test
    public void centerAlignImageSpanDrawsWithinTheLine() {
        Bitmap bitmap = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
        ColorDrawable icon = new ColorDrawable(Color.RED);
        icon.setBounds(0, 0, 10, 10);
        Paint paint = new Paint();
        paint.setTextSize(40);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Line metrics come from the paint: the baseline lies -ascent below top, and bottom lies
        // descent below the baseline.
        int top = 20, baseline = top - fm.ascent, bottom = baseline + fm.descent;
        new CenterAlignImageSpan(icon, 1).draw(new Canvas(bitmap), "<S>", 0, 3, 5, top, baseline, bottom, paint);
        int first = -1, last = -1;
        // Scans column 8, inside the 10-pixel-wide icon drawn from x 5, for the first and last red
        // rows.
        for (int y = 0; y < 100; y++)
            if (bitmap.getPixel(8, y) == Color.RED) {
                if (first < 0) first = y;
                last = y;
            }
        assertTrue(first >= top && last < bottom);
        // The icon must fit between top and bottom, with its centre within 2 pixels of the line's
        // centre.
        assertEquals((top + bottom) / 2f, (first + last + 1) / 2f, 2f);
    }
}
