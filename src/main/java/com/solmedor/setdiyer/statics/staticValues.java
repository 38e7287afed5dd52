/*
 * Global paths, set-file strings and settings held as static fields. All storage paths are built
 * from the external storage root once, when the class is initialized, so PATH_PIC and the others
 * keep their values even if PATH is reassigned later. Apart from FIN_GENERATION every field is
 * non-final and can be reassigned by any caller, so these fields act as app-wide shared state.
 */
package com.solmedor.setdiyer.statics;

import android.graphics.Color;
import android.os.Environment;

public class staticValues {
    public static final String FIN_GENERATION="YGO_Gen10";
    public static String PATH_IMG;
    public static String SEPARATOR = "／";
    public static String SET_SEPT_FLAG = "\ncard: \n";
    public static String SET_FILE_TAIL = "";
    public static String SET_FILE_HEAD = "oysd version: 1.0.0\n"
            + "copyright:authortwo&AuthorOne\n";
    public static String TEXT_ABOUT = "SOLMEDOR Set Diyer\n" + "©2017 AuthorOne & ©2013 AuthorTwo\n"
            + "mail:author.one@mail.example & author.two@mail.example";
    public static String TEXT_THANK = "(按亲疏远近及贡献排名)\n"
            + "YOU and\n"
            + "Helper01 Helper02 Helper03 Helper04 Helper05 Helper06 Helper07 Helper08 Helper09 "
            + "Helper10 Helper11 Helper12 Helper13 Helper14 Helper15 Helper16";
    public static String TEXT_DONATE = "HTTPS://QR.ALIPAY.COM/PLACEHOLDER";
    public static String TEXT_STLDLD = "https://pan.baidu.com/s/placeholder";
    /**
     * The trailing slash lets the subpaths below, and the marker file that staticMethods adds,
     * append names directly.
     */
    public static String PATH = Environment.getExternalStorageDirectory().getPath() + "/solmedor/setdiyer/";
    public static String PATH_PIC = PATH + "pic/";
    public static String PATH_IMAG = PATH + ".res/";
    public static String PATH_TEMP = PATH + "temp/";
    public static String PATH_SET = PATH + "set/";
    public static String PATH_OUT = PATH + "output/";
    public static String PATH_SETFILE = PATH_SET + "set";
    public static String PATH_SCRIPT = PATH + "script/";
    public static String TYPE_MSESET = ".yse-set";
    public static String TYPE_CDATABASE = ".cdb";
    public static String TYPE_LUASCRIPT = ".lua";
    public static int SET_FLAG = 0;
    public static int SET_LIMIT = 10;
    public static char[] LANG_LIST={'c','j','e','k'};//此处定义的是语言代码(比如c代表cn）
    /**
     * Same order as LANG_LIST, so entry i describes LANG_LIST[i].
     */
    public static String[] LANG_STR=new String[]{"繁體中文","日本語","英語","韓語"};//只是说明语言是啥
    public static int LANG_CARD=0;//此处定义的是LANG_LIST的下标
    public static int LANG_NAME=0;//此处定义的是LANG_LIST的下标
    /**
     * The attribute language defaults to index 1, while the card, name and text languages default
     * to index 0.
     */
    public static int LANG_ATTR=1;//此处定义的是LANG_LIST的下标
    public static int LANG_TEXT=0;//此处定义的是LANG_LIST的下标
    public static boolean BLANK_PENDULUM_IMG = false;
    public static boolean INSERT_STYLE = false;




    //设置
    public static boolean COVER_SAVEFILE = false;
    public static boolean OLD_UI = false; //对应旧版ui风格
    public static boolean OLD_UI_CACHE = false; //对应旧版缓存区风格
    public static boolean MIX_SET_IMG = false;
    public static boolean SAVE_PNG = false;
    public static boolean FIX_SIZE = false;
    public static boolean RESIZE_NAME = false;
    public static boolean AUTO_TRAD = true;
    public static int COLOR_ADDING = Color.BLACK;
    public static int COLOR_TOOLBAR = 15711012;
    public static int COLOR_DRAWER = 2;
    public static int FIXED_WIDTH = 1;
    public static int FIXED_HEIGHT = 1;
    /**
     * Starts equal to FIN_GENERATION; unlike that constant it can be reassigned.
     */
    public static String GENERATION = FIN_GENERATION;
    /**
     * Equals 1,048,576.
     */
    public static int DEFAULT_BUFFER_SIZE = 1024 * 1024;
    
    
}
