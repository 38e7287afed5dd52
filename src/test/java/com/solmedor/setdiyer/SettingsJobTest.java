/*
 * Drives the app's settings screen under Robolectric and checks that each choice reaches the
 * shared staticValues fields and the ert.ini file under PATH. Each test starts from
 * AppHost.fresh() and, in setUp, an editor launched through AppHost; that editor is the context
 * from which settings() opens APPSettingActivity. Tests set widgets directly and call
 * AppHost.settle() before asserting on a spinner selection. They finish the settings activity
 * before checking values expected to be stored when it closes. The style tests also build .stl,
 * .stp and .yse-set archives with ZipUnzipUtils and hand them in through a file dialog or an
 * ACTION_VIEW intent.
 */
package com.solmedor.setdiyer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmedor.setdiyer.Activities.APPSettingActivity;
import com.solmedor.setdiyer.Activities.CardEditActivity;
import com.solmedor.setdiyer.Activities.SetListActivity;
import com.solmedor.setdiyer.ChainActivities.StyleReadActivity;
import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.ZipUnzipUtils;
import com.solmedor.setdiyer.statics.staticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {
    /**
     * The editor from setUp; settings() opens every settings screen in these tests from it.
     */
    private CardEditActivity editor;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        editor = (CardEditActivity) AppHost.launch();
    }

    /**
     * Opens a new settings screen through AppHost.start each time it is called, so a test can
     * reopen the screen after changing state, as the import test does after adding a style.
     */
    private APPSettingActivity settings() throws Exception {
        return AppHost.start(new Intent(editor, APPSettingActivity.class));
    }

    /**
     * Reads a check box's state by id; the cast assumes the id belongs to a CheckBox, otherwise a
     * ClassCastException fails the test.
     */
    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void everyChoiceSurvivesLeavingAndARestart() throws Exception {
        APPSettingActivity s = settings();
        // Without the .nornedia file under PATH the colour row stays hidden; the next test creates
        // that file and expects the row to be visible.
        assertEquals(View.GONE, s.findViewById(R.id.coloretti).getVisibility());
        ((CheckBox) s.findViewById(R.id.oldstyleetti)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.pngimagetti)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.autotradetti)).setChecked(false);
        ((CheckBox) s.findViewById(R.id.changesizetti)).setChecked(true);
        // Checking the size box reveals the width and height row, so the two fields set below are
        // on screen.
        assertEquals(View.VISIBLE, s.findViewById(R.id.sizelinearetti).getVisibility());
        ((EditText) s.findViewById(R.id.sizewetti)).setText("300");
        ((EditText) s.findViewById(R.id.sizehetti)).setText("");
        ((Spinner) s.findViewById(R.id.kmlangetti)).setSelection(2);
        // The screen is finished before the restart, so its close path runs before the state is
        // read back.
        s.finish();

        AppHost.restart();
        // The cast holds only because, after the restart, the old-style choice makes the launch
        // land on SetListActivity rather than the editor.
        SetListActivity list = (SetListActivity) AppHost.launch();
        assertTrue(staticValues.OLD_UI_CACHE);
        assertTrue(staticValues.SAVE_PNG && staticValues.FIX_SIZE && !staticValues.AUTO_TRAD);
        assertEquals(300, staticValues.FIXED_WIDTH);
        // The empty height field comes back as 1, not 0, while the width "300" is kept as typed.
        assertEquals(1, staticValues.FIXED_HEIGHT);
        // A second settings screen, opened from the list, must show the same three boxes and
        // language position 2 as were set before the restart.
        APPSettingActivity again = AppHost.start(new Intent(list, APPSettingActivity.class));
        assertTrue(checked(again, R.id.oldstyleetti) && checked(again, R.id.pngimagetti) && !checked(again, R.id.autotradetti));
        assertEquals(2, ((Spinner) again.findViewById(R.id.kmlangetti)).getSelectedItemPosition());
    }

    @Test
    public void coloursOnlyWithVip() throws Exception {
        // Creating the .nornedia file under PATH before opening settings makes the colour row
        // appear.
        assertTrue(new File(staticValues.PATH + ".nornedia").createNewFile());
        APPSettingActivity s = settings();
        assertEquals(View.VISIBLE, s.findViewById(R.id.coloretti).getVisibility());
        // Per the assertions below, toolbar spinner index 2 corresponds to 0x66CCFF.
        Spinner toolbar = s.findViewById(R.id.tbclretti);
        toolbar.setSelection(2);
        // settle lets the spinner's selection handling run before the screen is finished.
        AppHost.settle();
        s.finish();
        assertEquals(0x66CCFF, staticValues.COLOR_TOOLBAR);
        // The int is concatenated in decimal, so the line checked is COLOR_TOOLBAR=6737151, the
        // decimal form of 0x66CCFF.
        assertTrue(FileUtils.filetoString(staticValues.PATH + "ert.ini").contains("COLOR_TOOLBAR=" + 0x66CCFF));
    }

    @Test
    public void aStyleChosenInTheFileDialogIsImportedAndOffered() throws Exception {
        String stl = Environment.getExternalStorageDirectory().getPath() + "/Mine@v1.stl";
        ZipUnzipUtils.zip(staticValues.PATH_IMAG + "YGO_Gen10", stl);
        assertTrue(new File(staticValues.PATH + ".nornedia").createNewFile());
        APPSettingActivity s = settings();
        s.findViewById(R.id.upsytletti).performClick();
        // The click opens a file dialog whose view is a ListView of file names; AppHost.choose
        // picks the entry by its text.
        ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        AppHost.choose(files, "Mine@v1.stl");
        // follow returns the StyleReadActivity that the settings screen started for the chosen
        // file.
        StyleReadActivity read = AppHost.follow(s);
        assertTrue(new File(staticValues.PATH_IMAG + "Mine/mdl/names").exists());
        // The import leaves the source archive where it was.
        assertTrue(new File(stl).exists());
        // Clicking stlrend finishes the read screen.
        read.findViewById(R.id.stlrend).performClick();
        assertTrue(read.isFinishing());

        APPSettingActivity again = settings();
        Spinner styles = again.findViewById(R.id.stletti);
        // The two entries are the bundled style and the imported Mine.
        assertEquals(2, styles.getAdapter().getCount());
        CardEditActivity other = AppHost.start(new Intent(again, CardEditActivity.class));
        Spinner drawer = other.findViewById(R.id.cv_gene);
        // Scans the editor's style drawer for Mine instead of using a fixed index, since its
        // position depends on the list's order.
        for (int i = 0; i < drawer.getCount(); i++)
            if (drawer.getItemAtPosition(i).equals("Mine"))
                drawer.setSelection(i);
        AppHost.settle();
        // After settle, the selection is held both in GENERATION and in the GENERATION line of
        // ert.ini.
        assertEquals("Mine", staticValues.GENERATION);
        assertTrue(FileUtils.filetoString(staticValues.PATH + "ert.ini").contains("GENERATION=Mine"));
    }

    @Test
    public void theUnpackButtonRestoresTheBundledStyles() throws Exception {
        // With the bundled style folder deleted, the unpack button must put it back as the only
        // folder under PATH_IMAG. GENERATION must read YGO_Gen10 once the screen is finished.
        AppHost.delete(new File(staticValues.PATH_IMAG + "YGO_Gen10"));
        APPSettingActivity s = settings();
        s.findViewById(R.id.upzipstletti).performClick();
        AppHost.settle();
        assertArrayEquals(new String[]{"YGO_Gen10"}, new File(staticValues.PATH_IMAG).list());
        assertTrue(new File(staticValues.PATH_IMAG + "YGO_Gen10/common.mdl").exists());
        s.finish();
        assertEquals("YGO_Gen10", staticValues.GENERATION);
    }

    @Test
    public void aSetFileHandedInOpensAndAStyleFileIsImported() throws Exception {
        card c = new card();
        c.setName("Handed");
        // folder holds the set file; archive is the .yse-set zip of it, placed in external
        // storage.
        String folder = staticValues.PATH + "made/", archive = Environment.getExternalStorageDirectory().getPath() + "/x.yse-set";
        // The set file is the head, the separator flag and one card's text.
        AppHost.write(folder + "set", staticValues.SET_FILE_HEAD + staticValues.SET_SEPT_FLAG + c);
        ZipUnzipUtils.zip(folder, archive);
        Activity read = AppHost.view(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(archive)), "application/octet-stream"));
        // The reading activity hands on to a list titled with the archive name minus its
        // extension, x for x.yse-set.
        Activity list = AppHost.follow(read);
        assertEquals("x", list.getTitle().toString());
        // Confirming the dialog opens the editor on the card taken from the archive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CardEditActivity opened = AppHost.follow(list);
        assertEquals("Handed", ((TextView) opened.findViewById(R.id.nameview)).getText().toString());

        String stp = Environment.getExternalStorageDirectory().getPath() + "/Pack.stp";
        ZipUnzipUtils.zip(staticValues.PATH_IMAG + "YGO_Gen10", stp);
        // An .stp archive handed in the same way goes to StyleReadActivity. It unpacks into a
        // folder named after the file, Pack, and no copy of the archive lands in PATH_IMAG.
        Activity style = AppHost.view(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(stp)), "application/octet-stream"));
        assertTrue(style instanceof StyleReadActivity);
        assertTrue(new File(staticValues.PATH_IMAG + "Pack/common.ini").exists());
        assertFalse(new File(staticValues.PATH_IMAG + "Pack.stp").exists());
    }
}
