package com.solmedor.setdiyer.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Others.saveSetA;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * The set file holds SET_FILE_HEAD, then SET_SEPT_FLAG and the text of each card. A card's text has
 * one "\t<key>: <value>" line a field; a value with line breaks goes on in lines that start with two
 * tabs.
 */
public class SetEditUtils {
    private static final String CARD_HEAD = "card: \n";
    // the settings of staticValues kept in ert.ini
    private static final String[] SETTINGS = {"GENERATION", "LANG_CARD", "LANG_NAME", "LANG_ATTR", "LANG_TEXT",
            "INSERT_STYLE", "RESIZE_NAME", "COVER_SAVEFILE", "BLANK_PENDULUM_IMG", "OLD_UI", "AUTO_TRAD",
            "MIX_SET_IMG", "SAVE_PNG", "FIX_SIZE", "FIXED_WIDTH", "FIXED_HEIGHT", "COLOR_TOOLBAR", "COLOR_DRAWER"};

    public static String CtoS(card c) {
        StringBuilder s = new StringBuilder();
        StringBuilder link = new StringBuilder();
        for (boolean arrow : c.lnkflag)
            link.append(arrow ? '1' : '0');
        line(s, "name", c.getName());
        line(s, "type", c.getType());
        line(s, "attribute", c.getAttribute());
        line(s, "level", c.getLvlrnk());
        line(s, "race", c.getRace());
        line(s, "attack", c.getAttack());
        line(s, "deffence", c.getDeffence());
        line(s, "pendulum", c.isp());
        line(s, "scale", c.getPenScl());
        line(s, "effect", c.getEffect(false));
        line(s, "peffect", c.getEffect(true));
        line(s, "number", c.getNumber());
        line(s, "code", c.getCode());
        line(s, "edition", c.getEdition());
        line(s, "author", c.getAuthor());
        line(s, "link", link);
        line(s, "mttype", c.getMtType());
        line(s, "style", c.getGen());
        return s.append("\timage: image").append(c.getPosition()).toString();
    }

    private static void line(StringBuilder s, String key, Object value) {
        s.append('\t').append(key).append(": ").append(String.valueOf(value).replace("\n", "\n\t\t")).append('\n');
    }

    // false for text that holds no card
    public static boolean StoC(card c, String text) {
        Map<String, String> v = new HashMap<>();
        String key = null;
        for (String l : text.split("\n", -1)) {
            if (key != null && l.startsWith("\t\t")) {
                v.put(key, v.get(key) + "\n" + l.substring(2));
            } else if (l.startsWith("\t") && l.indexOf(": ") > 0) {
                key = l.substring(1, l.indexOf(": "));
                v.put(key, l.substring(l.indexOf(": ") + 2));
            } else
                key = null;
        }
        if (!v.containsKey("name"))
            return false;
        c.setName(v.get("name"));
        c.setType(toInt(v.get("type"), c.getType()));
        c.setAttribute(toInt(v.get("attribute"), c.getAttribute()));
        c.setLvlRnk(v.getOrDefault("level", c.getLvlrnk()));
        c.setRace(v.getOrDefault("race", c.getRace()));
        c.setAttack(toInt(v.get("attack"), c.getAttack()));
        c.setDeffence(toInt(v.get("deffence"), c.getDeffence()));
        c.setPend(Boolean.parseBoolean(v.getOrDefault("pendulum", "" + c.isp())));
        c.setPenScl(toInt(v.get("scale"), c.getPenScl()));
        c.setEffect(v.getOrDefault("effect", c.getEffect(false)), false);
        c.setEffect(v.getOrDefault("peffect", c.getEffect(true)), true);
        c.setNumber(v.getOrDefault("number", c.getNumber()));
        c.setCode(v.getOrDefault("code", c.getCode()));
        c.setEdition(v.getOrDefault("edition", c.getEdition()));
        c.setAuthor(v.getOrDefault("author", c.getAuthor()));
        String link = v.get("link");
        for (int i = 0; link != null && i < c.lnkflag.length; i++)
            c.lnkflag[i] = i < link.length() && link.charAt(i) == '1';
        c.setMtType(toInt(v.get("mttype"), c.getMtType()));
        c.setGen(v.getOrDefault("style", c.getGen()));
        c.setPosition(toInt(v.getOrDefault("image", "").replace("image", ""), c.getPosition()));
        return true;
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // chunk 0 is the head, chunk i + 1 the card at position i
    private static List<String> chunks(String path) {
        String text = FileUtils.filetoString(path);
        return new ArrayList<>(Arrays.asList((text.isEmpty() ? staticValues.SET_FILE_HEAD : text).split(staticValues.SET_SEPT_FLAG)));
    }

    private static void write(String path, String text) {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
        }
    }

    private static String cardText(String text) {
        return text.startsWith(CARD_HEAD) ? text.substring(CARD_HEAD.length()) : text;
    }

    // the card at that position, as "card: \n" and its text; "" when there is none
    public static String getSet(String path, int position) {
        List<String> chunks = chunks(path);
        return position >= 0 && position + 1 < chunks.size() ? CARD_HEAD + chunks.get(position + 1) : "";
    }

    public static void addSet(String text, String path, int position) {
        List<String> chunks = chunks(path);
        chunks.add(Math.min(position + 1, chunks.size()), cardText(text));
        write(path, String.join(staticValues.SET_SEPT_FLAG, chunks));
    }

    public static void changeSet(String text, String path, int position) {
        List<String> chunks = chunks(path);
        if (position + 1 < chunks.size())
            chunks.set(position + 1, cardText(text));
        else
            chunks.add(cardText(text));
        write(path, String.join(staticValues.SET_SEPT_FLAG, chunks));
    }

    // removes the card and moves each later card, with its image file, one position up
    public static void deleteSet(String path, int position) {
        List<String> chunks = chunks(path);
        if (position < 0 || position + 1 >= chunks.size())
            return;
        chunks.remove(position + 1);
        File folder = new File(path).getParentFile();
        new File(folder, "image" + position).delete();
        for (int i = position; i + 1 < chunks.size(); i++) {
            card c = new card();
            if (StoC(c, chunks.get(i + 1))) {
                c.setPosition(i);
                chunks.set(i + 1, CtoS(c));
            }
            new File(folder, "image" + (i + 1)).renameTo(new File(folder, "image" + i));
        }
        write(path, String.join(staticValues.SET_SEPT_FLAG, chunks));
    }

    // the lines of the file that hold prefix
    public static String[] cardNameArray(String path, String prefix) {
        List<String> lines = new ArrayList<>();
        for (String l : FileUtils.filetoString(path).split("\n"))
            if (l.contains(prefix))
                lines.add(l);
        return lines.toArray(new String[0]);
    }

    // a missing or cardless set becomes a set of one blank card; true when the set is ready to edit
    public static boolean prepareSet(String folder) {
        String path = folder + "set";
        if (cardNameArray(path, "\tname: ").length == 0)
            write(path, staticValues.SET_FILE_HEAD + staticValues.SET_SEPT_FLAG + CtoS(new card()));
        return cardNameArray(path, "\tname: ").length > 0;
    }

    public static boolean copyimage(int position) {
        return FileUtils.ForcedCopyFile(staticValues.PATH_TEMP + "image", staticValues.PATH_SET + "image" + position);
    }

    public static void saveSettings() {
        StringBuilder s = new StringBuilder();
        try {
            for (String name : SETTINGS)
                s.append(name).append('=').append(staticValues.class.getField(name).get(null)).append('\n');
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        write(staticValues.PATH + "ert.ini", s.toString());
    }

    public static void readSettings(String path) {
        for (String l : FileUtils.filetoString(path).split("\n")) {
            String[] kv = l.split("=", 2);
            if (kv.length < 2 || !Arrays.asList(SETTINGS).contains(kv[0]))
                continue;
            try {
                Field f = staticValues.class.getField(kv[0]);
                if (f.getType() == int.class)
                    f.setInt(null, Integer.parseInt(kv[1].trim()));
                else if (f.getType() == boolean.class)
                    f.setBoolean(null, Boolean.parseBoolean(kv[1].trim()));
                else
                    f.set(null, kv[1].trim());
            } catch (Exception e) {
            }
        }
    }

    // unzips a set archive into PATH_SET and installs the style that it carries
    public static boolean openSetFile(String path, boolean clear, Context context) {
        if (clear)
            FileUtils.ClearDir(staticValues.PATH_SET);
        try {
            ZipUnzipUtils.unZipFolder(path, staticValues.PATH_SET);
            for (File style : new File(staticValues.PATH_SET).listFiles()) {
                if (!style.getName().endsWith(".stl"))
                    continue;
                ZipUnzipUtils.unZipFolder(style.getPath(), staticValues.PATH_IMAG + style.getName().replace(".stl", ""));
                style.delete();
            }
            return true;
        } catch (IOException e) {
            if (context != null)
                Toast.makeText(context, "存档损坏或读取错误，请尝试重新读取", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public static void SaveSet(Context context, String name) {
        SaveSet(context, name, false);
    }

    // saves PATH_SET as PATH_OUT/<name>.yse-set; end finishes the activity afterwards
    public static void SaveSet(Context context, String name, boolean end) {
        new saveSetA(name, context, end).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // the SNGL request: the one card in PATH_TEMP (set and image0) saved as a set archive in PATH_OUT
    public static void SaveSet(int single, String name) {
        card c = new card();
        StoC(c, FileUtils.filetoString(staticValues.PATH_TEMP + "set"));
        c.setPosition(0);
        write(staticValues.PATH_TEMP + "set", staticValues.SET_FILE_HEAD + staticValues.SET_SEPT_FLAG + CtoS(c));
        try {
            ZipUnzipUtils.zip(staticValues.PATH_TEMP, FileUtils.refitFileName(staticValues.PATH_OUT, name, staticValues.TYPE_MSESET));
        } catch (IOException e) {
        }
    }
}
