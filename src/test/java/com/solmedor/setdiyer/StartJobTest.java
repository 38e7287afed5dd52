package com.solmedor.setdiyer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.solmedor.setdiyer.Activities.CardEditActivity;
import com.solmedor.setdiyer.Activities.SetListActivity;
import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {
    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
    }

    @Test
    public void freshStartUnpacksTheStylesRestartsAndOpensTheEditorOnCardZero() throws Exception {
        Activity editor = AppHost.launch();
        assertTrue(editor instanceof CardEditActivity);
        assertEquals(4, AppHost.shown.size());
        assertNull(shadowOf(AppHost.shown.get(1)).getNextStartedActivity());
        assertEquals(0, editor.getIntent().getIntExtra("position", -1));
        assertArrayEquals(new String[]{staticValues.FIN_GENERATION}, new File(staticValues.PATH_IMAG).list());
        assertTrue(new File(staticValues.PATH_IMAG + "YGO_Gen10/fonts/k/AUTH.otf").exists());
        assertTrue(FileUtils.filetoString(staticValues.PATH + "ert.ini").contains("GENERATION=YGO_Gen10"));
        assertTrue(FileUtils.filetoString(staticValues.PATH + "color.inf").contains("#EFBB24"));
        for (String folder : new String[]{staticValues.PATH_PIC, staticValues.PATH_OUT, staticValues.PATH_SCRIPT, staticValues.PATH_TEMP})
            assertTrue(new File(folder).isDirectory());
        assertEquals(1, SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length);
    }

    @Test
    public void oldUiSavedInErtIniBringsUpTheList() throws Exception {
        AppHost.write(staticValues.PATH + "ert.ini", "OLD_UI=true\n");
        Activity list = AppHost.launch();
        assertTrue(list instanceof SetListActivity);
        assertEquals(1, ((ListView) list.findViewById(R.id.secali)).getAdapter().getCount());
    }

    private static String leaveASetBehind() throws Exception {
        card first = new card(), open = new card();
        first.setName("first");
        open.setName("left open");
        open.setPosition(1);
        SetEditUtils.changeSet(first.toString(), staticValues.PATH_SETFILE, 0);
        SetEditUtils.changeSet(open.toString(), staticValues.PATH_SETFILE, 1);
        AppHost.write(staticValues.PATH_TEMP + "set", SetEditUtils.getSet(staticValues.PATH_SETFILE, 1));
        return "left open";
    }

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
        assertEquals(leaveASetBehind(), editorAfter(DialogInterface.BUTTON_POSITIVE));
        leaveASetBehind();
        assertEquals("", editorAfter(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length);
    }
}
