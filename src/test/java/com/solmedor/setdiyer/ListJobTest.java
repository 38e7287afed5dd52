/*
 * Drives the set list screen, which launch() opens after OLD_UI=true is written into ert.ini, and
 * checks row actions, menu entries, drawer buttons and the back and volume keys. Row helpers build
 * row views from the list's adapter, click a child and then settle, while dialogs are answered
 * through the latest AlertDialog. Results are read from row names in the adapter and from files
 * under staticValues paths.
 */
package com.solmedor.setdiyer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmedor.setdiyer.Activities.APPSettingActivity;
import com.solmedor.setdiyer.Activities.CardEditActivity;
import com.solmedor.setdiyer.Activities.ImagMeasureActivity;
import com.solmedor.setdiyer.Activities.SetListActivity;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListJobTest {
    private SetListActivity list;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        AppHost.write(staticValues.PATH + "ert.ini", "OLD_UI=true\n");
        list = (SetListActivity) AppHost.launch();
    }

    private ListView rows() {
        return list.findViewById(R.id.secali);
    }

    /**
     * Builds a new row view from the adapter and clicks its child with this id, so the click
     * reaches the row's handlers without the list having to lay out or scroll.
     */
    private void row(int position, int id) throws Exception {
        rows().getAdapter().getView(position, null, rows()).findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Reads the name shown in a row by building that row's view again.
     */
    private String name(int position) {
        return ((TextView) rows().getAdapter().getView(position, null, rows()).findViewById(R.id.citem_name)).getText().toString();
    }

    private static void button(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppHost.settle();
    }

    private static void key(android.app.Activity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void rowsOpenDuplicateAndDeleteCards() throws Exception {
        row(0, R.id.clitem);
        // Opening a row starts the card editor; AppHost.follow returns it so the test can edit
        // there.
        CardEditActivity editor = AppHost.follow(list);
        ((EditText) editor.findViewById(R.id.nameview)).setText("Row");
        ((EditText) editor.findViewById(R.id.ruleview)).setText("see image: images");
        key(editor, KeyEvent.KEYCODE_BACK);
        button(DialogInterface.BUTTON_POSITIVE);
        // Once the editor's result is delivered, the list shows the saved name in row 0.
        AppHost.result(editor, list);
        assertEquals("Row", name(0));

        // Duplicating row 0 adds a second row holding a copy of it.
        row(0, R.id.cliopn);
        assertEquals(2, rows().getAdapter().getCount());
        assertEquals("Row", name(1));
        // Deleting row 0 leaves one row, the copy, so the name is unchanged.
        row(0, R.id.clidel);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows().getAdapter().getCount());
        assertEquals("Row", name(0));
    }

    @Test
    public void menuRenamesAndAddsDrawerSavesClearsAndOpens() throws Exception {
        shadowOf(list).clickMenuItem(R.id.edit_t);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Deck");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deck", list.getTitle().toString());
        shadowOf(list).clickMenuItem(R.id.new_c);
        assertEquals("未命名", name(1));

        list.findViewById(R.id.scl_save).performClick();
        AppHost.settle();
        assertTrue(new File(staticValues.PATH_OUT + "Deck.yse-set").exists());
        // After confirmation, clearing leaves one row.
        list.findViewById(R.id.scl_clear).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows().getAdapter().getCount());

        list.findViewById(R.id.scl_open).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        AppHost.choose(files, "/");
        for (String step : staticValues.PATH_OUT.substring(1).split("/"))
            AppHost.choose(files, step);
        AppHost.choose(files, "Deck.yse-set");
        AppHost.settle();
        assertEquals(2, rows().getAdapter().getCount());
        assertEquals("未命名", name(1));

        list.findViewById(R.id.scl_setting).performClick();
        assertEquals(APPSettingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOffersSaveAndVolumeDownOpensTheMeasureTool() throws Exception {
        // Volume down starts ImagMeasureActivity.
        key(list, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(ImagMeasureActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.setTitle("Kept");
        key(list, KeyEvent.KEYCODE_BACK);
        // Confirming back saves the archive under the title, Kept.yse-set, finishes the list and
        // leaves no card names in the set file.
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        assertTrue(new File(staticValues.PATH_OUT + "Kept.yse-set").exists());
        assertEquals(0, SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length);
    }
}
