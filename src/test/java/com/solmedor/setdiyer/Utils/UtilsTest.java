/*
 * Unit tests, run under Robolectric, for the file helpers behind sets, settings, archives and name
 * handling. Cards are turned to text with SetEditUtils.CtoS and back with StoC. Set files hold a
 * head followed by cards split by SET_SEPT_FLAG; addSet, changeSet, deleteSet and getSet address
 * the cards by position. Each test starts from AppHost.fresh(), and the set field is the file
 * named set in PATH_SET. Further tests cover settings in ert.ini, zip round trips, output file
 * naming, stream copying, simplified-to-traditional conversion, and a picture file with a set
 * appended.
 */
package com.solmedor.setdiyer.Utils;

import com.solmedor.setdiyer.AppHost;
import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.statics.staticMethods;
import com.solmedor.setdiyer.statics.staticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Path of the set file in PATH_SET, assigned in setUp after AppHost.fresh().
     */
    private String set;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        set = staticValues.PATH_SET + "set";
    }

    /**
     * Builds a blank card with just a name and a position; its toString text is used as set
     * entries.
     */
    private static card named(String name, int position) {
        card c = new card();
        c.setName(name);
        c.setPosition(position);
        return c;
    }

    @Test
    public void everyFieldSurvivesCardText() {
        card c = named("青眼白龍", 3);
        c.setType(4);
        c.setAttribute(5);
        c.setLvlRnk("<S><S>");
        c.setRace("【龍族／效果】");
        c.setAttack(3000);
        c.setDeffence(-1);
        c.setPend(true);
        c.setPenScl(7);
        c.setEffect("line one\n\tline two\n", false);
        c.setEffect("pendulum: effect", true);
        c.setNumber("SET-001");
        c.setCode("12345678");
        c.setEdition("1st");
        c.setAuthor("me");
        c.setMtType(2);
        c.setGen("YGO_Gen10");
        c.lnkflag[0] = c.lnkflag[7] = true;
        card back = new card();
        // StoC expects the card: header line in front of the text CtoS produces, and returns true
        // once a card is parsed.
        assertTrue(SetEditUtils.StoC(back, "card: \n" + SetEditUtils.CtoS(c)));
        // Comparing the two texts checks every field at once. The lines after spot-check the
        // multiline effect with its tab, the position, the pendulum flag and the link level.
        assertEquals(SetEditUtils.CtoS(c), SetEditUtils.CtoS(back));
        assertEquals("line one\n\tline two\n", back.getEffect(false));
        assertEquals(3, back.getPosition());
        assertTrue(back.isp());
        // Two lnkflag entries, 0 and 7, are set, giving link level 2.
        assertEquals(2, back.getLinkLV());
        // Splitting on the name tag leaves two parts, so the name line appears exactly once in the
        // card text.
        assertEquals(1, SetEditUtils.CtoS(c).split("\tname: ", -1).length - 1);
        // Text with no card block makes StoC return false.
        assertFalse(SetEditUtils.StoC(new card(), "oysd version: 1.0.0\nno card here\n"));
    }

    @Test
    public void setOfThreeCardsAddChangeAndDeleteInTheMiddle() throws IOException {
        // Each card gets an image file named image plus its position, so renumbering after a
        // delete can be checked.
        for (int i = 0; i < 3; i++) {
            SetEditUtils.addSet(named("c" + i, i).toString(), set, i);
            AppHost.write(staticValues.PATH_SET + "image" + i, "picture " + i);
        }
        // Replacing card 1 keeps the count at three.
        SetEditUtils.changeSet("card: \n" + named("B", 1), set, 1);
        assertEquals(3, SetEditUtils.cardNameArray(set, "\tname: ").length);
        card middle = new card();
        SetEditUtils.StoC(middle, SetEditUtils.getSet(set, 1));
        assertEquals("B", middle.getName());

        // Deleting position 1 shifts the last card down. c2 now reads position 1, image2 is
        // renamed to image1, and getSet past the end returns an empty string.
        SetEditUtils.deleteSet(set, 1);
        String[] names = SetEditUtils.cardNameArray(set, "\tname: ");
        assertArrayEquals(new String[]{"\tname: c0", "\tname: c2"}, names);
        card last = new card();
        SetEditUtils.StoC(last, SetEditUtils.getSet(set, 1));
        assertEquals("c2", last.getName());
        assertEquals(1, last.getPosition());
        assertEquals("picture 2", FileUtils.filetoString(staticValues.PATH_SET + "image1"));
        assertFalse(new File(staticValues.PATH_SET + "image2").exists());
        assertEquals("", SetEditUtils.getSet(set, 2));
        // The three parts are the head and the two cards left.
        assertEquals(3, FileUtils.filetoString(set).split(staticValues.SET_SEPT_FLAG).length);
    }

    @Test
    public void prepareSetMakesOneBlankCardOnlyWhenThereIsNone() {
        // On a folder with no set file, prepareSet writes the head, the separator and one blank
        // card. With two cards already present, it adds nothing.
        assertTrue(SetEditUtils.prepareSet(staticValues.PATH_SET));
        assertTrue(FileUtils.filetoString(set).startsWith(staticValues.SET_FILE_HEAD + staticValues.SET_SEPT_FLAG));
        SetEditUtils.addSet(named("second", 1).toString(), set, 1);
        assertTrue(SetEditUtils.prepareSet(staticValues.PATH_SET));
        assertEquals(2, SetEditUtils.cardNameArray(set, "\tname: ").length);
        // A missing file gives an empty name array rather than an exception.
        assertEquals(0, SetEditUtils.cardNameArray(staticValues.PATH_SET + "missing", "\tname: ").length);
    }

    @Test
    public void settingsWrittenAndReadBack() {
        // Each field is set, saved, then overwritten with other values, so the read-back must come
        // from ert.ini and not from memory.
        staticValues.GENERATION = "Mine";
        staticValues.OLD_UI = true;
        staticValues.AUTO_TRAD = false;
        staticValues.FIXED_WIDTH = 421;
        staticValues.COLOR_DRAWER = 0x123456;
        staticValues.LANG_TEXT = 3;
        SetEditUtils.saveSettings();
        staticValues.GENERATION = "other";
        staticValues.OLD_UI = false;
        staticValues.AUTO_TRAD = true;
        staticValues.FIXED_WIDTH = 1;
        staticValues.COLOR_DRAWER = 2;
        staticValues.LANG_TEXT = 0;
        SetEditUtils.readSettings(staticValues.PATH + "ert.ini");
        assertEquals("Mine", staticValues.GENERATION);
        assertTrue(staticValues.OLD_UI);
        assertFalse(staticValues.AUTO_TRAD);
        assertEquals(421, staticValues.FIXED_WIDTH);
        assertEquals(0x123456, staticValues.COLOR_DRAWER);
        assertEquals(3, staticValues.LANG_TEXT);
    }

    @Test
    public void zipAndUnzipAFolderWithASubfolder() throws IOException {
        String source = staticValues.PATH + "src/", zip = staticValues.PATH + "a.zip", out = staticValues.PATH + "out/";
        AppHost.write(source + "set", "the set");
        AppHost.write(source + "mdl/names", "a=b");
        // The source holds one file at its root and one in mdl, so both a top-level entry and a
        // subfolder entry go through zip and unzip.
        ZipUnzipUtils.zip(source, zip);
        ZipUnzipUtils.unZipFolder(zip, out);
        assertEquals("the set", FileUtils.filetoString(out + "set"));
        assertEquals("a=b", FileUtils.filetoString(out + "mdl/names"));

        // Extracting one entry creates only its folder chain, so one/ lists just mdl.
        ZipUnzipUtils.upZipSelectedFile(new File(zip), staticValues.PATH + "one/", "mdl/names");
        assertArrayEquals(new String[]{"mdl"}, new File(staticValues.PATH + "one/").list());
        // A file that is not a zip makes upZipSelectedFile throw IOException; reaching fail()
        // would mean it returned normally.
        AppHost.write(staticValues.PATH + "broken.yse-set", "not a zip");
        try {
            ZipUnzipUtils.upZipSelectedFile(new File(staticValues.PATH + "broken.yse-set"), out, "set");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void refitFileNameOverwritesOnlyWithCoverSavefile() throws IOException {
        // With deck.yse-set already present, COVER_SAVEFILE true returns the same path so the file
        // is overwritten. False appends a dash to the base name, giving deck-.yse-set.
        AppHost.write(staticValues.PATH_OUT + "deck.yse-set", "x");
        staticValues.COVER_SAVEFILE = true;
        assertEquals(staticValues.PATH_OUT + "deck.yse-set", FileUtils.refitFileName(staticValues.PATH_OUT, "deck", ".yse-set"));
        staticValues.COVER_SAVEFILE = false;
        assertEquals(staticValues.PATH_OUT + "deck-.yse-set", FileUtils.refitFileName(staticValues.PATH_OUT, "deck", ".yse-set"));
    }

    @Test
    public void copyingFromAnEmptyStreamEnds() throws Exception {
        File empty = new File(staticValues.PATH + "empty");
        AppHost.write(empty.getPath(), "");
        // The copy runs on a daemon thread joined for at most 20 seconds, so a copy that never
        // ends fails the isAlive check instead of hanging the run.
        Thread copy = new Thread(() -> {
            try {
                staticMethods.readInputStream(staticValues.PATH + "copy", new FileInputStream(empty));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        copy.setDaemon(true);
        copy.start();
        copy.join(20000);
        assertFalse(copy.isAlive());
        // An empty source still creates the target, with length 0.
        assertEquals(0, new File(staticValues.PATH + "copy").length());
        assertTrue(new File(staticValues.PATH + "copy").exists());
    }

    @Test
    public void transFollowsAutoTrad() {
        staticValues.AUTO_TRAD = true;
        // With AUTO_TRAD on, the simplified 龙 becomes the traditional 龍; with it off, the text is
        // returned unchanged.
        assertEquals("青眼白龍", FileUtils.trans("青眼白龙"));
        staticValues.AUTO_TRAD = false;
        assertEquals("青眼白龙", FileUtils.trans("青眼白龙"));
    }

    @Test
    public void chimeraImgShowsThePictureAndOpensAsTheSet() throws IOException {
        AppHost.write(staticValues.PATH_TEMP + "set", staticValues.SET_FILE_HEAD + staticValues.SET_SEPT_FLAG + named("inside", 0));
        AppHost.write(staticValues.PATH_PIC + "card.jpg", "JPEG bytes");
        ZipUnzipUtils.zip(staticValues.PATH_TEMP, staticValues.PATH_PIC + "setf");
        FileUtils.ChimeraImg(staticValues.PATH_PIC + "card.jpg", staticValues.PATH_PIC + "setf", staticValues.PATH_PIC + "mixed.jpg");
        byte[] mixed = Files.readAllBytes(new File(staticValues.PATH_PIC + "mixed.jpg").toPath());
        // The output begins with the picture's ten bytes, and ZipFile must still find the set
        // entry of the appended zip in the same file.
        assertArrayEquals("JPEG bytes".getBytes(), Arrays.copyOf(mixed, 10));
        try (ZipFile zip = new ZipFile(staticValues.PATH_PIC + "mixed.jpg")) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("set")).readAllBytes()).contains("\tname: inside"));
        }
    }
}
