/*
 * Edits one card of a card set on screen and keeps it in step with the set files on disk. The card
 * lives in Card and is shown by absolutely positioned views. preBuildCard picks the generation
 * folder and model flags, setParams sizes every view from CardModel values in thousandths of base,
 * buildCard loads images, fonts and text, setListeners wires edits back, and SaveToC copies view
 * text into Card. Card data moves between a temp folder (set, image) and a set folder (set,
 * image<n>) through SetEditUtils, FileUtils and zip helpers. A right drawer lists the cards and
 * offers add, save, open, clear and settings; a floating menu exports a picture, saves the card or
 * leaves.
 */
package com.solmedor.setdiyer.Activities;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.solmedor.setdiyer.Others.CallbackBundle;
import com.solmedor.setdiyer.Others.CardModel;
import com.solmedor.setdiyer.Others.CenterAlignImageSpan;
import com.solmedor.setdiyer.Others.DragFloatActionButton;
import com.solmedor.setdiyer.Others.OpenFileDialog;
import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Others.myAdapter;
import com.solmedor.setdiyer.Others.openSetA;
import com.solmedor.setdiyer.Others.saveSetA;
import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.Utils.ZipUnzipUtils;
import com.solmedor.setdiyer.statics.staticMethods;
import com.solmedor.setdiyer.statics.staticValues;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements myAdapter.Callback so the drawer list's row views call back into onClick below,
 * carrying their position in the view tag.
 */
public class CardEditActivity extends Activity implements myAdapter.Callback {
    /**
     * Request code for the external file picker started from the drawer's open action;
     * onActivityResult matches it to unzip and load the chosen set.
     */
    private static final int REQUEST_SOLMEDOR_FS = 233;
    /**
     * Floating menu filled in onCreate with three buttons: export the picture, save the card, and
     * leave the editor.
     */
    DragFloatActionButton menubtn = null;

    ImageView kamo = null;
    ImageView rkamo = null;
    ImageView goldCardFrame = null;
    ImageView pmode = null;
    ImageView atbt = null;
    ImageView image = null;
    EditText lera = null;
    ImageView overlayImage = null;
    ImageView rare = null;
    /**
     * Eight arrow views filled in getViews from arw1 to arw8. Index i shows arw/show<i>0.png or
     * show<i>1.png depending on Card.lnkflag[i], and setParams places index i with the i-th entry
     * of the RB, RC, RT, CB, CT, LB, LC, LT geometry arrays.
     */
    ImageView[] arws = new ImageView[8];
    EditText name = null;
    EditText race = null;
    /**
     * Not bound in getViews; setParams looks it up, so setParams has to run before readIni,
     * buildCard or setListeners touch this field.
     */
    EditText rule = null;
    EditText prule = null;
    EditText PscaleR = null;
    EditText PscaleL = null;
    EditText numb = null;
    EditText code = null;
    EditText edition = null;
    EditText author = null;
    EditText atk = null;
    EditText def = null;
    FrameLayout parent = null;
    /**
     * Holds lebu, the row of level icon buttons; it is shown only while lera has focus.
     */
    HorizontalScrollView levelScroll;
    Typeface nameTF = null;
    Typeface descTF = null;
    Typeface atdeTF = null;
    Typeface psclTF = null;
    Typeface codeTF = null;
    Typeface cprtTF = null;
    Typeface linkTF = null;
    Typeface edtnTF = null;
    Button lbL = null;
    Button lbR = null;

    LinearLayout lebu = null;
    /**
     * Character table indexed by atrLang and txtLang to pick the fonts/<c>/ and attr/<c>/
     * subfolders; both indexes are copied from staticValues at the start of buildCard.
     */
    char[] lang = staticValues.LANG_LIST;
    int atrLang = 0;
    int txtLang = 0;
    /**
     * Layout and size values for the current generation. preBuildCard replaces the object and
     * buildCard fills it with buildModel from a .mdl file; setParams reads all of its geometry
     * from here.
     */
    private CardModel staticCModel;
    /**
     * The card being edited: built from the intent in onCreate, reloaded through StoC in Csync and
     * in the delete path, and written back from the views by SaveToC.
     */
    private card Card;
    /**
     * Id passed to showDialog for the built-in file dialog made in onCreateDialog; that dialog is
     * the fallback when the external picker cannot be resolved.
     */
    int openfileDialogId = 0;
    /**
     * Pixel length that every model value scales against, computed once in measureBase; a model
     * value v becomes (int)(base * v * 0.001) pixels.
     */
    private int base;
    /**
     * Generation folder name under PATH_IMAG, used to find the level icons; preBuildCard sets it
     * from the card and buildCard overwrites it from staticValues.GENERATION.
     */
    String gene = "";
    String mdlnm = "";
    /**
     * Set when the intent's request extra is OHKO; onPostResume then exports the picture and
     * finishes without any user input.
     */
    boolean ohko = false;


    /**
     * Handles the five drawer toolbar buttons. The add, open and clear branches change files under
     * PATH_SET rather than Card alone, then call refreshlist or Csync so the list and editor match
     * what is on disk.
     */
    View.OnClickListener olc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cv_addc:
                    // Non-VIP users are stopped once the set holds more names than SET_LIMIT; the
                    // count is the number of name entries preceded by a tab in the set file, and
                    // the toast asks for a donation to lift the limit.
                    if (!staticMethods.isVIP(CardEditActivity.this) && SetEditUtils.cardNameArray(staticValues.PATH_SET + "set", "\tname: ").length > staticValues.SET_LIMIT) {
                        Toast.makeText(CardEditActivity.this, "套牌长度超过限制。\n请尝试通过捐助解除限制。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A new card with a default name is appended. Its position equals the current
                    // card count, so with 3 cards it gets position 3; a null name array counts as
                    // 0 and makes it the first card.
                    card c = new card();
                    c.setName("未命名");
                    String[] names = SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ");
                    c.setPosition(names == null ? 0 : names.length);
                    SetEditUtils.addSet(c.toString(), staticValues.PATH_SETFILE, names == null ? 0 : names.length);
                    // The list is rebuilt first and the scroll is posted afterwards, so it runs
                    // once the new adapter's rows exist.
                    refreshlist();
                    ((ListView) findViewById(R.id.cv_list)).post(new ListScrollToPositionRunnable(c.getPosition()));
                    break;
                case R.id.cv_save:
                    // Stores the whole set under the name typed in the drawer's name field, then
                    // closes the drawer.
                    SetEditUtils.SaveSet(CardEditActivity.this, ((EditText) findViewById(R.id.cv_setname)).getText().toString());
                    ((DrawerLayout) findViewById(R.id.cardparentview)).closeDrawer(Gravity.RIGHT);
                    break;
                case R.id.cv_open:
                    ((DrawerLayout) findViewById(R.id.cardparentview)).closeDrawer(Gravity.RIGHT);
                    // The save-or-discard question is only asked when a set file exists and has at
                    // least one card; otherwise the built-in open dialog appears at once.
                    File setFile = new File(staticValues.PATH_SETFILE);
                    if (setFile.exists() && setFile.isFile() && SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "name: ").length > 0)
                        new AlertDialog.Builder(CardEditActivity.this)
                                .setTitle("提示信息")
                                .setMessage("即将读取存档，是否保存未存档的数据？")
                                .setNegativeButton("丢弃", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Discarding empties the set folder before the picker
                                        // opens, so the set loaded next does not mix with the old
                                        // cards.
                                        FileUtils.ClearDir(staticValues.PATH_SET);
                                        // The type array and start folder go to the external
                                        // picker as extras; when no activity answers this intent,
                                        // the built-in dialog is shown instead.
                                        int[] a = {11};
                                        Intent i = new Intent();
                                        i.setComponent(new ComponentName("com.solmedor.fileselect", "com.solmedor.fileselect.activity.SplashActivity"));
                                        i.putExtra("TYPE_ARRAY", a);
                                        i.putExtra("CURRENT_PATH", staticValues.PATH_OUT);
                                        i.setAction("solmedor.intent.action.SOLMEDOR_FILE_SELECT");
                                        if (getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null)
                                            startActivityForResult(i, REQUEST_SOLMEDOR_FS);
                                        else
                                            showDialog(openfileDialogId);
                                    }
                                }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving runs saveSetA on the thread pool; only its completion
                                // listener deletes the set folder's files and starts the picker,
                                // so the old set is written out before it is removed.
                                saveSetA saveSetA = new saveSetA(((EditText) findViewById(R.id.cv_setname)).getText().toString(), CardEditActivity.this, false);
                                saveSetA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                saveSetA.setLoadDataComplete(new saveSetA.isLoadDataListener() {
                                    @Override
                                    public void loadComplete() {
                                        File[] f = new File(staticValues.PATH_SET).listFiles();
                                        for (int i = 0; i < f.length; i++)
                                            f[i].delete();
                                        int[] a = {11};
                                        Intent i = new Intent();
                                        i.setComponent(new ComponentName("com.solmedor.fileselect", "com.solmedor.fileselect.activity.SplashActivity"));
                                        i.putExtra("TYPE_ARRAY", a);
                                        i.putExtra("CURRENT_PATH", staticValues.PATH_OUT);
                                        i.setAction("solmedor.intent.action.SOLMEDOR_FILE_SELECT");
                                        if (getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null)
                                            startActivityForResult(i, REQUEST_SOLMEDOR_FS);
                                        else
                                            showDialog(openfileDialogId);
                                    }
                                });
                            }
                        }).show();
                    else
                        showDialog(openfileDialogId);
                    break;
                case R.id.cv_clear:
                    new AlertDialog.Builder(CardEditActivity.this)
                            .setTitle("提示信息")
                            .setMessage("所有未保存的更改即将丢失。确定清除列表？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing wipes the set folder, lets prepareSet set it up
                                    // again, reloads the list and loads card 0 into the editor
                                    // through Csync.
                                    FileUtils.ClearDir(staticValues.PATH_SET);
                                    SetEditUtils.prepareSet(staticValues.PATH_SET);
                                    refreshlist();
                                    Csync(Card, staticValues.PATH_SET, staticValues.PATH_TEMP, 0);

                                }
                            }).setNegativeButton("取消", null).show();
                    break;
                case R.id.cv_setting:
                    ((DrawerLayout) findViewById(R.id.cardparentview)).closeDrawer(Gravity.RIGHT);
                    startActivity(new Intent(CardEditActivity.this, APPSettingActivity.class));
                    break;
            }

        }
    };

    /**
     * Callback from list rows; the row's tag must hold its Integer position, which the cast
     * unboxes, or the cast throws.
     */
    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        switch (v.getId()) {

            // Tapping a row loads that card into the editor, replacing whatever is shown without
            // saving it.
            case R.id.clitem:
                Csync(Card, staticValues.PATH_SET, staticValues.PATH_TEMP, position);
                break;
            case R.id.cliopn:
                // Duplicate: StoC copies the card at position into a new card, which is appended
                // at the end, and image<position> is copied to image<newPosition>. With cards 0 to
                // 4, duplicating card 2 makes card 5 and copies image2 to image5.
                if (staticMethods.isVIP(this) || SetEditUtils.cardNameArray(staticValues.PATH_SET + "set", "\tname: ").length <= staticValues.SET_LIMIT) {
                    card f = new card();
                    SetEditUtils.StoC(f, SetEditUtils.getSet(staticValues.PATH_SETFILE, position));
                    String[] a = SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ");
                    f.setPosition(a == null ? 0 : a.length);
                    SetEditUtils.addSet(f.toString(), staticValues.PATH_SETFILE, a == null ? 0 : a.length);
                    FileUtils.ForcedCopyFile(staticValues.PATH_SET + "image" + position, staticValues.PATH_SET + "image" + f.getPosition());
                    refreshlist();
                    ((ListView) findViewById(R.id.cv_list)).post(new ListScrollToPositionRunnable(f.getPosition()));
                } else
                    Toast.makeText(this, "套牌长度超过限制。\n请尝试通过捐助解除限制。", Toast.LENGTH_SHORT).show();
                break;
            case R.id.clidel:
                new AlertDialog.Builder(this)
                        .setTitle("提示信息")
                        .setMessage("确认删除？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SetEditUtils.deleteSet(staticValues.PATH_SET + "set", position);
                                refreshlist();
                                // Only when the deleted card is the one open in the editor is the
                                // editor reloaded, with whatever set entry now sits at the same
                                // index.
                                if (Card.getPosition() == position) {
                                    // When the only card, at position 0, was deleted, the set file
                                    // is removed and prepareSet sets the folder up again so there
                                    // is an entry to load.
                                    if (position == 0 && SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "\tname: ").length == 0) {
                                        new File(staticValues.PATH_SETFILE).delete();
                                        SetEditUtils.prepareSet(staticValues.PATH_SET);
                                    }
                                    // Same load steps as Csync for the same index, except that
                                    // common.ini is not read before buildCard; buildCard still
                                    // reads the model's own ini or common.ini.
                                    try {
                                        File cud = new File(staticValues.PATH_TEMP + "set");
                                        if (cud.exists())
                                            cud.delete();
                                        FileWriter fw = new FileWriter(cud);
                                        fw.write(SetEditUtils.getSet(staticValues.PATH_SET + "set", position));
                                        fw.close();
                                        if (!FileUtils.ForcedCopyFile(staticValues.PATH_SET + "image" + position, staticValues.PATH_TEMP + "image"))
                                            new File(staticValues.PATH_TEMP + "image").delete();
                                        // A false return from StoC is turned into an exception so
                                        // the catch shows the toast pointing the user at the
                                        // default style files in settings.
                                        if (!SetEditUtils.StoC(Card, SetEditUtils.getSet(staticValues.PATH_SET + "set", position)))
                                            throw new NullPointerException();
                                        preBuildCard();
                                        setParams();
                                        buildCard();
                                        setListeners();
                                        refreshFocus();
                                    } catch (Exception e) {
                                        Toast.makeText(CardEditActivity.this, "建立卡片出现异常。请尝试在设置中解压并使用默认的样式文件。", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).show();
                break;

        }
    }

    /**
     * Loads entry which of the set under SetSource into the editor. The entry is written to
     * CardCache/set and its image copied to CardCache/image, then parsed into c, and the view
     * pipeline runs as preBuildCard, setParams, readIni, buildCard, setListeners, refreshFocus.
     * Any failure, including a false StoC, ends in one toast and leaves the views as far as the
     * pipeline got.
     */
    private void Csync(card c, String SetSource, String CardCache, int which) {
        try {
            // An existing cache folder is deleted and made again; when it is missing, nothing is
            // created here, so the FileWriter below relies on the folder being there.
            File cud = new File(CardCache);
            if (cud.exists()) {
                cud.delete();
                cud.mkdirs();
            }
            cud = new File(CardCache + "set");
            FileWriter fw = new FileWriter(cud);
            fw.write(SetEditUtils.getSet(SetSource + "set", which));
            fw.close();
            // When the entry has no image, the cached image is removed so the previous card's
            // picture is not shown for this one.
            if (!FileUtils.ForcedCopyFile(SetSource + "image" + which, CardCache + "image"))
                new File(CardCache + "image").delete();
            if (!SetEditUtils.StoC(c, SetEditUtils.getSet(SetSource + "set", which)))
                throw new NullPointerException();
            // preBuildCard comes first because it sets PATH_IMG and a new CardModel, which
            // setParams, readIni and buildCard all read.
            preBuildCard();
            setParams();
            // Resets text rotation and gravity from common.ini; buildCard afterwards applies the
            // model's own ini when one exists.
            readIni(staticValues.PATH_IMG + "common.ini");
            buildCard();
            setListeners();
            refreshFocus();
        } catch (Exception e) {
            Toast.makeText(CardEditActivity.this, "建立卡片出现异常。请尝试在设置中解压并使用默认的样式文件。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the editor for the card passed in the cardset extra. measureBase runs before
     * setContentView since it needs only the display, and getViews must precede setParams, which
     * uses the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Appending an empty string turns a missing extra into the text null rather than a null
        // reference, and that text is what StoC receives.
        String cardString = i.getStringExtra("cardset") + "";
        Card = new card();
        SetEditUtils.StoC(Card, cardString);
        preBuildCard();
        measureBase();
        setContentView(R.layout.card_view);

        getViews();
        setParams();
        // If the first build throws, the user is sent to settings and the activity finishes; the
        // lines after this block still run on the views as they are.
        try {
            buildCard();
        } catch (Exception e) {
            Toast.makeText(this, "建立卡片出现异常。请尝试在设置中解压并使用默认的样式文件。", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(CardEditActivity.this, APPSettingActivity.class));
            this.finish();
        }
        setListeners();
        refreshFocus();

        String title = i.getStringExtra("title");

        ((EditText) findViewById(R.id.cv_setname)).setText(title == null ? System.currentTimeMillis() + "" : title);

        // The + "" guard keeps equals from being called on null when the request extra is missing.
        if ((i.getStringExtra("request") + "").equals("OHKO"))
            ohko = true;

        // The right bar is hidden in the old UI mode, in which the drawer is also locked closed
        // further down.
        findViewById(R.id.cm_barR).setVisibility(staticValues.OLD_UI_CACHE ? View.GONE : View.VISIBLE);
        menubtn = (DragFloatActionButton) findViewById(R.id.menubutton);
        menubtn.addBuilder(new TextOutsideCircleButton.Builder().normalImageRes(R.drawable.icon_saveimg).normalText("导出卡图").listener(new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                saveimage();
            }
        }));
        menubtn.addBuilder(new TextOutsideCircleButton.Builder().normalImageRes(R.drawable.icon_save).normalText("保存卡片").listener(new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                // Saves the card: SaveToC copies the views into Card, the card text under a card:
                // header replaces temp/set, changeSet writes that text into the set file at the
                // card's position, and temp/image is copied to image<position>. An IOException
                // skips the toast and list refresh without any message.
                SaveToC();
                File f = new File(staticValues.PATH_TEMP + "set");
                if (f.exists())
                    f.delete();
                else Log.e("CardEdit", "No Source tempFile");
                try {
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(("card: \n" + Card.toString()).getBytes());

                    fo.close();
                    SetEditUtils.changeSet(FileUtils.filetoString(staticValues.PATH_TEMP + "set"), staticValues.PATH_SETFILE, Card.getPosition());
                    FileUtils.ForcedCopyFile(staticValues.PATH_TEMP + "image", staticValues.PATH_SET + "image" + Card.getPosition());
                    Toast.makeText(CardEditActivity.this, "已保存", Toast.LENGTH_SHORT).show();
                    refreshlist();
                } catch (IOException e) {
                }

            }
        }));
        menubtn.addBuilder(new TextOutsideCircleButton.Builder().normalImageRes(R.drawable.quit).normalText("退出编辑").listener(new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                showExitDialog();
            }
        }));

        // The generation spinner lists every entry of PATH_IMAG. Choosing one stores it in
        // staticValues.GENERATION, shows that folder's sample.jpg or a placeholder, saves the
        // settings and reloads the list.
        ImageView generationView = (ImageView) findViewById(R.id.cv_img);
        Spinner generationSpinner = (Spinner) findViewById(R.id.cv_gene);
        File generationDir = new File(staticValues.PATH_IMAG);
        String[] generationsList = generationDir.list();
        generationSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, generationsList));
        generationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                staticValues.GENERATION = generationsList[position];
                File attr = new File(staticValues.PATH_IMAG + generationsList[position] + "/" + "sample.jpg");
                if (attr.exists())
                    generationView.setImageBitmap(BitmapFactory.decodeFile(attr.getPath()));
                else
                    generationView.setImageResource(R.drawable.unknown);
                SetEditUtils.saveSettings();
                refreshlist();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                generationView.setImageResource(R.drawable.unknown);
            }
        });
        // Preselects the generation stored in staticValues.GENERATION; when no entry matches, the
        // spinner keeps its default first entry.
        for (int i1 = 0; i1 < generationsList.length; i1++)
            if (generationsList[i1].equals(staticValues.GENERATION))
                generationSpinner.setSelection(i1);

        ImageButton save_btn = (ImageButton) findViewById(R.id.cv_save);
        ImageButton open_btn = (ImageButton) findViewById(R.id.cv_open);
        ImageButton clear_btn = (ImageButton) findViewById(R.id.cv_clear);
        ImageButton sett_btn = (ImageButton) findViewById(R.id.cv_setting);
        ImageButton add_btn = (ImageButton) findViewById(R.id.cv_addc);

        add_btn.setOnClickListener(olc);
        save_btn.setOnClickListener(olc);
        open_btn.setOnClickListener(olc);
        clear_btn.setOnClickListener(olc);
        sett_btn.setOnClickListener(olc);

        // VIP users get header and toolbar colours with COLOR_ADDING added; onRestart repeats this
        // each time the activity comes back.
        if (staticMethods.isVIP(this)) {
            findViewById(R.id.cv_head).setBackgroundColor(staticValues.COLOR_DRAWER + staticValues.COLOR_ADDING);
            save_btn.setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
            open_btn.setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
            clear_btn.setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
            sett_btn.setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
        }

        DrawerLayout listp = (DrawerLayout) findViewById(R.id.cardparentview);
        // In the old UI mode the drawer cannot be swiped open, and onKeyDown ignores the menu key
        // as well.
        if (staticValues.OLD_UI_CACHE)
            listp.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        listp.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // On close, the set name in the drawer replaces temp/list.name.
                TextView name = (TextView) findViewById(R.id.cv_setname);
                new File(staticValues.PATH_TEMP + "list.name").delete();
                FileUtils.savefile(name.getText().toString().getBytes(), staticValues.PATH_TEMP, "list.name", "name");
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // On open, the current card is written back to the set file the same way the save
                // button does, without a toast, so the list shows the latest edits; the list then
                // scrolls to the card's position once laid out.
                SaveToC();
                File f = new File(staticValues.PATH_TEMP + "set");
                if (f.exists())
                    f.delete();
                else Log.e("CardEdit", "No Source tempFile");
                try {
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(("card: \n" + Card.toString()).getBytes());

                    fo.close();
                    SetEditUtils.changeSet(FileUtils.filetoString(staticValues.PATH_TEMP + "set"), staticValues.PATH_SETFILE, Card.getPosition());
                    FileUtils.ForcedCopyFile(staticValues.PATH_TEMP + "image", staticValues.PATH_SET + "image" + Card.getPosition());
                    refreshlist();
                } catch (IOException e) {
                }

                refreshlist();
                ((ListView) findViewById(R.id.cv_list)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ListView) findViewById(R.id.cv_list)).setSelection(Card.getPosition());
                    }
                });
                super.onDrawerOpened(drawerView);
            }
        });

    }

    @Override
    protected void onRestart() {
        // Re-applies the VIP colours on every restart, so a status changed in another activity is
        // shown here too.
        if(staticMethods.isVIP(this))
        {
            findViewById(R.id.cv_head).setBackgroundColor(staticValues.COLOR_DRAWER + staticValues.COLOR_ADDING);
            findViewById(R.id.cv_save).setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
            findViewById(R.id.cv_clear).setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
            findViewById(R.id.cv_setting).setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
            findViewById(R.id.cv_open).setBackgroundColor(staticValues.COLOR_TOOLBAR + staticValues.COLOR_ADDING);
        }
        super.onRestart();
    }

    /**
     * Rebuilds the drawer list from the set file. The file is split on SET_SEPT_FLAG and the first
     * piece, the text before the first separator, is dropped: HEAD<sep>c0<sep>c1 yields rows c0
     * and c1. Rows are as wide as the right banner and report clicks to this activity's onClick.
     */
    private void refreshlist() {
        ListView setview = (ListView) findViewById(R.id.cv_list);
        String[] setlist = FileUtils.filetoString(staticValues.PATH_SET + "set").split(staticValues.SET_SEPT_FLAG);
        // An empty split result gives zero rows instead of a negative array length.
        String[] setlist_sub = new String[setlist.length > 0 ? setlist.length - 1 : 0];
        if (setlist_sub.length > 0)
            for (int i = 0; i < setlist_sub.length; i++)
                setlist_sub[i] = setlist[i + 1];
        setview.setAdapter(new myAdapter(this, R.layout.card_list_item, setlist_sub, findViewById(R.id.cv_Rbanner).getLayoutParams().width, this));
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Only in OHKO mode: the export is posted to the card view so it runs after layout, then
        // the activity finishes.
        if (ohko) {
            // the card is exported once it has been laid out
            findViewById(R.id.cardview).post(new Runnable() {
                @Override
                public void run() {
                    saveimage();
                    finish();
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == openfileDialogId) {
            Map<String, Integer> images = new HashMap<String, Integer>();
            images.put(OpenFileDialog.sRoot, R.drawable.filedialog_root);
            images.put("..", R.drawable.filedialog_folder_up);
            images.put(".", R.drawable.filedialog_folder);
            images.put("yse-set", R.drawable.filedialog_setfile);
            images.put("", R.drawable.filedialog_root);
            dialog = OpenFileDialog.createDialog(id, this, "打开文件", new OpenCallback(), ".yse-set;", images);
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SaveToC();
        File f = new File(staticValues.PATH_TEMP + "set");
        if (f.exists())
            f.delete();
        else Log.e("CardEdit", "No Source tempFile");
        try {
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(("card: \n" + Card.toString()).getBytes());

            fo.close();
        } catch (Exception e) {
        }
    }

    /**
     * Receives the file chosen in the built-in dialog as path and name in a bundle and runs the
     * same load steps as the external picker branch of onActivityResult.
     */
    class OpenCallback implements CallbackBundle {
        @Override
        public void callback(Bundle bundle) {
            String filepath = bundle.getString("path");
            new File(staticValues.PATH_TEMP + "list.name").delete();
            FileUtils.savefile(bundle.getString("name").getBytes(), staticValues.PATH_TEMP, "list.name", "name");
            EditText name = (EditText) findViewById(R.id.cv_setname);
            // The set name field shows the file name with TYPE_MSESET removed and trimmed.
            name.setText(bundle.getString("name").replace(staticValues.TYPE_MSESET, "").trim());
            try {
                // Extracts the set and image entries into the set folder. A failure only shows the
                // exception text; because openSetA sits in finally, it still runs and loads card 0
                // into the editor when it completes.
                ZipUnzipUtils.upZipSelectedFile(new File(filepath), staticValues.PATH_SET, "set");
                ZipUnzipUtils.upZipSelectedFile(new File(filepath), staticValues.PATH_SET, "image");
            } catch (IOException e) {
                Toast.makeText(CardEditActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                openSetA openSetA = new openSetA(filepath, CardEditActivity.this);
                openSetA.setLoadDataComplete(new openSetA.isLoadDataListener() {
                    @Override
                    public void loadComplete() {
                        Csync(Card, staticValues.PATH_SET, staticValues.PATH_TEMP, 0);
                        refreshlist();
                    }
                });
                openSetA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Exports the card area as a picture into PATH_PIC, named after the card. With MIX_SET_IMG on,
     * the card is also saved as a one-card set in the temp folder, zipped and joined with the
     * picture into a _MIXED.jpg file; Card's position is set to 0 for that file and restored
     * afterwards. The temp folder is emptied at the end of that path, so temp/set and temp/image
     * are gone afterwards.
     */
    private void saveimage() {
        View view = findViewById(R.id.cardview);
        // Clearing focus first fires the focus listeners, which rewrite field text before the view
        // is drawn.
        view.clearFocus();
        view.setDrawingCacheEnabled(true);
        view.destroyDrawingCache();

        Bitmap s = convertViewToBitmap(view);
        String picName = pictureFileName(Card.getName());
        // With FIX_SIZE the bitmap is scaled to FIXED_WIDTH by FIXED_HEIGHT; the returned path
        // includes any dashes saveBitmap added to avoid overwriting a file.
        String path = saveBitmap(staticValues.FIX_SIZE ? Bitmap.createScaledBitmap(s, staticValues.FIXED_WIDTH, staticValues.FIXED_HEIGHT, true) : s, staticValues.PATH_PIC + picName);
        Uri uri = Uri.parse("file://" + path);
        view.setDrawingCacheEnabled(false);
        // Asks the media scanner to index the new file so it shows up in galleries.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        if (staticValues.MIX_SET_IMG) {
            int cache_posi = Card.getPosition();
            Card.setPosition(0);
            SaveToC();
            File f = new File(staticValues.PATH_TEMP + "set");
            if (f.exists())
                f.delete();
            else Log.e("CardEdit", "No Source tempFile");
            try {
                FileOutputStream fo = new FileOutputStream(f);
                // The temp set file gets the set head and separator before the card, the same
                // layout refreshlist splits, so it reads as a one-card set.
                fo.write((staticValues.SET_FILE_HEAD + staticValues.SET_SEPT_FLAG + Card.toString()).getBytes());
                fo.close();
                FileUtils.ForcedCopyAndDeleteFile(staticValues.PATH_TEMP + "image", staticValues.PATH_TEMP + "image0");
                ZipUnzipUtils.zip(staticValues.PATH_TEMP, staticValues.PATH_PIC + "setf");
                // The zipped temp folder and the saved picture are combined by
                // FileUtils.ChimeraImg into picName_MIXED.jpg; errors are only logged.
                FileUtils.ChimeraImg(path, staticValues.PATH_PIC + "setf", staticValues.PATH_PIC + picName + "_MIXED" + ".jpg");

            } catch (Exception e) {
                Log.e("", "chimera", e);
            } finally {
                // Runs whether or not the mixed export worked, restoring the real position and
                // emptying the temp folder.
                Card.setPosition(cache_posi);
                FileUtils.ClearDir(staticValues.PATH_TEMP);

            }
        }
        Toast.makeText(this, "导出成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * String.valueOf turns a null name into the text null; slashes and backslashes become
     * underscores so the name stays a single file, e.g. A/B\C gives A_B_C.
     */
    private static String pictureFileName(String cardName) {
        return String.valueOf(cardName).replace('/', '_').replace('\\', '_');
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap whose size on each axis is the smaller of the
     * laid-out and the unconstrained measured size: a view 1080 wide that measures 1200 gives
     * 1080. A view not yet laid out has width 0, which createBitmap rejects, so callers wait for
     * layout, as onPostResume does.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap a = Bitmap.createBitmap(view.getWidth() < view.getMeasuredWidth() ? view.getWidth() : view.getMeasuredWidth(), view.getHeight() < view.getMeasuredHeight() ? view.getHeight() : view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(a);
        view.draw(canvas);
        return a;
    }

    /**
     * Gallery uses request code 1; camera uses request code 2 and writes straight to imageUri.
     * Both results go through UCrop in onActivityResult.
     */
    private void ShowPickDialog() {
        new AlertDialog.Builder(CardEditActivity.this)
                .setTitle("设置图片...")
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, null);

                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                    }
                })
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 2);
                    }
                })
                .show();
    }

    /**
     * File URI of temp/image, used as camera output and as UCrop destination; buildCard reads the
     * picture back from that file.
     */
    final Uri imageUri = Uri.parse("file://" + staticValues.PATH_TEMP + "image");

    /**
     * Returns null when the stream cannot be opened or read; decodeStream also yields null for
     * data it cannot decode. try-with-resources closes the stream.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }


    /**
     * Crops uri into imageUri, overwriting temp/image, and returns through onActivityResult with
     * UCrop.REQUEST_CROP.
     */
    private void cropImageUri(Uri uri) {
        UCrop.Options options=new UCrop.Options();
        options.setToolbarColor(0xff66ccff);
        UCrop.of(uri, imageUri)
                .withOptions(options)
                .start(this);
    }

    /**
     * Branches choose by requestCode alone and all run inside one try, so a pick that returns null
     * data or a failed decode is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case (1):
                    Uri uri;
                    uri = data.getData();
                    if (uri != null) {
                        cropImageUri(uri);
                    }
                    break;
                case (2):
                    cropImageUri(imageUri);
                    break;
                case (UCrop.REQUEST_CROP):
                    if (imageUri != null) {
                        Bitmap bitmap = decodeUriAsBitmap(imageUri);
                        // The cropped file is scaled to 600 by 600 for display and shown only when
                        // copyimage for the card's position returns true.
                        Bitmap bitmap_ = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
                        image = (ImageView) findViewById(R.id.cardimage);
                        if(SetEditUtils.copyimage(Card.getPosition()))
                            image.setImageBitmap(bitmap_);
                    }
                    break;
                case REQUEST_SOLMEDOR_FS:
                    // The external picker returns a PATH extra; the set name is the last path
                    // segment, e.g. /a/b/deck.yse-set gives deck.yse-set, saved to list.name and
                    // shown with TYPE_MSESET removed. Loading then matches OpenCallback.
                    String path = data.getStringExtra("PATH");
                    new File(staticValues.PATH_TEMP + "list.name").delete();
                    String[] arrays = path.split("/");
                    String name = arrays[arrays.length - 1];
                    FileUtils.savefile(name.getBytes(), staticValues.PATH_TEMP, "list.name", "name");
                    EditText seta_n = (EditText) findViewById(R.id.cv_setname);
                    seta_n.setText(name.replace(staticValues.TYPE_MSESET, "").trim());
                    try {
                        ZipUnzipUtils.upZipSelectedFile(new File(path), staticValues.PATH_SET, "set");
                        ZipUnzipUtils.upZipSelectedFile(new File(path), staticValues.PATH_SET, "image");
                    } catch (IOException e) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        openSetA openSetA = new openSetA(path, CardEditActivity.this);
                        openSetA.setLoadDataComplete(new openSetA.isLoadDataListener() {
                            @Override
                            public void loadComplete() {
                                Csync(Card, staticValues.PATH_SET, staticValues.PATH_TEMP, 0);
                                refreshlist();
                            }
                        });
                        openSetA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("cea", "imageinsert", e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a system crop activity to crop uri into imageUri as JPEG with scaling and without face
     * detection; the result would arrive with request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);


        startActivityForResult(intent, 3);
    }

    /**
     * Writes bitmap as PNG or JPEG at quality 90, which PNG ignores, and returns the path used.
     * Write errors are only printed and the path is returned either way.
     */
    public String saveBitmap(Bitmap bitmap, String name) {
        Log.e("TAG", "保存图片");
        String index_s = "";

        if (staticValues.SAVE_PNG)
            index_s = ".png";
        else
            index_s = ".jpg";

        File f = new File(name + index_s);
        // Without COVER_SAVEFILE a dash is added until the name is free: if card.png and card-.png
        // exist, card--.png is written; with it, an existing file is deleted and replaced.
        if (!staticValues.COVER_SAVEFILE) {
            while (f.exists()) {
                name += "-";
                f = new File(name + index_s);
            }
        } else {
            if (f.exists())
                f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(staticValues.SAVE_PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            Log.i("TAG", "已经保存");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name + index_s;
    }

    /**
     * Runs FileUtils.trans on the field's text each time it loses focus.
     */
    private void Trans(EditText a) {
        a.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    a.setText(FileUtils.trans(a.getText().toString()));
            }
        });
    }

    /**
     * Replaces each three-character tag <x> in the view's text with the image chg/x.png under IMG,
     * drawn by CenterAlignImageSpan. Sizes are thousandths of base0. Empty text clears the view;
     * exceptions are printed and leave the text unchanged.
     */
    static public void FP2ET(TextView tv, int base0, String IMG, int level_size, int level_width, int icon_size, boolean DRAW_STAR) {
        String text = tv.getText().toString();
        if (text == null || "".equals(text)) {
            tv.setText("");
            return;
        }
        try {
            // a text made only of tags gets a leading zero-width non-joiner
            if (text.replaceAll("<.>", "").isEmpty())
                text = "\u200c" + text;
            char idx = 0;
            Drawable image = null;
            SpannableString ss = new SpannableString(text);
            // start tracks the next <, thre where the next > search begins, and i is the loop
            // cursor that ends the scan once it reaches the text length.
            int start = 0, thre = 0;
            // every <x> tag is shown as the image chg/x.png
            for (int i = 0; i < text.length(); ) {
                // With no further < or >, both cursors step one char at a time until i passes the
                // end.
                if (text.indexOf("<", start) == -1 || text.indexOf(">", thre) == -1) {
                    start++;
                    thre++;
                    i = thre;
                    continue;
                }
                start = text.indexOf("<", start);
                i = text.indexOf(">", thre);
                // The tag runs from the < to the found > inclusive; only its second char picks the
                // image, so <ab> would use a.
                String tag = text.substring(start, i + 1);
                idx = tag.charAt(1);

                String cache = IMG + "chg/" + idx;
                Bitmap b = BitmapFactory.decodeFile(cache + ".png");

                image = new BitmapDrawable(b);
                if (image != null) {
                    try {
                        // Letters strictly between a and z use icon_size and no offset; any other
                        // char, a and z included, uses level_size and, with DRAW_STAR, a left
                        // offset of level_width/12 - level_size. With base0 1000, level_size 50
                        // and level_width 720, tag <1> gets offset 10 and bounds 10, 0, 60, 50.
                        int height = (idx < 'z' && idx > 'a') ? icon_size : level_size;
                        int bond = (idx < 'z' && idx > 'a') ? 0 : (DRAW_STAR ? level_width / 12 - level_size : 0);
                        image.setBounds((int) (base0 * 0.001 * bond), 0, (int) (base0 * 0.001 * (bond + height)), (int) (0.001 * base0 * height));

                        ss.setSpan(new CenterAlignImageSpan(image, 1), start, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    }
                }
                // The next > search starts after this tag and the next < search at its end, so the
                // following tag is found after the current one.
                thre = i + 1;
                start = i;
            }
            tv.setText(ss);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Sets base to the screen height left after the status bar and the dimension read at attribute
     * index 0, unless the card would be too wide. On 1080 by 1920 with 72 and 168 px taken, base
     * is 1680; 1680 * 0.686 = 1152 exceeds 1080, so base becomes 1080 / 0.686 = 1574.
     */
    private void measureBase() {
        Display display = getWindowManager().getDefaultDisplay();
        int statusH = 0;
        // status bar height from the internal dimension resource
        try {
            // Reads the status bar height id by reflection on the internal R.dimen class; any
            // failure leaves statusH at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusH = getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }

        TypedArray actionBarSize = obtainStyledAttributes(new int[1]);
        float ActionBarHeight = actionBarSize.getDimension(0, 0);
        actionBarSize.recycle();

        // card height fits the free screen height, unless the width (ratio 0.686) is the limit
        base = (int) (display.getHeight() - ActionBarHeight - statusH);
        if (display.getWidth() - base * 0.686 <= 0)
            base = (int) (display.getWidth() / 0.686);


    }

    /**
     * Places every card view with AbsoluteLayout params (width, height, x, y), each a CardModel
     * value times base * 0.001; NAME_WIDTH 560 with base 1574 gives 881 px. Branches depend on
     * Card flags: isp with pb or ps picks pendulum sizes, ismtt the rule box, ismt the level row.
     * It ends by re-rendering level tags, whose sizes also depend on base.
     */
    private void setParams() {
        kamo.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.CARD_WIDTH * 0.001), (int) (base * staticCModel.CARD_HEIGHT * 0.001), (int) (base * staticCModel.CARD_LEFT * 0.001), (int) (base * staticCModel.CARD_TOP * 0.001)));
        // Picture and set-number boxes differ on pendulum cards; pb chooses the pb sizes over the
        // ps ones.
        if (Card.isp()) {
            if (Card.pb(staticCModel.PENDS_MAX)) {
                image.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_PB_WIDTH * 0.001), (int) (base * staticCModel.IMAG_PB_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_PB_LEFT * 0.001), (int) (base * staticCModel.IMAG_PB_TOP * 0.001)));
            } else {
                image.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_PS_WIDTH * 0.001), (int) (base * staticCModel.IMAG_PS_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_PS_LEFT * 0.001), (int) (base * staticCModel.IMAG_PS_TOP * 0.001)));
            }
            numb.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.SETC_P_WIDTH * 0.001), (int) (base * staticCModel.SETC_P_HEIGHT * 0.001), (int) (base * staticCModel.SETC_P_LEFT * 0.001), (int) (base * staticCModel.SETC_P_TOP * 0.001)));
        } else {
            image.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_WIDTH * 0.001), (int) (base * staticCModel.IMAG_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_LEFT * 0.001), (int) (base * staticCModel.IMAG_TOP * 0.001)));
            numb.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.SETC_WIDTH * 0.001), (int) (base * staticCModel.SETC_HEIGHT * 0.001), (int) (base * staticCModel.SETC_LEFT * 0.001), (int) (base * staticCModel.SETC_TOP * 0.001)));
        }
        PscaleL.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.PSCL_L_WIDTH * 0.001), (int) (base * staticCModel.PSCL_L_HEIGHT * 0.001), (int) (base * staticCModel.PSCL_L_LEFT * 0.001), (int) (base * staticCModel.PSCL_L_TOP * 0.001)));
        PscaleR.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.PSCL_R_WIDTH * 0.001), (int) (base * staticCModel.PSCL_R_HEIGHT * 0.001), (int) (base * staticCModel.PSCL_R_LEFT * 0.001), (int) (base * staticCModel.PSCL_R_TOP * 0.001)));
        if (Card.pb(staticCModel.PENDS_MAX)) {
            prule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_PB_WIDTH * 0.001), (int) (base * staticCModel.DESC_PB_HEIGHT * 0.001), (int) (base * staticCModel.DESC_PB_LEFT * 0.001), (int) (base * staticCModel.DESC_PB_TOP * 0.001)));
        } else {
            prule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_PS_WIDTH * 0.001), (int) (base * staticCModel.DESC_PS_HEIGHT * 0.001), (int) (base * staticCModel.DESC_PS_LEFT * 0.001), (int) (base * staticCModel.DESC_PS_TOP * 0.001)));
        }
        // The tap zone spans the full card width and 40% of its height, starting halfway down:
        // with CARD_TOP 0, CARD_HEIGHT 1000 and base 1574 it sits at y 787 and is 629 px tall.
        pmode.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.CARD_WIDTH * 0.001), (int) (base * staticCModel.CARD_HEIGHT * 0.001 * 0.4), (int) (base * staticCModel.CARD_LEFT * 0.001), (int) (base * (staticCModel.CARD_TOP + staticCModel.CARD_HEIGHT * 0.5) * 0.001)));
        // The overlay always gets the normal picture box here; only the pendulum toggle moves it
        // to the pb or ps box.
        overlayImage.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_WIDTH * 0.001), (int) (base * staticCModel.IMAG_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_LEFT * 0.001), (int) (base * staticCModel.IMAG_TOP * 0.001)));
        atbt.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.ATTR_WIDTH * 0.001), (int) (base * staticCModel.ATTR_HEIGHT * 0.001), (int) (base * staticCModel.ATTR_LEFT * 0.001), (int) (base * staticCModel.ATTR_TOP * 0.001)));
        name.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.NAME_WIDTH * 0.001), (int) (base * staticCModel.NAME_HEIGHT * 0.001), (int) (base * staticCModel.NAME_LEFT * 0.001), (int) (base * staticCModel.NAME_TOP * 0.001)));
        atk.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.ATK_WIDTH * 0.001), (int) (base * staticCModel.ATK_HEIGHT * 0.001), (int) (base * staticCModel.ATK_LEFT * 0.001), (int) (base * staticCModel.ATK_TOP * 0.001)));
        def.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DEF_WIDTH * 0.001), (int) (base * staticCModel.DEF_HEIGHT * 0.001), (int) (base * staticCModel.DEF_LEFT * 0.001), (int) (base * staticCModel.DEF_TOP * 0.001)));
        race.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.RACE_WIDTH * 0.001), (int) (base * staticCModel.RACE_HEIGHT * 0.001), (int) (base * staticCModel.RACE_LEFT * 0.001), (int) (base * staticCModel.RACE_TOP * 0.001)));
        rule = (EditText) findViewById(R.id.ruleview);
        if (Card.ismtt()) {
            rule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_MT_WIDTH * 0.001), (int) (base * staticCModel.DESC_MT_HEIGHT * 0.001), (int) (base * staticCModel.DESC_MT_LEFT * 0.001), (int) (base * staticCModel.DESC_MT_TOP * 0.001)));
        } else {
            rule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_WIDTH * 0.001), (int) (base * staticCModel.DESC_HEIGHT * 0.001), (int) (base * staticCModel.DESC_LEFT * 0.001), (int) (base * staticCModel.DESC_TOP * 0.001)));
        }
        // Level buttons are squares one row below the level field, lbL at x 0 and lbR flush with
        // the right edge; the scroll fills the gap. With CARD_WIDTH 700 and LEVEL_HEIGHT 50, lbR
        // sits at 650 and the scroll is 600 wide at 50, all times base * 0.001.
        if (Card.ismt()) {
            lbR.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.LV_MT_HEIGHT * 0.001), (int) (base * staticCModel.LV_MT_HEIGHT * 0.001), (int) (base * (staticCModel.CARD_WIDTH - staticCModel.LV_MT_HEIGHT) * 0.001), (int) (base * (staticCModel.LV_MT_TOP + staticCModel.LV_MT_HEIGHT) * 0.001)));
            lbL.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.LV_MT_HEIGHT * 0.001), (int) (base * staticCModel.LV_MT_HEIGHT * 0.001), (int) (base * 0
                    * 0.001), (int) (base * (staticCModel.LV_MT_TOP + staticCModel.LV_MT_HEIGHT) * 0.001)));
            levelScroll.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * (staticCModel.CARD_WIDTH - staticCModel.LV_MT_HEIGHT * 2) * 0.001), (int) (base * staticCModel.LV_MT_HEIGHT * 0.001), (int) (base * staticCModel.LV_MT_HEIGHT * 0.001), (int) (base * (staticCModel.LV_MT_TOP + staticCModel.LV_MT_HEIGHT) * 0.001)));
            lera.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.LV_MT_WIDTH * 0.001), (int) (base * staticCModel.LV_MT_HEIGHT * 0.001), (int) (base * staticCModel.LV_MT_LEFT * 0.001), (int) (base * staticCModel.LV_MT_TOP * 0.001)));

        } else {
            lbR.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.LEVEL_HEIGHT * 0.001), (int) (base * staticCModel.LEVEL_HEIGHT * 0.001), (int) (base * (staticCModel.CARD_WIDTH - staticCModel.LEVEL_HEIGHT) * 0.001), (int) (base * (staticCModel.LEVEL_TOP + staticCModel.LEVEL_HEIGHT) * 0.001)));
            lbL.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.LEVEL_HEIGHT * 0.001), (int) (base * staticCModel.LEVEL_HEIGHT * 0.001), (int) (base * 0
                    * 0.001), (int) (base * (staticCModel.LEVEL_TOP + staticCModel.LEVEL_HEIGHT) * 0.001)));
            levelScroll.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * (staticCModel.CARD_WIDTH - staticCModel.LEVEL_HEIGHT * 2) * 0.001), (int) (base * staticCModel.LEVEL_HEIGHT * 0.001), (int) (base * staticCModel.LEVEL_HEIGHT * 0.001), (int) (base * (staticCModel.LEVEL_TOP + staticCModel.LEVEL_HEIGHT) * 0.001)));
            lera.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.LEVEL_WIDTH * 0.001), (int) (base * staticCModel.LEVEL_HEIGHT * 0.001), (int) (base * staticCModel.LEVEL_LEFT * 0.001), (int) (base * staticCModel.LEVEL_TOP * 0.001)));

        }
        // Entries follow the arws order RB, RC, RT, CB, CT, LB, LC, LT, taking the pendulum set of
        // values when isp.
        int[] wd, ht, lft, tp;
        if (Card.isp()) {
            wd = new int[]{staticCModel.LARW_P_RB_WIDTH, staticCModel.LARW_P_RC_WIDTH, staticCModel.LARW_P_RT_WIDTH,
                    staticCModel.LARW_P_CB_WIDTH, staticCModel.LARW_P_CT_WIDTH,
                    staticCModel.LARW_P_LB_WIDTH, staticCModel.LARW_P_LC_WIDTH, staticCModel.LARW_P_LT_WIDTH};
            ht = new int[]{staticCModel.LARW_P_RB_HEIGHT, staticCModel.LARW_P_RC_HEIGHT, staticCModel.LARW_P_RT_HEIGHT,
                    staticCModel.LARW_P_CB_HEIGHT, staticCModel.LARW_P_CT_HEIGHT,
                    staticCModel.LARW_P_LB_HEIGHT, staticCModel.LARW_P_LC_HEIGHT, staticCModel.LARW_P_LT_HEIGHT};
            lft = new int[]{staticCModel.LARW_P_RB_LEFT, staticCModel.LARW_P_RC_LEFT, staticCModel.LARW_P_RT_LEFT,
                    staticCModel.LARW_P_CB_LEFT, staticCModel.LARW_P_CT_LEFT,
                    staticCModel.LARW_P_LB_LEFT, staticCModel.LARW_P_LC_LEFT, staticCModel.LARW_P_LT_LEFT};
            tp = new int[]{staticCModel.LARW_P_RB_TOP, staticCModel.LARW_P_RC_TOP, staticCModel.LARW_P_RT_TOP,
                    staticCModel.LARW_P_CB_TOP, staticCModel.LARW_P_CT_TOP,
                    staticCModel.LARW_P_LB_TOP, staticCModel.LARW_P_LC_TOP, staticCModel.LARW_P_LT_TOP};
        } else {
            wd = new int[]{staticCModel.LARW_RB_WIDTH, staticCModel.LARW_RC_WIDTH, staticCModel.LARW_RT_WIDTH,
                    staticCModel.LARW_CB_WIDTH, staticCModel.LARW_CT_WIDTH,
                    staticCModel.LARW_LB_WIDTH, staticCModel.LARW_LC_WIDTH, staticCModel.LARW_LT_WIDTH};
            ht = new int[]{staticCModel.LARW_RB_HEIGHT, staticCModel.LARW_RC_HEIGHT, staticCModel.LARW_RT_HEIGHT,
                    staticCModel.LARW_CB_HEIGHT, staticCModel.LARW_CT_HEIGHT,
                    staticCModel.LARW_LB_HEIGHT, staticCModel.LARW_LC_HEIGHT, staticCModel.LARW_LT_HEIGHT};
            lft = new int[]{staticCModel.LARW_RB_LEFT, staticCModel.LARW_RC_LEFT, staticCModel.LARW_RT_LEFT,
                    staticCModel.LARW_CB_LEFT, staticCModel.LARW_CT_LEFT,
                    staticCModel.LARW_LB_LEFT, staticCModel.LARW_LC_LEFT, staticCModel.LARW_LT_LEFT};
            tp = new int[]{staticCModel.LARW_RB_TOP, staticCModel.LARW_RC_TOP, staticCModel.LARW_RT_TOP,
                    staticCModel.LARW_CB_TOP, staticCModel.LARW_CT_TOP,
                    staticCModel.LARW_LB_TOP, staticCModel.LARW_LC_TOP, staticCModel.LARW_LT_TOP};
        }
        for (int i = 0; i < 8; i++) {
            arws[i].setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * wd[i] * 0.001), (int) (base * ht[i] * 0.001), (int) (base * lft[i] * 0.001), (int) (base * tp[i] * 0.001)));
        }
        goldCardFrame.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.CARD_WIDTH * 0.001), (int) (base * staticCModel.CARD_HEIGHT * 0.001), (int) (base * staticCModel.CARD_LEFT * 0.001), (int) (base * staticCModel.CARD_TOP * 0.001)));
        author.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.CPRT_WIDTH * 0.001), (int) (base * staticCModel.CPRT_HEIGHT * 0.001), (int) (base * staticCModel.CPRT_LEFT * 0.001), (int) (base * staticCModel.CPRT_TOP * 0.001)));
        code.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.CODE_WIDTH * 0.001), (int) (base * staticCModel.CODE_HEIGHT * 0.001), (int) (base * staticCModel.CODE_LEFT * 0.001), (int) (base * staticCModel.CODE_TOP * 0.001)));
        edition.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.EDTN_WIDTH * 0.001), (int) (base * staticCModel.EDTN_HEIGHT * 0.001), (int) (base * staticCModel.EDTN_LEFT * 0.001), (int) (base * staticCModel.EDTN_TOP * 0.001)));
        rare.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.FWIC_WIDTH * 0.001), (int) (base * staticCModel.FWIC_HEIGHT * 0.001), (int) (base * staticCModel.FWIC_LEFT * 0.001), (int) (base * staticCModel.FWIC_TOP * 0.001)));
        rkamo.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.CARD_WIDTH * 0.001), (int) (base * staticCModel.CARD_HEIGHT * 0.001), (int) (base * staticCModel.CARD_LEFT * 0.001), (int) (base * staticCModel.CARD_TOP * 0.001)));

        FP2ET(lera, base, staticValues.PATH_IMAG + gene + '/', staticCModel.STAR_HEIGHT, staticCModel.LEVEL_WIDTH, staticCModel.MTIC_HEIGHT, true);
    }

    /**
     * Loads the current model and fills the views. Generation and languages come from
     * staticValues; eight fonts are read from fonts/<lang>/, whose createFromFile throws for a
     * missing file; the mdl and attr names lists pick the model image with its .ini and .mdl or
     * common ones; buildModel runs and setParams is repeated; then each view gets font, size,
     * text, visibility and colour from Card.
     */
    private void buildCard() {
        gene = staticValues.GENERATION;
        atrLang = staticValues.LANG_ATTR;
        txtLang = staticValues.LANG_TEXT;
        nameTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "NAME.ttf");
        descTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "DESC.ttf");
        atdeTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "ATDE.ttf");
        psclTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "PSCL.otf");
        codeTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "CODE.ttf");
        edtnTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "EDTN.ttf");
        linkTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "LINK.ttf");
        cprtTF = Typeface.createFromFile(staticValues.PATH_IMG + "fonts/" + lang[txtLang] + '/' + "AUTH.otf");
        // Each names line holds fields separated by =: file name first, then the menu label, then
        // optional flags; only field 0 is used here.
        String[] attrN = FileUtils.filetoString(staticValues.PATH_IMG + "attr/names").split("\n");
        String[] mdlN = FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n");
        // An out-of-range type or attribute is reset to 1 with a toast. Attributes count from 1
        // with 0 meaning none, so with 6 attribute lines the values 0 to 6 pass and 7 is reset.
        if (Card.getType() >= mdlN.length) {
            Card.setType(1);
            Toast.makeText(this, "无法识别卡片类型", Toast.LENGTH_SHORT).show();
        }
        if (Card.getAttribute() >= attrN.length + 1) {
            Card.setAttribute(1);
            Toast.makeText(this, "无法识别卡片属性", Toast.LENGTH_SHORT).show();
        }
        {
            // Model image path: mdl/ for normal cards, mdl/pb/ or mdl/ps/ for pendulum cards
            // chosen by pb, then the file name from the type's names line.
            kamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]));
            // The .mdl and .ini share the image's base name with .png, .jpg or .bmp removed;
            // common.mdl and common.ini are the fallbacks.
            File mdlFile = new File(staticValues.PATH_IMG + "mdl/" + mdlN[Card.getType()].split("=")[0].replace(".png", "").replace(".jpg", "").replace(".bmp", "") + ".mdl");
            if ((new File(staticValues.PATH_IMG + "mdl/" + mdlN[Card.getType()].split("=")[0].replace(".png", "").replace(".jpg", "").replace(".bmp", "") + ".ini").exists()))
                readIni(staticValues.PATH_IMG + "mdl/" + mdlN[Card.getType()].split("=")[0].replace(".png", "").replace(".jpg", "").replace(".bmp", "") + ".ini");
            else
                readIni(staticValues.PATH_IMG + "common.ini");
            if (mdlFile.exists())
                staticCModel.buildModel(mdlFile.getPath());
            else staticCModel.buildModel(staticValues.PATH_IMG + "common.mdl");
        }

        setParams();
        // temp/image is shown, but temp/image0 wins when both exist because it is applied last.
        if (new File(staticValues.PATH_TEMP + "image").exists())
            image.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_TEMP + "image"));
        if (new File(staticValues.PATH_TEMP + "image0").exists())
            image.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_TEMP + "image0"));
        numb.setGravity(Card.isp() ? Gravity.LEFT : Gravity.RIGHT);
        numb.setTypeface(codeTF);
        numb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.SETC_SIZE * 0.001 * base));
        numb.setText(Card.getNumber() + "");
        PscaleL.setTypeface(psclTF);
        PscaleL.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.PSCL_SIZE * 0.001 * base));
        PscaleL.setText(Card.getPenScl() + "");
        PscaleR.setTypeface(psclTF);
        PscaleR.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.PSCL_SIZE * 0.001 * base));
        PscaleR.setText(Card.getPenScl() + "");
        prule.setTypeface(descTF);
        prule.setText(Card.getEffect(true));
        prule.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.TEXT_SIZE * 0.001 * base));
        prule.setPivotX(0);
        prule.setPivotY(0);
        if (!Card.isp()) {
            prule.setVisibility(View.GONE);
            PscaleR.setVisibility(View.GONE);
            PscaleL.setVisibility(View.GONE);
            kamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]));
        } else {
            prule.setVisibility(View.VISIBLE);
            PscaleR.setVisibility(View.VISIBLE);
            PscaleL.setVisibility(View.VISIBLE);
            kamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]));
        }
        // Attribute k shows line k-1 of attr/names in the current attribute language; 0 leaves the
        // view's image as it is.
        if (Card.getAttribute() > 0)
            atbt.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "attr/" + lang[atrLang] + "/" + attrN[Card.getAttribute() - 1].split("=")[0]));
        name.setTypeface(nameTF);
        name.setText(Card.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.NAME_HEIGHT * 0.001 * base));
        // Shrinks the name one pixel at a time until its measured width fits the box. Without
        // RESIZE_NAME the lost height is put back with scaleY: starting at 60 px and ending at 48
        // px gives scaleY 1.25, so only the width visibly shrinks.
        while (name.getLayoutParams().width < name.getPaint().measureText(name.getText().toString())) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, name.getTextSize() - 1);
        }
        if(!staticValues.RESIZE_NAME)
        {
            float tmp = (float) (staticCModel.NAME_HEIGHT * 0.001 * base);
            name.setScaleY(tmp / name.getTextSize());
        }
        atk.setTypeface(atdeTF);
        atk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.ATDE_SIZE * 0.001 * base));
        // Negative attack or defence, which SaveToC stores for non-numbers, shows as ?; link cards
        // show the link level in the link font in place of defence.
        atk.setText(Card.getAttack() < 0 ? "?" : Card.getAttack() + "");
        def.setTypeface(Card.islnk() ? linkTF : atdeTF);
        def.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.ATDE_SIZE * 0.001 * base));
        def.setText(Card.islnk() ? Card.getLinkLV() + "" : (Card.getDeffence() < 0 ? "?" : Card.getDeffence() + ""));
        race.setTypeface(descTF);
        race.setText(Card.getRace());
        race.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.RACE_SIZE * 0.001 * base));
        // Cards flagged mtt hide race, attack and defence, and setParams gave their rule box the
        // DESC_MT geometry.
        if (Card.ismtt()) {
            race.setVisibility(View.GONE);
            atk.setVisibility(View.GONE);
            def.setVisibility(View.GONE);
        } else {
            race.setVisibility(View.VISIBLE);
            atk.setVisibility(View.VISIBLE);
            def.setVisibility(View.VISIBLE);
        }
        rule.setTypeface(descTF);
        rule.setText(Card.getEffect(false));
        rule.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.TEXT_SIZE * 0.001 * base));
        rule.setPivotX(0);
        rule.setPivotY(0);
        lera.setTypeface(descTF);
        lera.setText(Card.getLvlrnk());
        FP2ET(lera, base, staticValues.PATH_IMAG + gene + '/', staticCModel.STAR_HEIGHT, staticCModel.LEVEL_WIDTH, staticCModel.MTIC_HEIGHT, true);

        if (Card.ismt())
            lera.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.LV_MT_SIZE * 0.001 * base));
        else
            lera.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.LEVEL_SIZE * 0.001 * base));
        if (Card.islnk())
            lera.setVisibility(View.GONE);
        // Arrows are visible only on link cards, but each gets its on or off image from lnkflag
        // either way.
        for (int i = 0; i < 8; i++) {
            if (Card.islnk())
                arws[i].setVisibility(View.VISIBLE);
            else
                arws[i].setVisibility(View.GONE);
            if (Card.lnkflag[i] == false)
                arws[i].setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "arw/show" + i + "0.png"));
            else arws[i].setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "arw/show" + i + "1.png"));
        }
        code.setTypeface(codeTF);
        code.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.CODE_SIZE * 0.001 * base));
        code.setText(Card.getCode() + "");
        edition.setTypeface(edtnTF);
        edition.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.EDTN_SIZE * 0.001 * base));
        edition.setText(Card.getEdition() + "");
        author.setTypeface(cprtTF);
        author.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.CPRT_SIZE * 0.001 * base));
        author.setText(Card.getAuthor());
        rare.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "rare/fw/fw_n.png"));
        // xmt cards get a white name; their number, code, edition and author are black on mt or
        // pendulum cards and white otherwise. Other cards are black throughout. The same rule is
        // repeated in the pendulum toggle and the model menu.
        if (Card.isxmt()) {
            name.setTextColor(Color.WHITE);
            if (Card.ismt() || Card.isp()) {
                numb.setTextColor(Color.BLACK);
                code.setTextColor(Color.BLACK);
                edition.setTextColor(Color.BLACK);
                author.setTextColor(Color.BLACK);
            } else {
                numb.setTextColor(Color.WHITE);
                code.setTextColor(Color.WHITE);
                edition.setTextColor(Color.WHITE);
                author.setTextColor(Color.WHITE);
            }
        } else {
            name.setTextColor(Color.BLACK);
            numb.setTextColor(Color.BLACK);
            code.setTextColor(Color.BLACK);
            edition.setTextColor(Color.BLACK);
            author.setTextColor(Color.BLACK);
        }

    }

    /**
     * Resets rotation and gravity of every text view first, so nothing carries over from the
     * previous model, then applies the ini. Each line without // names an element followed by
     * /options: R<degrees> sets rotation, G with two letters from T, B, L, R, C sets gravity.
     * name/R90/GLC rotates the name by 90 and sets LEFT plus both centres. A non-number after R
     * throws to the caller.
     */
    private void readIni(String ini) {
        File g = new File(ini);
        name.setRotation(0);
        name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lera.setRotation(0);
        lera.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        PscaleR.setRotation(0);
        PscaleL.setRotation(0);
        prule.setRotation(0);
        prule.setGravity(Gravity.LEFT | Gravity.TOP);
        race.setRotation(0);
        race.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        numb.setRotation(0);
        numb.setGravity(Card.isp() ? Gravity.LEFT : Gravity.RIGHT);
        rule.setRotation(0);
        rule.setGravity(Gravity.LEFT | Gravity.TOP);
        atk.setRotation(0);
        atk.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        def.setRotation(0);
        def.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        code.setRotation(0);
        code.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        edition.setRotation(0);
        edition.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        author.setRotation(0);
        author.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if (g.exists()) {
            String[] gs = FileUtils.filetoString(g).split("\n");
            HashMap<String, Integer> gravities = new HashMap<>();
            gravities.put("T", Gravity.TOP);
            gravities.put("B", Gravity.BOTTOM);
            gravities.put("L", Gravity.LEFT);
            gravities.put("R", Gravity.RIGHT);
            gravities.put("C", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // each line: element name followed by /R<degrees> and /G<two letters> options
            for (int i = 0; i < gs.length; i++) {
                if (gs[i].contains("//"))
                    continue;
                int rotation = 0;
                int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                boolean hasRotation = false, hasGravity = false;
                String[] opt = gs[i].split("/");
                for (int j = 1; j < opt.length; j++) {
                    if (opt[j].startsWith("R")) {
                        hasRotation = true;
                        rotation = Integer.parseInt(opt[j].replace("R", ""));
                    } else if (opt[j].contains("G") && opt[j].length() == 3) {
                        hasGravity = true;
                        gravity = gravities.get(opt[j].charAt(1) + "") | gravities.get(opt[j].charAt(2) + "");
                    }
                }
                // Matching is by substring in this order, so rule_p and pendulum_scale have to be
                // tested before rule, and any line containing name matches name first.
                // pendulum_scale takes rotation only, applied to both scale fields.
                if (gs[i].contains("name")) {
                    if (hasRotation) name.setRotation(rotation);
                    if (hasGravity) name.setGravity(gravity);
                } else if (gs[i].contains("race")) {
                    if (hasRotation) race.setRotation(rotation);
                    if (hasGravity) race.setGravity(gravity);
                } else if (gs[i].contains("level")) {
                    if (hasRotation) lera.setRotation(rotation);
                    if (hasGravity) lera.setGravity(gravity);
                } else if (gs[i].contains("rule_p")) {
                    if (hasRotation) prule.setRotation(rotation);
                    if (hasGravity) prule.setGravity(gravity);
                } else if (gs[i].contains("pendulum_scale")) {
                    if (hasRotation) {
                        PscaleR.setRotation(rotation);
                        PscaleL.setRotation(rotation);
                    }
                } else if (gs[i].contains("rule")) {
                    if (hasRotation) rule.setRotation(rotation);
                    if (hasGravity) rule.setGravity(gravity);
                } else if (gs[i].contains("attack")) {
                    if (hasRotation) atk.setRotation(rotation);
                    if (hasGravity) atk.setGravity(gravity);
                } else if (gs[i].contains("deffence")) {
                    if (hasRotation) def.setRotation(rotation);
                    if (hasGravity) def.setGravity(gravity);
                } else if (gs[i].contains("code")) {
                    if (hasRotation) code.setRotation(rotation);
                    if (hasGravity) code.setGravity(gravity);
                } else if (gs[i].contains("edition")) {
                    if (hasRotation) edition.setRotation(rotation);
                    if (hasGravity) edition.setGravity(gravity);
                } else if (gs[i].contains("author")) {
                    if (hasRotation) author.setRotation(rotation);
                    if (hasGravity) author.setGravity(gravity);
                }
            }
        }
    }

    /**
     * Copies view text back into Card. Clearing focus first lets the focused field's listener
     * apply FileUtils.trans before it is read. Attack and defence that fail to parse become -1,
     * shown as ? by buildCard; the pendulum scale comes from PscaleL only, so " 4 " gives 4 and
     * "x" gives 0.
     */
    private void SaveToC() {
        findViewById(R.id.cardview).clearFocus();
        Card.setName(name.getText().toString());
        Card.setEffect(prule.getText().toString(), true);
        Card.setEffect(rule.getText().toString(), false);
        try {
            Card.setAttack(Integer.parseInt(atk.getText().toString()));
        } catch (Exception e) {
            Card.setAttack(-1);
        }
        try {
            Card.setDeffence(Integer.parseInt(def.getText().toString()));
        } catch (Exception e) {
            Card.setDeffence(-1);
        }
        Card.setCode(code.getText().toString());
        Card.setEdition(edition.getText().toString());
        Card.setRace(race.getText().toString());
        Card.setNumber(numb.getText().toString());
        Card.setAuthor(author.getText().toString());
        Card.setLvlRnk(lera.getText().toString());
        try {
            Card.setPenScl(Integer.parseInt(PscaleL.getText().toString().trim()));
        } catch (Exception e) {
            Card.setPenScl(0);
        }
    }

    /**
     * Uses the card's generation when its folder exists under PATH_IMAG, else
     * staticValues.GENERATION, creates a new CardModel for it and points the shared
     * staticValues.PATH_IMG there for every later loader. From the type's line in mdl/names it
     * sets mtt when the line contains #, and xmt and lnk when the third = field contains x or k:
     * a=b=xk sets both, a=b sets neither.
     */
    private void preBuildCard() {
        gene = Card.getGen();
        if (!new File(staticValues.PATH_IMAG + gene + "/").exists())
            gene = staticValues.GENERATION;
        staticCModel = new CardModel(gene);
        staticValues.PATH_IMG = staticValues.PATH_IMAG + gene + '/';
        Card.setMtt(FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n")[Card.getType()].contains("#"));
        Card.setXmt(false);
        Card.setLnk(false);
        if (FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n")[Card.getType()].split("=").length > 2) {
            String attr_f = FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n")[Card.getType()].split("=")[2];
            if (attr_f.contains("x")) {
                Card.setXmt(true);
            } else Card.setXmt(false);
            if (attr_f.contains("k")) {
                Card.setLnk(true);
            } else Card.setLnk(false);
        } else {
            Card.setXmt(false);
            Card.setLnk(false);
        }
    }


    /**
     * Back closes the open drawer or asks about saving; menu opens the drawer unless in old UI
     * mode; volume down opens ImagMeasureActivity. The method returns true for every key,
     * including those passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.cardparentview);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                else
                    showExitDialog();
                break;
            case KeyEvent.KEYCODE_MENU:
                if (!staticValues.OLD_UI_CACHE)
                    drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Intent i = new Intent(CardEditActivity.this, ImagMeasureActivity.class);
                startActivity(i);
                break;
            default:
                super.onKeyDown(keyCode, event);
                break;
        }
        return true;
    }


    /**
     * Three choices: discard returns result 1 with the card's position and finishes; save writes
     * Card and stores the set; picture-only exports the image, then returns result 1 and finishes.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("保存本次编辑？")
                .setNegativeButton("丢弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.putExtra("position", Card.getPosition());
                        setResult(1, i);
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            SaveToC();
                            File f = new File(staticValues.PATH_TEMP + "set");
                            if (f.exists())
                                f.delete();
                            else Log.e("CardEdit", "No Source tempFile");
                            FileOutputStream fo;

                            // For SNGL the card is written to temp/set, its image renamed to
                            // image0, and SetEditUtils.SaveSet(1, name + "_") runs; temp/set and
                            // image0 are removed afterwards.
                            if (getIntent().getStringExtra("request").equals("SNGL")) {
                                fo = new FileOutputStream(f);
                                fo.write(("card: \n" + Card.toString()).getBytes());
                                FileUtils.ForcedCopyAndDeleteFile(staticValues.PATH_TEMP + "image", staticValues.PATH_TEMP + "image0");
                                SetEditUtils.SaveSet(1, Card.getName() + "_");
                                f.delete();
                                File g = new File(staticValues.PATH_TEMP + "image0");
                                if (g.exists())
                                    g.delete();
                            } else {
                                fo = new FileOutputStream(f);
                                fo.write(("card: \n" + Card.toString()).getBytes());
                            }
                            fo.close();
                            // With the new UI the card also goes into the set file and saveSetA
                            // stores the set on the thread pool, setting result 0 when done; with
                            // the old UI the position is returned and the activity finishes at
                            // once.
                            if (!staticValues.OLD_UI_CACHE) {
                                SetEditUtils.changeSet(Card.toString(), staticValues.PATH_SETFILE, Card.getPosition());
                                saveSetA saveSetA = new saveSetA(((EditText) findViewById(R.id.cv_setname)).getText().toString(), CardEditActivity.this, true);
                                saveSetA.setLoadDataComplete(new saveSetA.isLoadDataListener() {
                                    @Override
                                    public void loadComplete() {
                                        setResult(0);
                                    }
                                });
                                saveSetA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Intent i = new Intent();
                                i.putExtra("position", Card.getPosition());
                                setResult(0, i);
                                finish();
                            }
                        } catch (Exception e) {

                        }
                    }
                }).setNeutralButton("仅图片", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The temp folder is deleted and made again before exporting, so no card data from
                // it is left behind after leaving.
                File f = new File(staticValues.PATH_TEMP);
                f.delete();
                f.mkdirs();
                saveimage();
                Intent i = new Intent();
                i.putExtra("position", Card.getPosition());
                setResult(1, i);
                finish();
            }
        }).show();
    }

    /**
     * Binds view fields from card_view; rule is left to setParams.
     */
    private void getViews() {
        kamo = (ImageView) findViewById(R.id.kamo);
        image = (ImageView) findViewById(R.id.cardimage);
        numb = (EditText) findViewById(R.id.numview);
        PscaleL = (EditText) findViewById(R.id.ps1);
        PscaleR = (EditText) findViewById(R.id.ps2);
        prule = (EditText) findViewById(R.id.pruleview);
        pmode = (ImageView) findViewById(R.id.pmdview);
        overlayImage = (ImageView) findViewById(R.id.imageovl);
        atbt = (ImageView) findViewById(R.id.atbtball);
        name = (EditText) findViewById(R.id.nameview);
        atk = (EditText) findViewById(R.id.atkview);
        def = (EditText) findViewById(R.id.defview);
        race = (EditText) findViewById(R.id.raceview);
        lbR = (Button) findViewById(R.id.levelbuttonR);
        lbL = (Button) findViewById(R.id.levelbuttonL);
        lebu = (LinearLayout) findViewById(R.id.leicons);
        levelScroll = (HorizontalScrollView) findViewById(R.id.lescr);
        lera = (EditText) findViewById(R.id.leview);
        int[] arw_ = {R.id.arw1, R.id.arw2, R.id.arw3, R.id.arw4, R.id.arw5, R.id.arw6, R.id.arw7, R.id.arw8};
        for (int i = 0; i < 8; i++)
            arws[i] = (ImageView) findViewById(arw_[i]);
        rare = (ImageView) findViewById(R.id.rareview);
        code = (EditText) findViewById(R.id.codeview);
        edition = (EditText) findViewById(R.id.editionview);
        author = (EditText) findViewById(R.id.authorv);
        rkamo = (ImageView) findViewById(R.id.rkamo);
        goldCardFrame = (ImageView) findViewById(R.id.rcardimg);
    }

    /**
     * Attaches edit behaviour to the card views. mdlN is read once here, so the listeners made now
     * use that copy of mdl/names. Each call also rebuilds the level icon row from the files in
     * chg/.
     */
    private void setListeners() {
        String[] mdlN = FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n");

        prule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fits the pendulum text: the size is reset to TEXT_SIZE, CalCharNum gives the
                // chars needed, then the size drops 1 px until (width/size) * (height/size)
                // reaches that count or the size is 1 or less.
                prule.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (staticCModel.TEXT_SIZE * base * 0.001));
                String txt = prule.getText().toString();
                int contentL = staticMethods.CalCharNum(prule.getLayoutParams().width, (int) prule.getTextSize(), txt);
                do {
                    if (prule.getLayoutParams().width / prule.getTextSize() * (prule.getLayoutParams().height / prule.getTextSize()) >= contentL)
                        break;
                    prule.setTextSize(TypedValue.COMPLEX_UNIT_PX, prule.getTextSize() - 1);
                    if (prule.getTextSize() <= 1)
                        break;
                } while (true);
                // Stretches whole char cells to the exact width: width 600 at size 22 holds 27
                // cells, 594 px, so scaleX is 600/594, about 1.01.
                prule.setScaleX(prule.getLayoutParams().width / (float) (prule.getLayoutParams().width / (int) prule.getTextSize() * (int) prule.getTextSize()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        prule.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On every focus change, in or out, the model image is reloaded and the pendulum
                // box moved, because pb can change with the text; trans runs only when focus is
                // lost.
                if (!hasFocus)
                    prule.setText(FileUtils.trans(prule.getText().toString()));
                kamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]));
                if (Card.pb(staticCModel.PENDS_MAX))
                    prule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_PB_WIDTH * 0.001), (int) (base * staticCModel.DESC_PB_HEIGHT * 0.001), (int) (base * staticCModel.DESC_PB_LEFT * 0.001), (int) (base * staticCModel.DESC_PB_TOP * 0.001)));
                else
                    prule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_PS_WIDTH * 0.001), (int) (base * staticCModel.DESC_PS_HEIGHT * 0.001), (int) (base * staticCModel.DESC_PS_LEFT * 0.001), (int) (base * staticCModel.DESC_PS_TOP * 0.001)));
            }
        });

        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShowPickDialog();
                } catch (Exception e) {
                }
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same shrink-to-fit and height restore as in buildCard, run on every change of
                // the name.
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (staticCModel.NAME_HEIGHT * 0.001 * base));
                while (name.getLayoutParams().width < name.getPaint().measureText(name.getText().toString())) {
                    name.setTextSize(TypedValue.COMPLEX_UNIT_PX, name.getTextSize() - 1);
                }
                if(!staticValues.RESIZE_NAME)
                {
                    float tmp = (float) (staticCModel.NAME_HEIGHT * 0.001 * base);
                    name.setScaleY(tmp / name.getTextSize());
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    name.setText(FileUtils.trans(name.getText().toString()));
                // Card's name is updated on every focus change, so a later save sees the edited
                // name.
                Card.setName(name.getText().toString());
            }
        });
        race.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering an empty race field inserts the bracket pair and places the cursor
                // between the two brackets.
                if (hasFocus) {
                    if (race.getText().toString().length() == 0) {
                        int index = race.getSelectionStart();
                        race.getText().insert(index, "【】");
                        race.setSelection(index + 1);
                    }
                } else
                    race.setText(FileUtils.trans(race.getText().toString()));
            }
        });

        rule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same fit as prule, but the row count divides the height by getFontHeight, and
                // the loop stops only when the size is exactly 1.
                rule.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (staticCModel.TEXT_SIZE * base * 0.001));
                String txt = rule.getText().toString();
                int contentL = staticMethods.CalCharNum(rule.getLayoutParams().width, (int) rule.getTextSize(), txt);
                do {
                    if (rule.getLayoutParams().width / (int) rule.getTextSize() * (rule.getLayoutParams().height / staticMethods.getFontHeight(rule.getTextSize())) >= contentL)
                        break;
                    rule.setTextSize(TypedValue.COMPLEX_UNIT_PX, rule.getTextSize() - 1);
                    if (rule.getTextSize() == 1)
                        break;
                } while (true);
                rule.setScaleX(rule.getLayoutParams().width / (float) (rule.getLayoutParams().width / (int) rule.getTextSize() * (int) rule.getTextSize()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rule.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    rule.setText(FileUtils.trans(rule.getText().toString()));
            }
        });
        // The level buttons only change the alignment of the level text.
        View.OnClickListener btnls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.levelbuttonL:
                        lera.setGravity(Gravity.LEFT);
                        break;
                    case R.id.levelbuttonR:
                        lera.setGravity(Gravity.RIGHT);
                        break;
                }
            }
        };

        lbR.setOnClickListener(btnls);
        lbL.setOnClickListener(btnls);
        // One button per file in chg/, labelled <c> from the file name's first char and rendered
        // by FP2ET without star offset; the char code doubles as the view id, which the click
        // reads back.
        File sicon = new File(staticValues.PATH_IMG + "chg/");
        File[] icon = sicon.listFiles();
        TextView[] leic = new TextView[icon.length];
        lebu.setBackgroundColor(0x66CCFF);
        lebu.removeAllViews();
        for (int i = 0; i < icon.length; i++) {
            leic[i] = new TextView(this);
            leic[i].setText(" <" + icon[i].getName().charAt(0) + "> ");
            leic[i].setGravity(Gravity.CENTER);
            FP2ET(leic[i], base, staticValues.PATH_IMAG + gene + '/', staticCModel.STAR_HEIGHT, 0, staticCModel.STAR_HEIGHT, false);
            leic[i].setId(icon[i].getName().charAt(0));
            leic[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the cursor sits before a >, the insert moves one to the right so the new
                    // tag lands after it: in <1> with the cursor at 2, the tag goes in at 3. The
                    // cursor then moves past the three-char tag.
                    int index = lera.getSelectionStart();
                    if (lera.getText().toString().length() > index && lera.getText().toString().charAt(index) == '>')
                        index++;
                    lera.getText().insert(index, "<" + (char) v.getId() + ">");
                    FP2ET(lera, base, staticValues.PATH_IMAG + gene + '/', staticCModel.STAR_HEIGHT, staticCModel.LEVEL_WIDTH, staticCModel.MTIC_HEIGHT, true);
                    lera.setSelection(index + 3);
                }
            });
            lebu.addView(leic[i]);
        }
        lera.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The level buttons and icon row are visible only while lera has focus; losing
                // focus also runs trans, and the tags are re-rendered either way.
                if (hasFocus) {
                    lbR.setVisibility(View.VISIBLE);
                    lbL.setVisibility(View.VISIBLE);
                    levelScroll.setVisibility(View.VISIBLE);

                } else {
                    lbR.setVisibility(View.GONE);
                    lbL.setVisibility(View.GONE);
                    levelScroll.setVisibility(View.GONE);
                    lera.setText(FileUtils.trans(lera.getText().toString()));
                }
                FP2ET(lera, base, staticValues.PATH_IMAG + gene + '/', staticCModel.STAR_HEIGHT, staticCModel.LEVEL_WIDTH, staticCModel.MTIC_HEIGHT, true);
            }
        });
        // Tapping an arrow flips its flag and image, and the defence field shows the new link
        // level from getLinkLV.
        for (int i = 0; i < 8; i++) {
            final int arrow = i;
            arws[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Card.lnkflag[arrow] == true) {
                        Card.lnkflag[arrow] = false;
                        arws[arrow].setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "arw/show" + arrow + "0.png"));
                    } else {
                        Card.lnkflag[arrow] = true;
                        arws[arrow].setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "arw/show" + arrow + "1.png"));
                    }
                    def.setText(Card.getLinkLV() + "");
                }
            });
        }
        // Toggles pendulum mode. The target model file, mdl/ when leaving or mdl/pb/ or mdl/ps/
        // when entering, has to exist; otherwise a FileNotFoundException is caught, a toast is
        // shown and the old flag kept in orp is restored. On success the picture, overlay, set
        // number and arrows move to the new mode's geometry and the colours are reapplied.
        pmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean orp = Card.isp();
                try {
                    int[] wd, ht, lft, tp;
                    if (Card.isp()) {
                        if (new File(staticValues.PATH_IMG + "mdl/" + mdlN[Card.getType()].split("=")[0]).exists()) {
                            Card.setPend(false);
                            prule.setVisibility(View.GONE);
                            PscaleR.setVisibility(View.GONE);
                            PscaleL.setVisibility(View.GONE);
                            image.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_WIDTH * 0.001), (int) (base * staticCModel.IMAG_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_LEFT * 0.001), (int) (base * staticCModel.IMAG_TOP * 0.001)));
                            overlayImage.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_WIDTH * 0.001), (int) (base * staticCModel.IMAG_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_LEFT * 0.001), (int) (base * staticCModel.IMAG_TOP * 0.001)));

                            numb.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.SETC_WIDTH * 0.001), (int) (base * staticCModel.SETC_HEIGHT * 0.001), (int) (base * staticCModel.SETC_LEFT * 0.001), (int) (base * staticCModel.SETC_TOP * 0.001)));
                            numb.setGravity(Gravity.RIGHT);
                            wd = new int[]{staticCModel.LARW_RB_WIDTH, staticCModel.LARW_RC_WIDTH, staticCModel.LARW_RT_WIDTH,
                                    staticCModel.LARW_CB_WIDTH, staticCModel.LARW_CT_WIDTH,
                                    staticCModel.LARW_LB_WIDTH, staticCModel.LARW_LC_WIDTH, staticCModel.LARW_LT_WIDTH};
                            ht = new int[]{staticCModel.LARW_RB_HEIGHT, staticCModel.LARW_RC_HEIGHT, staticCModel.LARW_RT_HEIGHT,
                                    staticCModel.LARW_CB_HEIGHT, staticCModel.LARW_CT_HEIGHT,
                                    staticCModel.LARW_LB_HEIGHT, staticCModel.LARW_LC_HEIGHT, staticCModel.LARW_LT_HEIGHT};
                            lft = new int[]{staticCModel.LARW_RB_LEFT, staticCModel.LARW_RC_LEFT, staticCModel.LARW_RT_LEFT,
                                    staticCModel.LARW_CB_LEFT, staticCModel.LARW_CT_LEFT,
                                    staticCModel.LARW_LB_LEFT, staticCModel.LARW_LC_LEFT, staticCModel.LARW_LT_LEFT};
                            tp = new int[]{staticCModel.LARW_RB_TOP, staticCModel.LARW_RC_TOP, staticCModel.LARW_RT_TOP,
                                    staticCModel.LARW_CB_TOP, staticCModel.LARW_CT_TOP,
                                    staticCModel.LARW_LB_TOP, staticCModel.LARW_LC_TOP, staticCModel.LARW_LT_TOP};
                            kamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]));

                        } else
                            throw new FileNotFoundException(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]);

                    } else {
                        // pb is evaluated while the card is still non-pendulum, and picks which of
                        // the pb and ps folders must hold the model.
                        if (new File(staticValues.PATH_IMG + "mdl/" + (Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/") + mdlN[Card.getType()].split("=")[0]).exists()) {
                            if (Card.pb(staticCModel.PENDS_MAX)) {
                                image.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_PB_WIDTH * 0.001), (int) (base * staticCModel.IMAG_PB_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_PB_LEFT * 0.001), (int) (base * staticCModel.IMAG_PB_TOP * 0.001)));
                                overlayImage.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_PB_WIDTH * 0.001), (int) (base * staticCModel.IMAG_PB_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_PB_LEFT * 0.001), (int) (base * staticCModel.IMAG_PB_TOP * 0.001)));
                            } else {
                                image.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_PS_WIDTH * 0.001), (int) (base * staticCModel.IMAG_PS_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_PS_LEFT * 0.001), (int) (base * staticCModel.IMAG_PS_TOP * 0.001)));
                                overlayImage.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.IMAG_PS_WIDTH * 0.001), (int) (base * staticCModel.IMAG_PS_HEIGHT * 0.001), (int) (base * staticCModel.IMAG_PS_LEFT * 0.001), (int) (base * staticCModel.IMAG_PS_TOP * 0.001)));
                            }
                            Card.setPend(true);
                            prule.setVisibility(View.VISIBLE);
                            PscaleR.setVisibility(View.VISIBLE);
                            PscaleL.setVisibility(View.VISIBLE);
                            numb.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.SETC_P_WIDTH * 0.001), (int) (base * staticCModel.SETC_P_HEIGHT * 0.001), (int) (base * staticCModel.SETC_P_LEFT * 0.001), (int) (base * staticCModel.SETC_P_TOP * 0.001)));
                            numb.setGravity(Gravity.LEFT);
                            wd = new int[]{staticCModel.LARW_P_RB_WIDTH, staticCModel.LARW_P_RC_WIDTH, staticCModel.LARW_P_RT_WIDTH,
                                    staticCModel.LARW_P_CB_WIDTH, staticCModel.LARW_P_CT_WIDTH,
                                    staticCModel.LARW_P_LB_WIDTH, staticCModel.LARW_P_LC_WIDTH, staticCModel.LARW_P_LT_WIDTH};
                            ht = new int[]{staticCModel.LARW_P_RB_HEIGHT, staticCModel.LARW_P_RC_HEIGHT, staticCModel.LARW_P_RT_HEIGHT,
                                    staticCModel.LARW_P_CB_HEIGHT, staticCModel.LARW_P_CT_HEIGHT,
                                    staticCModel.LARW_P_LB_HEIGHT, staticCModel.LARW_P_LC_HEIGHT, staticCModel.LARW_P_LT_HEIGHT};
                            lft = new int[]{staticCModel.LARW_P_RB_LEFT, staticCModel.LARW_P_RC_LEFT, staticCModel.LARW_P_RT_LEFT,
                                    staticCModel.LARW_P_CB_LEFT, staticCModel.LARW_P_CT_LEFT,
                                    staticCModel.LARW_P_LB_LEFT, staticCModel.LARW_P_LC_LEFT, staticCModel.LARW_P_LT_LEFT};
                            tp = new int[]{staticCModel.LARW_P_RB_TOP, staticCModel.LARW_P_RC_TOP, staticCModel.LARW_P_RT_TOP,
                                    staticCModel.LARW_P_CB_TOP, staticCModel.LARW_P_CT_TOP,
                                    staticCModel.LARW_P_LB_TOP, staticCModel.LARW_P_LC_TOP, staticCModel.LARW_P_LT_TOP};
                            kamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]));
                        } else
                            throw new FileNotFoundException(staticValues.PATH_IMG + "mdl/" + (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "") + mdlN[Card.getType()].split("=")[0]);
                    }
                    for (int i = 0; i < 8; i++) {
                        arws[i].setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * wd[i] * 0.001), (int) (base * ht[i] * 0.001), (int) (base * lft[i] * 0.001), (int) (base * tp[i] * 0.001)));
                    }
                    if (Card.isxmt()) {
                        name.setTextColor(Color.WHITE);
                        if (Card.ismt() || Card.isp()) {
                            numb.setTextColor(Color.BLACK);
                            code.setTextColor(Color.BLACK);
                            edition.setTextColor(Color.BLACK);
                            author.setTextColor(Color.BLACK);
                        } else {
                            numb.setTextColor(Color.WHITE);
                            code.setTextColor(Color.WHITE);
                            edition.setTextColor(Color.WHITE);
                            author.setTextColor(Color.WHITE);
                        }
                    } else {
                        name.setTextColor(Color.BLACK);
                        numb.setTextColor(Color.BLACK);
                        code.setTextColor(Color.BLACK);
                        edition.setTextColor(Color.BLACK);
                        author.setTextColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    Log.w("", e.toString());
                    Toast.makeText(CardEditActivity.this, "无灵摆卡膜", Toast.LENGTH_SHORT).show();
                    Card.setPend(orp);
                }
            }
        });
        // Opens a menu of models from mdl/, or mdl/pb/ or mdl/ps/ for pendulum cards. SaveToC runs
        // first so the pendulum text length used for that folder choice is current. A names line
        // is listed when it contains = and its file exists in the folder; its line index becomes
        // the item id, and its label shows without #.
        kamo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveToC();
                PopupMenu popupMenu = new PopupMenu(CardEditActivity.this, name);
                File[] filelist = (!Card.isp() ? new File(staticValues.PATH_IMG + "mdl/") : new File(staticValues.PATH_IMG + "mdl/" + (prule.getText().toString().length() > staticCModel.PENDS_MAX ? "pb/" : "ps/"))).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.contains(".jpg") || s.contains(".png") || s.contains(".bmp");
                    }
                });
                String prefix = (Card.isp() ? Card.pb(staticCModel.PENDS_MAX) ? "pb/" : "ps/" : "");
                String[] mdName = FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n");
                String[] fNames = new String[mdName.length];
                for (int i = 0; i < mdName.length; i++) {
                    if (!mdName[i].contains("="))
                        continue;
                    for (int j = 0; j < filelist.length; j++)
                        if (filelist[j].getPath().equals(staticValues.PATH_IMG + "mdl/" + prefix + mdName[i].split("=")[0])) {
                            popupMenu.getMenu().add(i, i, i, mdName[i].split("=")[1].replace("#", ""));
                            fNames[i] = mdName[i].split("=")[0];
                        }
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Applies the chosen type in turn: model image, mtt, xmt and lnk flags,
                        // colours, rule box and stat visibility, then model geometry through
                        // buildModel and setParams, the ini layout, and arrow listeners.
                        kamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "mdl/" + (prefix) + fNames[item.getItemId()]));
                        Card.setType(item.getItemId());
                        Card.setMtt(FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n")[item.getItemId()].contains("#"));
                        if (FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n")[Card.getType()].split("=").length > 2) {
                            String attr_f = FileUtils.filetoString(staticValues.PATH_IMG + "mdl/names").split("\n")[Card.getType()].split("=")[2];
                            if (attr_f.contains("x")) {
                                Card.setXmt(true);
                            } else Card.setXmt(false);
                            if (attr_f.contains("k")) {
                                Card.setLnk(true);
                            } else Card.setLnk(false);

                        } else {
                            Card.setXmt(false);
                            Card.setLnk(false);
                        }
                        if (Card.isxmt()) {
                            name.setTextColor(Color.WHITE);
                            if (Card.ismt() || Card.isp()) {
                                numb.setTextColor(Color.BLACK);
                                code.setTextColor(Color.BLACK);
                                edition.setTextColor(Color.BLACK);
                                author.setTextColor(Color.BLACK);
                            } else {
                                numb.setTextColor(Color.WHITE);
                                code.setTextColor(Color.WHITE);
                                edition.setTextColor(Color.WHITE);
                                author.setTextColor(Color.WHITE);
                            }
                        } else {
                            name.setTextColor(Color.BLACK);
                            numb.setTextColor(Color.BLACK);
                            code.setTextColor(Color.BLACK);
                            edition.setTextColor(Color.BLACK);
                            author.setTextColor(Color.BLACK);
                        }
                        if (Card.ismtt()) {
                            rule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_MT_WIDTH * 0.001), (int) (base * staticCModel.DESC_MT_HEIGHT * 0.001), (int) (base * staticCModel.DESC_MT_LEFT * 0.001), (int) (base * staticCModel.DESC_MT_TOP * 0.001)));
                            race.setVisibility(View.GONE);
                            atk.setVisibility(View.GONE);
                            def.setVisibility(View.GONE);
                        } else {
                            rule.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (base * staticCModel.DESC_WIDTH * 0.001), (int) (base * staticCModel.DESC_HEIGHT * 0.001), (int) (base * staticCModel.DESC_LEFT * 0.001), (int) (base * staticCModel.DESC_TOP * 0.001)));
                            race.setVisibility(View.VISIBLE);
                            atk.setVisibility(View.VISIBLE);
                            def.setVisibility(View.VISIBLE);
                        }
                        // Link cards also get a white name after the colour block, hide the level,
                        // keep the typed defence in Card and show the link level instead.
                        if (Card.islnk()) {
                            name.setTextColor(Color.WHITE);
                            lera.setVisibility(View.GONE);
                            Card.setDeffence(def.getText().toString());
                            def.setTypeface(linkTF);
                            def.setText(Card.getLinkLV() + "");
                        } else {
                            lera.setVisibility(View.VISIBLE);
                            def.setTypeface(atdeTF);
                            def.setText(Card.getDeffence() + "");
                        }
                        // The chosen file's base name without extension picks its own .mdl and
                        // .ini, with common.mdl and common.ini as fallbacks.
                        String modelName = fNames[item.getItemId()].replace(".jpg", "").replace(".png", "").replace(".bmp", "");
                        File cache = new File(staticValues.PATH_IMG + "mdl/" + modelName + ".mdl");
                        if (cache.exists()) {
                            staticCModel.buildModel(cache.getPath());
                            setParams();
                        } else {
                            staticCModel.buildModel(staticValues.PATH_IMG + "common.mdl");
                            setParams();
                        }
                        if ((new File(staticValues.PATH_IMG + "mdl/" + modelName + ".ini")).exists())
                            readIni(staticValues.PATH_IMG + "mdl/" + modelName + ".ini");
                        else readIni(staticValues.PATH_IMG + "common.ini");
                        for (int i = 0; i < 8; i++) {
                            if (Card.islnk())
                                arws[i].setVisibility(View.VISIBLE);
                            else
                                arws[i].setVisibility(View.GONE);
                            final int arrow = i;
                            arws[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Card.lnkflag[arrow] == true) {
                                        Card.lnkflag[arrow] = false;
                                        arws[arrow].setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "arw/show" + arrow + "0.png"));
                                    } else {
                                        Card.lnkflag[arrow] = true;
                                        arws[arrow].setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "arw/show" + arrow + "1.png"));
                                    }
                                    def.setText(Card.getLinkLV() + "");
                                }
                            });
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
        // Lists attributes whose image file exists in attr/<lang>/; the item id is the line index
        // plus 1, and id 0 is the none entry. The chosen id is stored as the attribute, matching
        // attrN[attribute - 1] in buildCard.
        atbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(CardEditActivity.this, v);
                File[] fileList = new File(staticValues.PATH_IMG + "attr/" + lang[atrLang] + '/').listFiles();
                String[] names = FileUtils.filetoString(staticValues.PATH_IMG + "attr/names").split("\n");
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].contains("="))
                        continue;
                    for (int j = 0; j < fileList.length; j++)
                        if (fileList[j].getPath().equals(staticValues.PATH_IMG + "attr/" + lang[atrLang] + "/" + names[i].split("=")[0])) {
                            popupMenu.getMenu().add(i + 1, i + 1, i + 1, names[i].split("=")[1]);
                        }
                }
                popupMenu.getMenu().add(0, 0, 0, "(无)");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == 0)
                            atbt.setImageResource(R.drawable.nu);
                        else atbt.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "attr/" + lang[atrLang] + "/" + names[item.getItemId() - 1].split("=")[0]));
                        Card.setAttribute(item.getItemId());
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        // Dialog with three spinners filled from rare/kt, rare/km and rare/fw, a hex colour field
        // and a gold checkbox. Only the view images and the name colour change; nothing here is
        // written to Card.
        rare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(CardEditActivity.this).inflate(R.layout.diolog, null);
                Spinner kt = (Spinner) view.findViewById(R.id.ktfm);
                Spinner km = (Spinner) view.findViewById(R.id.kmfm);
                Spinner fw = (Spinner) view.findViewById(R.id.fwfm);
                String[] kti = new File(staticValues.PATH_IMG + "rare/kt/").list();
                String[] kmi = new File(staticValues.PATH_IMG + "rare/km/").list();
                String[] fwi = new File(staticValues.PATH_IMG + "rare/fw/").list();
                kt.setAdapter(new ArrayAdapter<String>(CardEditActivity.this, android.R.layout.simple_spinner_item, kti));
                km.setAdapter(new ArrayAdapter<String>(CardEditActivity.this, android.R.layout.simple_spinner_item, kmi));
                fw.setAdapter(new ArrayAdapter<String>(CardEditActivity.this, android.R.layout.simple_spinner_item, fwi));
                EditText ckm = (EditText) view.findViewById(R.id.kmrgb);
                // The name colour is shown as hex with the first FF removed: 0xFF000000 gives
                // 000000 and 0xFFFFFFFF gives FFFFFF.
                ckm.setText(Integer.toHexString(name.getCurrentTextColor()).toUpperCase().replaceFirst("FF", ""));
                CheckBox cb = (CheckBox) view.findViewById(R.id.goldfm);
                AlertDialog.Builder builder = new AlertDialog.Builder(CardEditActivity.this);
                builder.setView(view).setTitle("卡片覆膜").setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The typed hex gets alpha FF added; text that is not hex leaves the
                            // colour unchanged.
                            name.setTextColor(0xff000000+Integer.parseInt(ckm.getText().toString().trim(), 16));
                        } catch (NumberFormatException e) {
                        }
                        rkamo.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "rare/km/" + kmi[km.getSelectedItemPosition()]));
                        overlayImage.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "rare/kt/" + kti[kt.getSelectedItemPosition()]));
                        rare.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "rare/fw/" + fwi[fw.getSelectedItemPosition()]));
                        // The gold frame image follows the card kind: non-pendulum, pb pendulum or
                        // ps pendulum; unchecked clears the frame.
                        if(cb.isChecked())
                        {
                            if(!Card.isp())
                                goldCardFrame.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "rare/gb/kb_g.png"));
                            else if(Card.pb(staticCModel.PENDS_MAX))
                                goldCardFrame.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "rare/gb/kb_pgb.png"));
                            else
                                goldCardFrame.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMG + "rare/gb/kb_pgs.png"));
                        }
                        else
                            goldCardFrame.setImageResource(R.drawable.nu);
                    }
                });
                builder.show();

            }
        });
    }

    /**
     * Requests focus on lera, rule and prule in turn, so lera and rule each lose focus and run
     * their listeners: lera hides its level controls and renders tags, and both run trans. prule
     * ends up focused, which reloads the model image.
     */
    private void refreshFocus() {
        lera.requestFocus();
        rule.requestFocus();
        prule.requestFocus();
    }

    /**
     * Posted to the list so setSelection runs after the new adapter's rows are laid out.
     */
    class ListScrollToPositionRunnable implements Runnable {
        private final int position;

        ListScrollToPositionRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            ((ListView) findViewById(R.id.cv_list)).setSelection(position);

        }
    }

}
