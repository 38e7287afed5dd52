/*
 * Holds the integer positions, sizes and text sizes for each element of a card layout, starting
 * from built-in defaults that a layout file can override. The string constructor builds a file
 * path from staticValues.PATH_IMAG and the model name and passes it to buildModel. buildModel
 * feeds each file line to operateString, which reads a key followed by slash-separated integers
 * (top, left, height, width and, for some keys, a size) into the matching fields. After parsing, a
 * global flag can shorten the pendulum image heights by the pendulum text heights. Fields are
 * public and mutable, so callers read them directly once construction has finished.
 */
package com.solmedor.setdiyer.Others;

import android.util.Log;

import com.solmedor.setdiyer.statics.staticValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Every field keeps its default when the file omits its key, when a line fails before reaching
 * that field, or when the file cannot be opened at all.
 */
public class CardModel {

    /*
 上部卡片边框边缘
 左部卡片边框边缘
 高度
 宽度
 */
    public int CARD_TOP = 0;
    /**
     * The CARD group is replaced by a line whose key contains "card", read in the order top, left,
     * height, width.
     */
    public int CARD_LEFT = 0;
    public int CARD_HEIGHT = 1000;
    public int CARD_WIDTH = 686;
    /*
 卡名上边
 卡名左边
 文本高度
 文本宽度
 字号
  */
    public int NAME_TOP = 50;
    /**
     * A "name" line sets the rectangle from fields two to five and NAME_SIZE from the sixth.
     */
    public int NAME_LEFT = 46;
    public int NAME_HEIGHT = 60;
    public int NAME_WIDTH = 535;
    public int NAME_SIZE = 60;
    /*
    上边距
    左边距
    图标高度
    图标宽度
     */
    public int ATTR_TOP = 49;
    /**
     * Set by an "attribute" line; any sixth field is not read.
     */
    public int ATTR_LEFT = 580;
    public int ATTR_HEIGHT = 60;
    public int ATTR_WIDTH = 60;
    /*
    上边距
    左边距
    图标高度
    图标宽度
    字号
    */
    public int LEVEL_TOP = 122;
    /**
     * Set by a "level" line only when its key has neither "_p" nor "_mt", because those are tested
     * first; LEVEL_SIZE comes from the sixth field.
     */
    public int LEVEL_LEFT = 55;
    public int LEVEL_HEIGHT = 41;
    public int LEVEL_WIDTH = 576;
    public int LEVEL_SIZE = 40;
    /*
    星标上边距
    星标左边距
    星标高度
    星标宽度
    一个图标的宽
     */
    public int LV_P_TOP = 125;
    /**
     * The LV_P rectangle comes from a "_p" key containing "level" and takes no size.
     */
    public int LV_P_LEFT = 55;
    public int LV_P_HEIGHT = 41;
    public int LV_P_WIDTH = 576;
    /**
     * A "star" line must still have at least five parts, although only the fourth and fifth
     * (height and width) are parsed.
     */
    public int STAR_HEIGHT = 40;
    public int STAR_WIDTH = 40;
    /**
     * Filled by a "_mt" key containing "icon", read the same way as the star size.
     */
    public int MTIC_HEIGHT = 40;
    public int MTIC_WIDTH = 40;
    /*
    魔法类区域
     */
    public int LV_MT_TOP = 122;
    /**
     * Set by a "_mt" key containing "level"; the line needs six parts because LV_MT_SIZE is last.
     */
    public int LV_MT_LEFT = 55;
    public int LV_MT_HEIGHT = 41;
    public int LV_MT_WIDTH = 576;
    public int LV_MT_SIZE = 40;

    /*
    卡图
     */
    public int IMAG_TOP = 180;
    /**
     * Set by a plain "image" key. Keys combining "image" with "_ps" or "_pb" go to the pendulum
     * rectangles instead, because the "_p" test runs first.
     */
    public int IMAG_LEFT = 80;
    public int IMAG_HEIGHT = 530;
    public int IMAG_WIDTH = 530;

    /*
    灵摆
     */
    public int IMAG_PS_TOP = 178;
    /**
     * IMAG_PS comes from a key with "_ps" and "image"; its height may later be reduced by
     * DESC_PS_HEIGHT at the end of buildModel.
     */
    public int IMAG_PS_LEFT = 44;
    public int IMAG_PS_HEIGHT = 485;
    public int IMAG_PS_WIDTH = 598;

    /**
     * Set by a key with "_pb" and "image". With default values and the blank-pendulum flag on, its
     * height ends at 450 - 114 = 336.
     */
    public int IMAG_PB_TOP = 178;
    public int IMAG_PB_LEFT = 44;
    public int IMAG_PB_HEIGHT = 450;
    public int IMAG_PB_WIDTH = 598;

    public int PSCL_L_TOP = 705;
    /**
     * PSCL_SIZE is read only from the sixth field of a "psclL" line; a "psclR" line sets just its
     * own rectangle and never changes it.
     */
    public int PSCL_L_LEFT = 46;
    public int PSCL_L_HEIGHT = 35;
    public int PSCL_L_WIDTH = 50;
    public int PSCL_R_TOP = 705;
    public int PSCL_R_LEFT = 593;
    public int PSCL_R_HEIGHT = 35;
    public int PSCL_R_WIDTH = 50;
    public int PSCL_SIZE = 35;

    /*
    字号
     */
    public int TEXT_SIZE = 25;
    /**
     * No key in the layout file sets TEXT_SIZE. RACE_SIZE comes from a "race" line, and PENDS_MAX
     * from the sixth field of a "_ps" text line.
     */
    public int RACE_SIZE = 25;
    public int PENDS_MAX = 60;

    /*
    效果
     */
    public int RACE_TOP = 750;
    public int RACE_LEFT = 55;
    public int RACE_HEIGHT = 30;
    public int RACE_WIDTH = 586;

    /**
     * A plain "text" key sets DESC, while a key holding both "_mt" and "text" sets DESC_MT, since
     * "_mt" is tested earlier.
     */
    public int DESC_TOP = 775;
    public int DESC_LEFT = 55;
    public int DESC_HEIGHT = 134;
    public int DESC_WIDTH = 579;

    public int DESC_MT_TOP = 756;
    public int DESC_MT_LEFT = 55;
    public int DESC_MT_HEIGHT = 180;
    public int DESC_MT_WIDTH = 579;

    /**
     * DESC_PB and DESC_PS come from "_pb" and "_ps" text keys. Only the "_ps" line reads a sixth
     * field.
     */
    public int DESC_PB_TOP = 631;
    public int DESC_PB_LEFT = 102;
    public int DESC_PB_HEIGHT = 114;
    public int DESC_PB_WIDTH = 483;

    public int DESC_PS_TOP = 666;
    public int DESC_PS_LEFT = 102;
    public int DESC_PS_HEIGHT = 79;
    public int DESC_PS_WIDTH = 483;

    /*
    卡密
     */
    public int SETC_TOP = 714;
    /**
     * A plain "number" key sets SETC together with SETC_SIZE; a "_p" number key sets only the
     * SETC_P rectangle below.
     */
    public int SETC_LEFT = 400;
    public int SETC_HEIGHT = 32;
    public int SETC_WIDTH = 216;
    public int SETC_SIZE = 25;

    public int SETC_P_TOP = 912;
    public int SETC_P_LEFT = 55;
    public int SETC_P_HEIGHT = 32;
    public int SETC_P_WIDTH = 216;

    /*
    攻守力
     */
    public int ATK_TOP = 910;
    /**
     * ATK comes from an "attack" line whose sixth field is ATDE_SIZE; DEF comes from a "deffence"
     * line, which reads no size.
     */
    public int DEF_TOP = 910;
    public int ATK_LEFT = 424;
    public int ATK_WIDTH = 70;
    public int DEF_LEFT = 562;
    public int ATK_HEIGHT = 34;
    public int DEF_HEIGHT = 34;
    public int DEF_WIDTH = 70;
    public int ATDE_SIZE = 30;

    /*
    编号
     */
    public int CODE_TOP = 950;
    /**
     * Set by a "code" line with its size in the sixth field.
     */
    public int CODE_LEFT = 28;
    public int CODE_HEIGHT = 30;
    public int CODE_WIDTH = 150;
    public int CODE_SIZE = 24;
    /*
    版次
     */
    public int EDTN_TOP = 950;
    /**
     * Set by an "edition" line with its size in the sixth field.
     */
    public int EDTN_LEFT = 28;
    public int EDTN_HEIGHT = 30;
    public int EDTN_WIDTH = 150;
    public int EDTN_SIZE = 24;
    /*
    版权
     */
    public int CPRT_TOP = 950;
    /**
     * Set by an "author" line with its size in the sixth field.
     */
    public int CPRT_LEFT = 250;
    public int CPRT_HEIGHT = 32;
    public int CPRT_WIDTH = 386;
    public int CPRT_SIZE = 20;
    /*
    禁卡标识
     */
    public int FWIC_TOP = 950;
    /**
     * Set by an "fwicon" line; no size is read.
     */
    public int FWIC_LEFT = 630;
    public int FWIC_HEIGHT = 30;
    public int FWIC_WIDTH = 30;

    /*
    连接箭头
     */
    public int LARW_LT_TOP = 160;
    /**
     * Keys show1 to show3 set LARW_LT, LARW_LC and LARW_LB. show4 and show5 set LARW_CT and
     * LARW_CB, and show6 to show8 set LARW_RT, LARW_RC and LARW_RB.
     */
    public int LARW_LT_LEFT = 60;
    public int LARW_LT_HEIGHT = 60;
    public int LARW_LT_WIDTH = 60;

    public int LARW_LC_TOP = 370;
    public int LARW_LC_LEFT = 50;
    public int LARW_LC_HEIGHT = 146;
    public int LARW_LC_WIDTH = 34;

    public int LARW_LB_TOP = 666;
    public int LARW_LB_LEFT = 60;
    public int LARW_LB_HEIGHT = 60;
    public int LARW_LB_WIDTH = 60;

    public int LARW_CT_TOP = 150;
    public int LARW_CT_LEFT = 271;
    public int LARW_CT_HEIGHT = 34;
    public int LARW_CT_WIDTH = 146;


    public int LARW_CB_TOP = 704;
    public int LARW_CB_LEFT = 271;
    public int LARW_CB_HEIGHT = 34;
    public int LARW_CB_WIDTH = 146;

    public int LARW_RT_TOP = 160;
    public int LARW_RT_LEFT = 568;
    public int LARW_RT_HEIGHT = 60;
    public int LARW_RT_WIDTH = 60;

    public int LARW_RC_TOP = 370;
    public int LARW_RC_LEFT = 604;
    public int LARW_RC_HEIGHT = 146;
    public int LARW_RC_WIDTH = 34;

    public int LARW_RB_TOP = 666;
    public int LARW_RB_LEFT = 568;
    public int LARW_RB_HEIGHT = 60;
    public int LARW_RB_WIDTH = 60;


    /**
     * The LARW_P set mirrors the one above and is filled by the same show keys when the key also
     * contains "_p". Without such lines, both sets keep identical defaults.
     */
    public int LARW_P_LT_TOP = 160;
    public int LARW_P_LT_LEFT = 60;
    public int LARW_P_LT_HEIGHT = 60;
    public int LARW_P_LT_WIDTH = 60;

    public int LARW_P_LC_TOP = 370;
    public int LARW_P_LC_LEFT = 50;
    public int LARW_P_LC_HEIGHT = 146;
    public int LARW_P_LC_WIDTH = 34;

    public int LARW_P_LB_TOP = 666;
    public int LARW_P_LB_LEFT = 60;
    public int LARW_P_LB_HEIGHT = 60;
    public int LARW_P_LB_WIDTH = 60;

    public int LARW_P_CT_TOP = 150;
    public int LARW_P_CT_LEFT = 271;
    public int LARW_P_CT_HEIGHT = 34;
    public int LARW_P_CT_WIDTH = 146;


    public int LARW_P_CB_TOP = 704;
    public int LARW_P_CB_LEFT = 271;
    public int LARW_P_CB_HEIGHT = 34;
    public int LARW_P_CB_WIDTH = 146;

    public int LARW_P_RT_TOP = 160;
    public int LARW_P_RT_LEFT = 568;
    public int LARW_P_RT_HEIGHT = 60;
    public int LARW_P_RT_WIDTH = 60;

    public int LARW_P_RC_TOP = 370;
    public int LARW_P_RC_LEFT = 604;
    public int LARW_P_RC_HEIGHT = 146;
    public int LARW_P_RC_WIDTH = 34;

    public int LARW_P_RB_TOP = 666;
    public int LARW_P_RB_LEFT = 568;
    public int LARW_P_RB_HEIGHT = 60;
    public int LARW_P_RB_WIDTH = 60;


    /**
     * Keeps every default; buildModel can still be called afterwards to load a file.
     */
    public CardModel(){

    }

    /**
     * The path is plain string concatenation, so any separator between PATH_IMAG and model has to
     * come from one of those two values.
     */
    public CardModel(String model){
        buildModel(staticValues.PATH_IMAG+model
                +"/common.mdl");
    }


    /**
     * Lines are applied in file order onto the values the object already holds. A key that appears
     * twice ends with its last line's numbers, and keys the file lacks keep their current values.
     */
    public void buildModel(String path){

        // try-with-resources closes the reader on every exit. A missing or unreadable file throws
        // here and lands in the outer catch, so no line is parsed and the pendulum height
        // adjustment below is skipped.
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(path))))){

            String line;

            while((line=reader.readLine())!=null){

                // Fields are assigned one at a time, so a failing line can leave a partial update.
                // For example, "name/50/46/60/535" sets the four rectangle values, then info[5]
                // throws and NAME_SIZE keeps its old value.
                try{
                    operateString(line,0);
                }catch (ArrayIndexOutOfBoundsException | NumberFormatException e){
                    //某一行字段不足或不是数字时只跳过该行，继续读取后面的数据
                    Log.e("building model:" + line, e.toString());
                }

            }

            // Runs once per call after all lines, so it uses the file's final values. Calling
            // buildModel again on the same object subtracts again unless the new file also sets
            // those image heights.
            if(staticValues.BLANK_PENDULUM_IMG){

                // With defaults, 450 - 114 = 336, and for the _ps pair 485 - 79 = 406.
                IMAG_PB_HEIGHT -= DESC_PB_HEIGHT;
                IMAG_PS_HEIGHT -= DESC_PS_HEIGHT;

            }

        }catch(Exception e){
        }
    }

    /**
     * Numbers are trimmed before parsing, so spaces around them are allowed. Keys are matched by
     * substring and the first branch that matches wins, so a new key must avoid containing a word
     * tested earlier.
     */
    private void operateString(String str, int index){

        if(str.equals(null))return;

        // Lines beginning with // are notes in the layout file and set nothing.
        if(str.startsWith("//"))return;

        // An empty line splits into a single empty key that matches no branch, so it is ignored
        // without an exception. Trailing empty fields are dropped by split, so "name/1/2/3/4/"
        // still fails on info[5].
        String[] info = str.split("/");
        String judge = info[0];

        // Any key containing "_p" ends in this branch even when no inner test matches, so it never
        // reaches the plain keys below. For example, "show2_p" sets LARW_P_LC, not LARW_LC.
        if(judge.contains("_p")){
            //灵摆
            if(judge.contains("_ps")){
                //描述场
                if(judge.contains("image")){
                    IMAG_PS_TOP = Integer.parseInt(info[1].trim());
                    IMAG_PS_LEFT = Integer.parseInt(info[2].trim());
                    IMAG_PS_HEIGHT = Integer.parseInt(info[3].trim());
                    IMAG_PS_WIDTH = Integer.parseInt(info[4].trim());
                }
                else if(judge.contains("text")){
                    // The sixth field is required here; without it the rectangle is already
                    // updated when info[5] throws.
                    DESC_PS_TOP = Integer.parseInt(info[1].trim());
                    DESC_PS_LEFT = Integer.parseInt(info[2].trim());
                    DESC_PS_HEIGHT = Integer.parseInt(info[3].trim());
                    DESC_PS_WIDTH = Integer.parseInt(info[4].trim());
                    PENDS_MAX = Integer.parseInt(info[5].trim());
                }
            }
            else if(judge.contains("_pb")){
                //描述场
                if(judge.contains("image")){
                    IMAG_PB_TOP = Integer.parseInt(info[1].trim());
                    IMAG_PB_LEFT = Integer.parseInt(info[2].trim());
                    IMAG_PB_HEIGHT = Integer.parseInt(info[3].trim());
                    IMAG_PB_WIDTH = Integer.parseInt(info[4].trim());
                }
                else if(judge.contains("text")){
                    DESC_PB_TOP = Integer.parseInt(info[1].trim());
                    DESC_PB_LEFT = Integer.parseInt(info[2].trim());
                    DESC_PB_HEIGHT = Integer.parseInt(info[3].trim());
                    DESC_PB_WIDTH = Integer.parseInt(info[4].trim());
                }
            }
            else if(judge.contains("level")){
                // Reached only when the key has "_p" but neither "_ps" nor "_pb". A key combining
                // "level" with "_ps" or "_pb" sets nothing, because those branches test only
                // "image" and "text".
                LV_P_TOP = Integer.parseInt(info[1].trim());
                LV_P_LEFT = Integer.parseInt(info[2].trim());
                LV_P_HEIGHT = Integer.parseInt(info[3].trim());
                LV_P_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("number")){
                SETC_P_TOP = Integer.parseInt(info[1].trim());
                SETC_P_LEFT = Integer.parseInt(info[2].trim());
                SETC_P_HEIGHT = Integer.parseInt(info[3].trim());
                SETC_P_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show1")){
                // Pendulum show keys fill LARW_P in the same order as the plain show keys further
                // down.
                LARW_P_LT_TOP = Integer.parseInt(info[1].trim());
                LARW_P_LT_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_LT_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_LT_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show2")){
                LARW_P_LC_TOP = Integer.parseInt(info[1].trim());
                LARW_P_LC_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_LC_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_LC_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show3")){
                LARW_P_LB_TOP = Integer.parseInt(info[1].trim());
                LARW_P_LB_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_LB_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_LB_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show5")){
                LARW_P_CB_TOP = Integer.parseInt(info[1].trim());
                LARW_P_CB_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_CB_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_CB_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show4")){
                LARW_P_CT_TOP = Integer.parseInt(info[1].trim());
                LARW_P_CT_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_CT_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_CT_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show6")){
                LARW_P_RT_TOP = Integer.parseInt(info[1].trim());
                LARW_P_RT_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_RT_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_RT_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show7")){
                LARW_P_RC_TOP = Integer.parseInt(info[1].trim());
                LARW_P_RC_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_RC_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_RC_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("show8")){
                LARW_P_RB_TOP = Integer.parseInt(info[1].trim());
                LARW_P_RB_LEFT = Integer.parseInt(info[2].trim());
                LARW_P_RB_HEIGHT = Integer.parseInt(info[3].trim());
                LARW_P_RB_WIDTH = Integer.parseInt(info[4].trim());
            }
        }
        else if(judge.contains("_mt")){
            // "_mt" keys are tested before every plain key, so "level_mt" sets LV_MT rather than
            // LEVEL. A key holding both "_p" and "_mt" goes to the branch above instead.
            if(judge.contains("level")){
                LV_MT_TOP = Integer.parseInt(info[1].trim());
                LV_MT_LEFT = Integer.parseInt(info[2].trim());
                LV_MT_HEIGHT = Integer.parseInt(info[3].trim());
                LV_MT_WIDTH = Integer.parseInt(info[4].trim());
                LV_MT_SIZE = Integer.parseInt(info[5].trim());
            }
            else if(judge.contains("icon")){
                // Only the fourth and fifth fields are parsed, but a line with fewer than five
                // parts still throws after MTIC_HEIGHT is set.
                MTIC_HEIGHT = Integer.parseInt(info[3].trim());
                MTIC_WIDTH = Integer.parseInt(info[4].trim());
            }
            else if(judge.contains("text")){
                DESC_MT_TOP = Integer.parseInt(info[1].trim());
                DESC_MT_LEFT = Integer.parseInt(info[2].trim());
                DESC_MT_HEIGHT = Integer.parseInt(info[3].trim());
                DESC_MT_WIDTH = Integer.parseInt(info[4].trim());
            }
        }
        else if(judge.contains("card")){
            // Plain keys are tried in this order. A key containing two of these words takes the
            // first; for example, one with both "card" and "name" sets only CARD.
            CARD_TOP = Integer.parseInt(info[1].trim());
            CARD_LEFT = Integer.parseInt(info[2].trim());
            CARD_HEIGHT = Integer.parseInt(info[3].trim());
            CARD_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("name")){
            NAME_TOP = Integer.parseInt(info[1].trim());
            NAME_LEFT = Integer.parseInt(info[2].trim());
            NAME_HEIGHT = Integer.parseInt(info[3].trim());
            NAME_WIDTH = Integer.parseInt(info[4].trim());
            NAME_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("attribute")){
            ATTR_TOP = Integer.parseInt(info[1].trim());
            ATTR_LEFT = Integer.parseInt(info[2].trim());
            ATTR_HEIGHT = Integer.parseInt(info[3].trim());
            ATTR_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("level")){
            // Reached only for level keys without "_p" or "_mt", and it needs the sixth field for
            // LEVEL_SIZE.
            LEVEL_TOP = Integer.parseInt(info[1].trim());
            LEVEL_LEFT = Integer.parseInt(info[2].trim());
            LEVEL_HEIGHT = Integer.parseInt(info[3].trim());
            LEVEL_WIDTH = Integer.parseInt(info[4].trim());
            LEVEL_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("card")){
            CARD_TOP = Integer.parseInt(info[1].trim());
            CARD_LEFT = Integer.parseInt(info[2].trim());
            CARD_HEIGHT = Integer.parseInt(info[3].trim());
            CARD_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("star")){
            // Top and left in fields two and three are not parsed here, but they must be present
            // so that the height and width sit at the fourth and fifth positions.
            STAR_HEIGHT = Integer.parseInt(info[3].trim());
            STAR_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("image")){
            // "image" is tested before "text", so a key containing both sets IMAG, not DESC.
            IMAG_TOP = Integer.parseInt(info[1].trim());
            IMAG_LEFT = Integer.parseInt(info[2].trim());
            IMAG_HEIGHT = Integer.parseInt(info[3].trim());
            IMAG_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("psclL")){
            // PSCL_SIZE is assigned last, so a five-part "psclL" line updates the rectangle but
            // keeps the previous size.
            PSCL_L_TOP = Integer.parseInt(info[1].trim());
            PSCL_L_LEFT = Integer.parseInt(info[2].trim());
            PSCL_L_HEIGHT = Integer.parseInt(info[3].trim());
            PSCL_L_WIDTH = Integer.parseInt(info[4].trim());
            PSCL_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("psclR")){
            PSCL_R_TOP = Integer.parseInt(info[1].trim());
            PSCL_R_LEFT = Integer.parseInt(info[2].trim());
            PSCL_R_HEIGHT = Integer.parseInt(info[3].trim());
            PSCL_R_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("race")){
            RACE_TOP = Integer.parseInt(info[1].trim());
            RACE_LEFT = Integer.parseInt(info[2].trim());
            RACE_HEIGHT = Integer.parseInt(info[3].trim());
            RACE_WIDTH = Integer.parseInt(info[4].trim());
            RACE_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("text")){
            // Any remaining key containing "text" lands here, after the race check, so a key
            // holding both "race" and "text" sets RACE.
            DESC_TOP = Integer.parseInt(info[1].trim());
            DESC_LEFT = Integer.parseInt(info[2].trim());
            DESC_HEIGHT = Integer.parseInt(info[3].trim());
            DESC_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("number")){
            SETC_TOP = Integer.parseInt(info[1].trim());
            SETC_LEFT = Integer.parseInt(info[2].trim());
            SETC_HEIGHT = Integer.parseInt(info[3].trim());
            SETC_WIDTH = Integer.parseInt(info[4].trim());
            SETC_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("attack")){
            // ATDE_SIZE is taken from the attack line alone; the deffence line below reads only
            // five parts.
            ATK_TOP = Integer.parseInt(info[1].trim());
            ATK_LEFT = Integer.parseInt(info[2].trim());
            ATK_HEIGHT = Integer.parseInt(info[3].trim());
            ATK_WIDTH = Integer.parseInt(info[4].trim());
            ATDE_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("deffence")){
            DEF_TOP = Integer.parseInt(info[1].trim());
            DEF_LEFT = Integer.parseInt(info[2].trim());
            DEF_HEIGHT = Integer.parseInt(info[3].trim());
            DEF_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("code")){
            CODE_TOP = Integer.parseInt(info[1].trim());
            CODE_LEFT = Integer.parseInt(info[2].trim());
            CODE_HEIGHT = Integer.parseInt(info[3].trim());
            CODE_WIDTH = Integer.parseInt(info[4].trim());
            CODE_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("author")){
            CPRT_TOP = Integer.parseInt(info[1].trim());
            CPRT_LEFT = Integer.parseInt(info[2].trim());
            CPRT_HEIGHT = Integer.parseInt(info[3].trim());
            CPRT_WIDTH = Integer.parseInt(info[4].trim());
            CPRT_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("fwicon")){
            // Four numbers are read here; any sixth field on an "fwicon" line is not read.
            FWIC_TOP = Integer.parseInt(info[1].trim());
            FWIC_LEFT = Integer.parseInt(info[2].trim());
            FWIC_HEIGHT = Integer.parseInt(info[3].trim());
            FWIC_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("edition")){
            EDTN_TOP = Integer.parseInt(info[1].trim());
            EDTN_LEFT = Integer.parseInt(info[2].trim());
            EDTN_HEIGHT = Integer.parseInt(info[3].trim());
            EDTN_WIDTH = Integer.parseInt(info[4].trim());
            EDTN_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("number")){
            SETC_TOP = Integer.parseInt(info[1].trim());
            SETC_LEFT = Integer.parseInt(info[2].trim());
            SETC_HEIGHT = Integer.parseInt(info[3].trim());
            SETC_WIDTH = Integer.parseInt(info[4].trim());
            SETC_SIZE = Integer.parseInt(info[5].trim());
        }
        else if(judge.contains("show1")){
            // Plain show keys are reached only when the key has no "_p" and none of the earlier
            // words such as "text", "image" or "code".
            LARW_LT_TOP = Integer.parseInt(info[1].trim());
            LARW_LT_LEFT = Integer.parseInt(info[2].trim());
            LARW_LT_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_LT_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("show2")){
            LARW_LC_TOP = Integer.parseInt(info[1].trim());
            LARW_LC_LEFT = Integer.parseInt(info[2].trim());
            LARW_LC_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_LC_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("show3")){
            LARW_LB_TOP = Integer.parseInt(info[1].trim());
            LARW_LB_LEFT = Integer.parseInt(info[2].trim());
            LARW_LB_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_LB_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("show5")){
            // show5 is tested before show4. The order matters only for a key containing both,
            // which then sets LARW_CB.
            LARW_CB_TOP = Integer.parseInt(info[1].trim());
            LARW_CB_LEFT = Integer.parseInt(info[2].trim());
            LARW_CB_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_CB_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("show4")){
            LARW_CT_TOP = Integer.parseInt(info[1].trim());
            LARW_CT_LEFT = Integer.parseInt(info[2].trim());
            LARW_CT_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_CT_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("show6")){
            LARW_RT_TOP = Integer.parseInt(info[1].trim());
            LARW_RT_LEFT = Integer.parseInt(info[2].trim());
            LARW_RT_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_RT_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("show7")){
            LARW_RC_TOP = Integer.parseInt(info[1].trim());
            LARW_RC_LEFT = Integer.parseInt(info[2].trim());
            LARW_RC_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_RC_WIDTH = Integer.parseInt(info[4].trim());
        }
        else if(judge.contains("show8")){
            // The last branch; a key that matches nothing leaves every field unchanged and raises
            // no error.
            LARW_RB_TOP = Integer.parseInt(info[1].trim());
            LARW_RB_LEFT = Integer.parseInt(info[2].trim());
            LARW_RB_HEIGHT = Integer.parseInt(info[3].trim());
            LARW_RB_WIDTH = Integer.parseInt(info[4].trim());
        }
    }
}
