/*
 * Checks the app's start-up path under Robolectric: first launch, the storage-permission request,
 * the old UI setting, reinstalling a missing default style, and recovering a set left in
 * PATH_TEMP. Some tests launch through AppHost.launch() or the manifest launcher and follow each
 * started activity. Others give Robolectric an emulated external dir with
 * ShadowEnvironment.addExternalDir and then start StartupActivity directly. Assertions cover the
 * activity reached, its intent extras, the files written under PATH and the card count in
 * PATH_SETFILE, read with SetEditUtils.cardNameArray.
 */
package com.solmedor.setdiyer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.solmedor.setdiyer.Activities.CardEditActivity;
import com.solmedor.setdiyer.Activities.SetListActivity;
import com.solmedor.setdiyer.Activities.StartupActivity;
import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each begins from the same AppHost.fresh() state; tests that
        // need StartupActivity add their own external dir afterwards.
        AppHost.fresh();
    }

    @Test
    public void freshStartUnpacksTheStylesRestartsAndOpensTheEditorOnCardZero() throws Exception {
        Activity editor = AppHost.launch();
        assertTrue(editor instanceof CardEditActivity);
        // A fresh launch records four activities in AppHost.shown and ends on the editor. The
        // second recorded activity started nothing itself, and the editor's intent carries
        // position 0.
        assertEquals(4, AppHost.shown.size());
        assertNull(shadowOf(AppHost.shown.get(1)).getNextStartedActivity());
        assertEquals(0, editor.getIntent().getIntExtra("position", -1));
        // After unpacking, only FIN_GENERATION is left under PATH_IMAG, with its fonts present.
        // ert.ini and color.inf are written with the default style and a colour entry.
        assertArrayEquals(new String[]{staticValues.FIN_GENERATION}, new File(staticValues.PATH_IMAG).list());
        assertTrue(new File(staticValues.PATH_IMAG + "YGO_Gen10/fonts/k/AUTH.otf").exists());
        assertTrue(FileUtils.filetoString(staticValues.PATH + "ert.ini").contains("GENERATION=YGO_Gen10"));
        assertTrue(FileUtils.filetoString(staticValues.PATH + "color.inf").contains("#EFBB24"));
        // Each working folder must exist as a directory after the first launch.
        for (String folder : new String[]{staticValues.PATH_PIC, staticValues.PATH_OUT, staticValues.PATH_SCRIPT, staticValues.PATH_TEMP})
            assertTrue(new File(folder).isDirectory());
        // The set file starts with exactly one card, counted by its name lines.
        assertEquals(1, SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length);
    }

    @Test
    public void startupActivityAsksForStorageThenUnpacksOnceRestartsAndOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // addExternalDir gives Robolectric an emulated external storage for StartupActivity to
        // check.
        ShadowEnvironment.addExternalDir("emulated");
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // Setting MODE_IGNORED for MANAGE_EXTERNAL_STORAGE makes all-files access read as not
        // granted, so the screen shows its dialog.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Activity first = AppHost.start(new Intent(app, StartupActivity.class));
        // Confirming the dialog must start the system all-files-access settings screen, which is
        // checked by the intent's action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent access = shadowOf(first).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, access.getAction());

        // The mode is switched to allowed before the result is delivered, so the activity sees
        // access as granted when it handles RESULT_OK.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(first).receiveResult(access, Activity.RESULT_OK, null);
        AppHost.settle();
        Intent restart = shadowOf(first).getNextStartedActivity();
        // Exactly one activity is started after the result: StartupActivity itself, which the test
        // then starts and follows to the editor.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        Activity editor = AppHost.follow(AppHost.start(restart));
        assertTrue(editor instanceof CardEditActivity);
        assertEquals(0, editor.getIntent().getIntExtra("position", -1));
        assertArrayEquals(new String[]{staticValues.FIN_GENERATION}, new File(staticValues.PATH_IMAG).list());
        assertEquals(1, SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length);
    }

    @Test
    public void oldUiSavedInErtIniBringsUpTheList() throws Exception {
        // An ert.ini holding OLD_UI=true sends the launch to SetListActivity, whose secali list
        // shows the single blank card.
        AppHost.write(staticValues.PATH + "ert.ini", "OLD_UI=true\n");
        Activity list = AppHost.launch();
        assertTrue(list instanceof SetListActivity);
        assertEquals(1, ((ListView) list.findViewById(R.id.secali)).getAdapter().getCount());
    }

    /**
     * Writes the cards first and left open into the set file at positions 0 and 1. It then copies
     * card 1's text into PATH_TEMP/set so the next start finds a card left open, and returns that
     * card's name for comparison.
     */
    private static String leaveASetBehind() throws Exception {
        card first = new card(), open = new card();
        first.setName("first");
        open.setName("left open");
        // The position matches the slot the card is written to in the set file.
        open.setPosition(1);
        SetEditUtils.changeSet(first.toString(), staticValues.PATH_SETFILE, 0);
        SetEditUtils.changeSet(open.toString(), staticValues.PATH_SETFILE, 1);
        AppHost.write(staticValues.PATH_TEMP + "set", SetEditUtils.getSet(staticValues.PATH_SETFILE, 1));
        return "left open";
    }

    @Test
    public void startupActivityReopensTheCardLeftOpenOnAFrameThatItsStyleHolds() throws Exception {
        // The first launch creates the folders and set file before the temp card is written.
        AppHost.launch();
        ShadowEnvironment.addExternalDir("emulated");
        card open = new card();
        open.setName(leaveASetBehind());
        // The temp copy is rewritten with type 99 and position 1; the editor reached from
        // StartupActivity must still show the card's name.
        open.setType(99);
        open.setPosition(1);
        AppHost.write(staticValues.PATH_TEMP + "set", "card: \n" + open);
        Activity editor = AppHost.follow(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class)));
        assertEquals("left open", ((EditText) editor.findViewById(R.id.nameview)).getText().toString());
    }

    @Test
    public void startupActivityReinstallsAMissingDefaultStyleAndRestarts() throws Exception {
        AppHost.launch();
        ShadowEnvironment.addExternalDir("emulated");
        // Deleting the default style folder makes StartupActivity show the toast asserted below
        // and start itself again. It reinstalls the folder with common.mdl and sets GENERATION
        // back to FIN_GENERATION.
        AppHost.delete(new File(staticValues.PATH_IMAG + staticValues.FIN_GENERATION));
        Activity first = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class));
        assertEquals("样式文件出现致命错误，即将重装默认样式", ShadowToast.getTextOfLatestToast());
        assertEquals(StartupActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(staticValues.PATH_IMAG + staticValues.FIN_GENERATION + "/common.mdl").exists());
        assertEquals(staticValues.FIN_GENERATION, staticValues.GENERATION);
    }

    /**
     * Launches from the manifest launcher, follows it to the list, and expects the latest dialog
     * to be showing. It presses the given button and returns the name field of the editor that
     * follows. The caller must have left a card in PATH_TEMP/set first.
     */
    private static String editorAfter(int button) throws Exception {
        Activity list = AppHost.follow(AppHost.start(AppHost.launcher()));
        AlertDialog recovery = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(recovery.isShowing());
        recovery.getButton(button).performClick();
        CardEditActivity editor = AppHost.follow(list);
        return ((EditText) editor.findViewById(R.id.nameview)).getText().toString();
    }

    @Test
    public void aSetLeftBehindIsReadBackOrOverwritten() throws Exception {
        AppHost.launch();
        // The positive button reads the left-open card back, so its name is shown.
        assertEquals(leaveASetBehind(), editorAfter(DialogInterface.BUTTON_POSITIVE));
        // The left-behind state is written again before the second run.
        leaveASetBehind();
        // The negative button discards it: the editor shows an empty name and the set file is back
        // to a single card.
        assertEquals("", editorAfter(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length);
    }
}
