/*
 * Drives the card editor screen under Robolectric with native graphics, checking that what is
 * typed or picked reaches the set file, exported pictures and saved archives. Each test calls
 * AppHost.fresh() and then launches a CardEditActivity. The private helpers type into fields, pick
 * popup and dialog entries, press dialog buttons and click drawer rows, and the ones that trigger
 * work call AppHost.settle() before the test asserts anything. Saved cards are read back through
 * SetEditUtils from staticValues.PATH_SETFILE rather than from the views, so each check covers
 * saving as well as display. Some tests assign staticValues flags, which are static fields.
 */
package com.solmedor.setdiyer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.solmedor.setdiyer.Activities.CardEditActivity;
import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticValues;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobTest {
    /**
     * The editor under test; discardAndPictureOnlyCloseTheEditor replaces it with a second launch,
     * and the helpers act on whichever editor it holds at that moment.
     */
    private CardEditActivity editor;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        // The cast relies on launch() returning the editor here; ListJobTest writes OLD_UI=true
        // into ert.ini before the same call and casts the result to SetListActivity instead.
        editor = (CardEditActivity) AppHost.launch();
    }

    private String text(int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    /**
     * Requests focus before setting the text, the way a user taps a field and then types.
     */
    private void type(int id, String value) {
        EditText field = editor.findViewById(id);
        field.requestFocus();
        field.setText(value);
    }

    /**
     * Clicks the view to open its PopupMenu, then fires the menu's click listener for each item
     * whose title equals title; if no title matches, nothing is picked and only the later
     * assertions fail.
     */
    private void popup(int id, String title) {
        editor.findViewById(id).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().equals(title))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    /**
     * Opens the menu button's item dialog and clicks the entry at index; in these tests 0 exports
     * the card picture and 1 saves the card into the set, as the checks after each call show.
     */
    private void menu(int index) throws Exception {
        editor.findViewById(R.id.menubutton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppHost.settle();
    }

    /**
     * Acts on the most recent AlertDialog, so it must follow directly after the action that shows
     * the intended dialog.
     */
    private void button(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppHost.settle();
    }

    /**
     * Builds a new row view from the drawer list's adapter, with no view to recycle, and clicks
     * its child with this id; this reaches the row's click handlers without scrolling the real
     * list.
     */
    private void row(int position, int id) throws Exception {
        ListView list = editor.findViewById(R.id.cv_list);
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Parses the card at position straight from the set file, so the result shows only what has
     * been saved, not what is on screen.
     */
    private card savedCard(int position) {
        card c = new card();
        SetEditUtils.StoC(c, SetEditUtils.getSet(staticValues.PATH_SETFILE, position));
        return c;
    }

    /**
     * Counts cards by counting the tab-indented name lines in the set file.
     */
    private int cards() {
        return SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length;
    }

    @Test
    public void editedFieldsAreSavedIntoTheSetAndShownAgain() throws Exception {
        type(R.id.nameview, "青眼白龙");
        type(R.id.raceview, "【龙族】");
        type(R.id.ruleview, "效果一\n效果二");
        type(R.id.atkview, "3000");
        type(R.id.defview, "2500");
        type(R.id.leview, "<S><S><S>");
        // Per the assertions below, the 光 attribute is stored as 5 and the 融合 frame as type 2.
        popup(R.id.atbtball, "光");
        popup(R.id.kamo, "融合");
        // This click turns the card into a pendulum card: isp() is true after saving and the
        // pendulum text box is visible on reload.
        editor.findViewById(R.id.pmdview).performClick();
        type(R.id.ps1, "4");
        type(R.id.pruleview, "灵摆效果");
        type(R.id.numview, "AB-001");
        type(R.id.codeview, "123");
        type(R.id.editionview, "1st");
        type(R.id.authorv, "me");
        // Entry 1 of the menu saves the card, and savedCard then reads it back from disk.
        menu(1);
        card saved = savedCard(0);
        assertEquals(4, saved.getPenScl());
        // Simplified characters come back in traditional form: 灵摆效果 is stored as 靈擺效果, and the
        // name and race below change the same way.
        assertEquals("靈擺效果", saved.getEffect(true));
        assertEquals("AB-001", saved.getNumber());
        assertEquals("123", saved.getCode());
        assertEquals("1st", saved.getEdition());
        assertEquals("me", saved.getAuthor());
        assertEquals("青眼白龍", saved.getName());
        assertEquals("【龍族】", saved.getRace());
        assertEquals("效果一\n效果二", saved.getEffect(false));
        assertEquals(3000, saved.getAttack());
        assertEquals(2500, saved.getDeffence());
        // Only the end of the level string is checked, so the editor may add text in front of the
        // typed markers.
        assertTrue(saved.getLvlrnk().endsWith("<S><S><S>"));
        assertEquals(5, saved.getAttribute());
        assertEquals(2, saved.getType());
        assertTrue(saved.isp());

        // Reopening row 0 reloads the saved card into the views.
        row(0, R.id.clitem);
        assertEquals("青眼白龍", text(R.id.nameview));
        assertEquals("3000", text(R.id.atkview));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pruleview).getVisibility());

        // An empty pendulum scale saves as 0.
        type(R.id.ps1, "");
        menu(1);
        assertEquals(0, savedCard(0).getPenScl());
    }

    @Test
    public void rarityDialogLaysFilmsAndTheGoldFrame() throws Exception {
        editor.findViewById(R.id.rareview).performClick();
        AlertDialog rarity = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(rarity).getView();
        Spinner film = view.findViewById(R.id.kmfm);
        for (int i = 0; i < film.getCount(); i++)
            if (film.getItemAtPosition(i).equals("km_s.png"))
                film.setSelection(i);
        ((CheckBox) view.findViewById(R.id.goldfm)).setChecked(true);
        ((EditText) view.findViewById(R.id.kmrgb)).setText("FF0000");
        button(DialogInterface.BUTTON_POSITIVE);
        // The film overlay's pixel (1, 1) must not be fully transparent, which shows that a film
        // bitmap was drawn.
        assertNotEquals(0, Color.alpha(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.rkamo)).getDrawable()).getBitmap().getPixel(1, 1)));
        assertTrue(((ImageView) editor.findViewById(R.id.rcardimg)).getDrawable() instanceof BitmapDrawable);
        // FF0000 in the colour box makes the name text Color.RED.
        assertEquals(Color.RED, ((EditText) editor.findViewById(R.id.nameview)).getCurrentTextColor());

        // Confirming again with an empty colour box keeps the earlier red instead of resetting the
        // colour.
        editor.findViewById(R.id.rareview).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.kmrgb)).setText("");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, ((EditText) editor.findViewById(R.id.nameview)).getCurrentTextColor());
    }

    @Test
    public void linkFrameShowsArrowsThatAreSavedWithTheCard() throws Exception {
        // The 连接 frame shows the arrow buttons and is saved as type 4.
        popup(R.id.kamo, "连接");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.arw1).getVisibility());
        editor.findViewById(R.id.arw1).performClick();
        editor.findViewById(R.id.arw8).performClick();
        // Each toggled arrow raises the link rating shown in the defence box: arw1 and arw8 give
        // 2.
        assertEquals("2", text(R.id.defview));
        menu(1);
        card saved = savedCard(0);
        assertEquals(4, saved.getType());
        // arw1 and arw8 are stored in lnkflag at indices 0 and 7, and getLinkLV counts these two
        // as 2.
        assertTrue(saved.lnkflag[0] && saved.lnkflag[7]);
        assertEquals(2, saved.getLinkLV());
    }

    @Test
    public void everyFrameOfThePackBuildsPendulumIncluded() throws Exception {
        // Each line of names is one frame: its index is used as the card type, and the part before
        // '=' names the frame's file under mdl/ps/.
        String[] frames = FileUtils.filetoString(staticValues.PATH_IMAG + "YGO_Gen10/mdl/names").split("\n");
        // Adds author/GRB to common.ini; the gravity check below expects the author field to be
        // aligned right and bottom once it is loaded.
        AppHost.write(staticValues.PATH_IMG + "common.ini", FileUtils.filetoString(staticValues.PATH_IMG + "common.ini") + "author/GRB\n");
        for (int type = 0; type < frames.length; type++)
            for (boolean pendulum : new boolean[]{false, true}) {
                // Pendulum variants are tried only for frames that have a file under mdl/ps/.
                if (pendulum && !new File(staticValues.PATH_IMAG + "YGO_Gen10/mdl/ps/" + frames[type].split("=")[0]).exists())
                    continue;
                card c = new card();
                c.setType(type);
                c.setPend(pendulum);
                // Overwrites card 0 in the set file and reloads it through the drawer, so every
                // variant goes through the same load path.
                SetEditUtils.changeSet(c.toString(), staticValues.PATH_SETFILE, 0);
                // Clearing the toast count first means any toast shown while this variant loads
                // fails the check below.
                ShadowToast.reset();
                row(0, R.id.clitem);
                assertEquals(frames[type], 0, ShadowToast.shownToastCount());
                assertTrue(((ImageView) editor.findViewById(R.id.kamo)).getDrawable() instanceof BitmapDrawable);
                assertEquals(pendulum, editor.findViewById(R.id.pruleview).getVisibility() == View.VISIBLE);
                assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((EditText) editor.findViewById(R.id.authorv)).getGravity());
            }
        card unknown = new card();
        unknown.setName("九");
        // Attribute 9 makes the editor show the 无法识别卡片属性 toast, yet the name still loads.
        unknown.setAttribute(9);
        SetEditUtils.changeSet(unknown.toString(), staticValues.PATH_SETFILE, 0);
        row(0, R.id.clitem);
        assertEquals("无法识别卡片属性", ShadowToast.getTextOfLatestToast());
        assertEquals("九", text(R.id.nameview));
    }

    @Test
    public void galleryPictureGoesThroughUCropOntoTheCard() throws Exception {
        editor.findViewById(R.id.imageovl).performClick();
        // The negative button of the picture dialog starts a gallery pick with ACTION_PICK.
        button(DialogInterface.BUTTON_NEGATIVE);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing back the picture makes the editor start UCropActivity with an output URI in
        // UCrop.EXTRA_OUTPUT_URI.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Robolectric only records started activities, so the crop's output file is written here
        // by copying the picture before the crop result is delivered.
        FileUtils.ForcedCopyFile(picture.getPath(), output.getPath());
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The chosen picture is stored as image0 in the set folder for card 0.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(staticValues.PATH_SET + "image0").getPixel(5, 5));
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.cardimage)).getDrawable()).getBitmap();
        // Pixel (300, 300) lies outside the 40x30 source, so the picture shown on the card is
        // drawn at a larger size and is still green there.
        assertEquals(Color.GREEN, shown.getPixel(300, 300));
    }

    @Test
    public void exportWritesTheCardPictureAndNeverOverwritesIt() throws Exception {
        type(R.id.nameview, "卡");
        // Export names the file after the card and writes a jpg unless SAVE_PNG is set.
        menu(0);
        Bitmap exported = BitmapFactory.decodeFile(staticValues.PATH_PIC + "卡.jpg");
        // The exported width equals the card view's laid-out width.
        assertEquals(editor.findViewById(R.id.cardview).getWidth(), exported.getWidth());
        // Two pixels at different heights on the centre line differ, so the export is not a single
        // flat colour.
        assertNotEquals(exported.getPixel(exported.getWidth() / 2, 5), exported.getPixel(exported.getWidth() / 2, exported.getHeight() / 3));
        menu(0);
        // A second export under the same name goes to 卡-.jpg instead of replacing 卡.jpg.
        assertTrue(new File(staticValues.PATH_PIC + "卡-.jpg").exists());

        // With SAVE_PNG and COVER_SAVEFILE set, two exports both write 卡.png, and no 卡-.png
        // appears.
        staticValues.SAVE_PNG = staticValues.COVER_SAVEFILE = true;
        menu(0);
        menu(0);
        assertTrue(new File(staticValues.PATH_PIC + "卡.png").exists());
        assertFalse(new File(staticValues.PATH_PIC + "卡-.png").exists());
    }

    @Test
    public void exportAtAFixedSizeWithTheSetMixedIn() throws Exception {
        type(R.id.nameview, "卡");
        staticValues.FIX_SIZE = staticValues.MIX_SET_IMG = staticValues.SAVE_PNG = true;
        // With FIX_SIZE set, the export is exactly FIXED_WIDTH by FIXED_HEIGHT, 200x290 here.
        staticValues.FIXED_WIDTH = 200;
        staticValues.FIXED_HEIGHT = 290;
        menu(0);
        Bitmap exported = BitmapFactory.decodeFile(staticValues.PATH_PIC + "卡.png");
        assertEquals(200, exported.getWidth());
        assertEquals(290, exported.getHeight());
        byte[] png = Files.readAllBytes(new File(staticValues.PATH_PIC + "卡.png").toPath());
        // The _MIXED file starts with the same bytes as the png and still opens as a zip, since
        // zip readers find entries from the end of the file.
        assertArrayEquals(png, Arrays.copyOf(Files.readAllBytes(new File(staticValues.PATH_PIC + "卡_MIXED.jpg").toPath()), png.length));
        try (ZipFile mixed = new ZipFile(staticValues.PATH_PIC + "卡_MIXED.jpg")) {
            String set = new String(mixed.getInputStream(mixed.getEntry("set")).readAllBytes());
            // The text after the first SET_SEPT_FLAG begins with the card's tab-indented name
            // line.
            assertEquals("卡", set.split(staticValues.SET_SEPT_FLAG)[1].split("\n")[0].replace("\tname: ", ""));
        }
    }

    @Test
    public void ohkoRequestExportsAndFinishes() throws Exception {
        card c = new card();
        c.setName("一击");
        // The card goes in as "card: " plus its text; request OHKO exports that card's picture and
        // finishes the editor at once.
        CardEditActivity ohko = AppHost.start(new Intent(editor, CardEditActivity.class)
                .putExtra("cardset", "card: \n" + c).putExtra("request", "OHKO"));
        assertTrue(ohko.isFinishing());
        assertTrue(new File(staticValues.PATH_PIC + "一击.jpg").exists());
    }

    @Test
    public void saveInTheExitDialogSavesTheSetAndClosesTheAppOrSaysItFailed() throws Exception {
        // Kept so the test can check below that this activity finishes along with the editor.
        Activity list = AppHost.shown.get(2);
        // A set name with '/' makes the save fail: the editor stays open and shows a toast
        // starting with 存档失败.
        type(R.id.cv_setname, "Deck 1/2");
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(editor.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("存档失败"));

        type(R.id.cv_setname, "MySet");
        type(R.id.nameview, "存");
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // The archive is PATH_OUT plus the set name plus .yse-set, and its set entry holds the
        // card text.
        try (ZipFile saved = new ZipFile(staticValues.PATH_OUT + "MySet.yse-set")) {
            assertTrue(new String(saved.getInputStream(saved.getEntry("set")).readAllBytes()).contains("\tname: 存"));
        }
        // After .nornedia exists, the list restarts and receives the editor's result, and then it
        // finishes too.
        assertTrue(new File(staticValues.PATH + ".nornedia").createNewFile());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
        AppHost.result(editor, list);
        assertTrue(list.isFinishing());
    }

    @Test
    public void discardAndPictureOnlyCloseTheEditor() throws Exception {
        type(R.id.nameview, "Pic");
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The neutral button exports Pic.jpg and closes the editor without saving an archive.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(editor.isFinishing());
        assertTrue(new File(staticValues.PATH_PIC + "Pic.jpg").exists());
        AppHost.result(editor, AppHost.shown.get(2));
        assertTrue(AppHost.shown.get(2).isFinishing());

        editor = (CardEditActivity) AppHost.launch();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button discards: the editor finishes with result code 1 and PATH_OUT stays
        // empty.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals(1, shadowOf(editor).getResultCode());
        assertEquals(0, new File(staticValues.PATH_OUT).list().length);
    }

    @Test
    public void singleCardRequestSavesAOneCardSet() throws Exception {
        card c = new card();
        c.setName("单");
        c.setPosition(3);
        // Request SNGL saves only this card, in an archive named after the card plus '_', that is
        // 单_.yse-set.
        CardEditActivity single = AppHost.start(new Intent(editor, CardEditActivity.class)
                .putExtra("cardset", "card: \n" + c).putExtra("request", "SNGL").putExtra("title", "deck"));
        single.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        button(DialogInterface.BUTTON_POSITIVE);
        File archive = new File(staticValues.PATH_OUT + "单_.yse-set");
        // The set folder is cleared before opening, so the count of 1 comes only from the archive.
        FileUtils.ClearDir(staticValues.PATH_SET);
        assertTrue(SetEditUtils.openSetFile(archive.getPath(), true, null));
        assertEquals(1, cards());
        card back = new card();
        SetEditUtils.StoC(back, SetEditUtils.getSet(staticValues.PATH_SETFILE, 0));
        assertEquals("单", back.getName());
        // The card was given position 3 but comes back at position 0 in the one-card set.
        assertEquals(0, back.getPosition());
    }

    @Test
    public void drawerAddsDuplicatesDeletesAndSwitchesCards() throws Exception {
        type(R.id.nameview, "A");
        menu(1);
        AppHost.write(staticValues.PATH_SET + "image0", "picture of A");
        // The set starts with card 0, so this add becomes card 1, named 未命名.
        editor.findViewById(R.id.cv_addc).performClick();
        assertEquals("未命名", savedCard(1).getName());
        // Duplicating row 0 appends a copy at index 2, and image0 is copied to image2.
        row(0, R.id.cliopn);
        assertEquals("A", savedCard(2).getName());
        assertEquals("picture of A", FileUtils.filetoString(staticValues.PATH_SET + "image2"));
        // Deleting card 1 leaves two cards; the copy's picture moves from image2 to image1 with
        // it.
        row(1, R.id.clidel);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, cards());
        assertEquals("picture of A", FileUtils.filetoString(staticValues.PATH_SET + "image1"));
        row(1, R.id.clitem);
        assertEquals("A", text(R.id.nameview));
        // The copy, now at index 1, also has its stored position set to 1.
        assertEquals(1, savedCard(1).getPosition());

        row(0, R.id.clitem);
        // Deleting the card that is open leaves A as the only card and shows it in the editor.
        row(0, R.id.clidel);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, cards());
        assertEquals("A", savedCard(0).getName());
        assertEquals("A", text(R.id.nameview));
    }

    @Test
    public void drawerSavesOpensThatArchiveAgainAndClears() throws Exception {
        type(R.id.nameview, "Saved");
        menu(1);
        type(R.id.cv_setname, "Deck");
        editor.findViewById(R.id.cv_save).performClick();
        AppHost.settle();
        assertTrue(new File(staticValues.PATH_OUT + "Deck.yse-set").exists());

        // After confirmation, clearing empties both the name field and card 0 in the set file.
        editor.findViewById(R.id.cv_clear).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(R.id.nameview));
        assertEquals("", savedCard(0).getName());

        editor.findViewById(R.id.cv_open).performClick();
        // The negative button opens the file browser; the walk then goes from the root through
        // each folder of PATH_OUT, leaving out its leading '/', down to the archive.
        button(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(files).getView();
        AppHost.choose(list, "/");
        for (String step : staticValues.PATH_OUT.substring(1).split("/"))
            AppHost.choose(list, step);
        AppHost.choose(list, "Deck.yse-set");
        AppHost.settle();
        assertEquals("Saved", text(R.id.nameview));
        assertEquals("Deck", text(R.id.cv_setname));
    }

    @Test
    public void theTwelfthCardNeedsVip() throws Exception {
        for (int i = 0; i < 11; i++)
            editor.findViewById(R.id.cv_addc).performClick();
        assertEquals(11, cards());
        assertEquals("套牌长度超过限制。\n请尝试通过捐助解除限制。", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(staticValues.PATH + ".nornedia").createNewFile());
        editor.findViewById(R.id.cv_addc).performClick();
        assertEquals(12, cards());
    }
}
