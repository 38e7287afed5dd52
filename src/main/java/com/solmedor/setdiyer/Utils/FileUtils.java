package com.solmedor.setdiyer.Utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    // the whole file as text; "" when it is missing or unreadable
    public static String filetoString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String filetoString(String path) {
        return filetoString(new File(path));
    }

    // empties a folder, subfolders included; the folder itself stays
    public static void ClearDir(String path) {
        File[] files = new File(path).listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                ClearDir(f.getPath());
            f.delete();
        }
    }

    // copies, overwriting the target; false when the source is missing or the copy fails
    public static boolean ForcedCopyFile(String from, String to) {
        File source = new File(from);
        if (!source.isFile())
            return false;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean ForcedCopyAndDeleteFile(String from, String to) {
        return ForcedCopyFile(from, to) && new File(from).delete();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1)
            out.write(buffer, 0, length);
    }

    // writes the bytes to folder/name, adding the extension when the name lacks it
    public static boolean savefile(byte[] data, String folder, String name, String extension) {
        new File(folder).mkdirs();
        if (!name.endsWith("." + extension))
            name += "." + extension;
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // simplified to traditional Chinese when the 简转繁 setting is on
    public static String trans(String text) {
        return staticValues.AUTO_TRAD ? ZhConverterUtil.toTraditional(text) : text;
    }

    // the picture's bytes followed by the archive's: it shows as the picture and opens as the archive
    public static void ChimeraImg(String picture, String archive, String out) throws IOException {
        try (OutputStream o = new FileOutputStream(out)) {
            o.write(Files.readAllBytes(new File(picture).toPath()));
            o.write(Files.readAllBytes(new File(archive).toPath()));
        }
    }

    // the path to save to; without COVER_SAVEFILE a taken name gets "-" appended until it is free
    public static String refitFileName(String folder, String name, String extension) {
        String path = folder + name;
        if (!staticValues.COVER_SAVEFILE)
            while (new File(path + extension).exists())
                path += "-";
        return path + extension;
    }
}
