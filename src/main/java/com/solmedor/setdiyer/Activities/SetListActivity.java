/*
 * Hosts the list of cards in the set being edited: it prepares the working folders, settings,
 * style images and colour file, restores unsaved work, and sends cards to CardEditActivity for
 * editing. All state lives in files under PATH_SET and PATH_TEMP plus static fields of
 * staticValues, so every handler re-reads those files rather than keeping an in-memory list. In
 * the older list UI (OLD_UI_CACHE true) the activity shows a ListView, a drawer and toolbar
 * buttons. Otherwise it opens the editor at once and finishes when the editor returns. Its
 * overridden finish() clears the working folders on every exit.
 */
package com.solmedor.setdiyer.Activities;

import adrt.ADRTLogCatReader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.solmedor.setdiyer.Others.CallbackBundle;
import com.solmedor.setdiyer.Others.OpenFileDialog;
import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Others.myAdapter;
import com.solmedor.setdiyer.Others.openSetA;
import com.solmedor.setdiyer.Others.saveSetA;
import com.solmedor.setdiyer.Others.unZipA;
import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.Utils.ZipUnzipUtils;
import com.solmedor.setdiyer.statics.staticMethods;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static com.solmedor.setdiyer.Utils.SetEditUtils.SaveSet;
import static com.solmedor.setdiyer.Utils.SetEditUtils.StoC;
import static com.solmedor.setdiyer.Utils.SetEditUtils.addSet;
import static com.solmedor.setdiyer.Utils.SetEditUtils.cardNameArray;
import static com.solmedor.setdiyer.Utils.SetEditUtils.changeSet;
import static com.solmedor.setdiyer.Utils.SetEditUtils.deleteSet;
import static com.solmedor.setdiyer.Utils.SetEditUtils.getSet;
import static com.solmedor.setdiyer.Utils.SetEditUtils.readSettings;
import static com.solmedor.setdiyer.Utils.SetEditUtils.saveSettings;
import static com.solmedor.setdiyer.statics.staticValues.COLOR_ADDING;
import static com.solmedor.setdiyer.statics.staticValues.COLOR_DRAWER;
import static com.solmedor.setdiyer.statics.staticValues.COLOR_TOOLBAR;
import static com.solmedor.setdiyer.statics.staticValues.GENERATION;
import static com.solmedor.setdiyer.statics.staticValues.PATH;
import static com.solmedor.setdiyer.statics.staticValues.PATH_IMAG;
import static com.solmedor.setdiyer.statics.staticValues.PATH_SET;
import static com.solmedor.setdiyer.statics.staticValues.PATH_SETFILE;
import static com.solmedor.setdiyer.statics.staticValues.PATH_TEMP;
import static com.solmedor.setdiyer.statics.staticValues.SET_LIMIT;
import static com.solmedor.setdiyer.statics.staticValues.SET_SEPT_FLAG;
import static com.solmedor.setdiyer.statics.staticValues.TYPE_MSESET;

public class SetListActivity extends AppCompatActivity implements myAdapter.Callback {

    /**
     * Screen width in pixels, read once in onCreate and passed to every myAdapter built by
     * refreshlist.
     */
    public int width;
    /**
     * Id handed to showDialog; onCreateDialog builds the open-file dialog only for this value.
     */
    private static int openfileDialogId = 0;
    @Override
    public void onCreate(Bundle bundle) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(bundle);
        // Taken before any list is built, because refreshlist, which several onCreate branches can
        // call, gives this width to the adapter.
        width = getWindowManager().getDefaultDisplay().getWidth();
		// Prefixing "" turns a missing extra into the text "null", so the next test catches a
		// launch without a name. The fallback reads PATH_TEMP/list.name, written by
		// OpenFileCallback, else uses the current time in milliseconds.
		String title=""+getIntent().getStringExtra("name");
		if(title.equals("null"))
		{
			File file=new File(PATH_TEMP+"list.name");
			if(file.exists())
			title=FileUtils.filetoString(file).trim();
			else
				title=System.currentTimeMillis()+"";
		}
		setTitle(title);
		// Same "null" test as the title; a path extra means a set file was handed in to be opened
		// before the folders below are checked.
		String path=""+getIntent().getStringExtra("path");
		if(!path.equals("null"))
		{
			SetEditUtils.openSetFile(path,true,SetListActivity.this);
		}
		// Each working folder is created when it is missing or is not a directory; later file
		// writes under these paths depend on them existing.
		File file = new File(staticValues.PATH);
        if(!file.exists() || !file.isDirectory())
            file.mkdirs();
        File file1 = new File(staticValues.PATH_PIC);
        if(!file1.exists() || !file1.isDirectory())
            file1.mkdirs();
		File file2 = new File(staticValues.PATH_SCRIPT);
        if(!file2.exists() || !file2.isDirectory())
            file2.mkdirs();
        File file3 = new File(staticValues.PATH_SET);
        if(!file3.exists() || !file3.isDirectory())
            file3.mkdirs();
		File file4 = new File(staticValues.PATH_TEMP);
        if(!file4.exists() || !file4.isDirectory())
            file4.mkdirs();
        // ert.ini is written with saveSettings when absent and then read back, so the static
        // settings always come from the file.
        file = new File(staticValues.PATH + "ert.ini");
        if(!file.exists())
            saveSettings();
        if(file.exists())
            readSettings(PATH + "ert.ini");
        file4 = new File(staticValues.PATH_OUT);
        if(!file4.exists() || !file4.isDirectory())
            file4.mkdirs();
        // file now names the YGO_Gen10 style folder; the check further down uses it to decide
        // whether bundled styles must be unpacked.
        file = new File(staticValues.PATH_IMAG + staticValues.FIN_GENERATION);
        Log.e(staticValues.GENERATION,"YGO_Gen10");
        String missingStyle = GENERATION;
        // When the folder for the configured GENERATION is missing, the old name is kept in
        // missingStyle for the toast and GENERATION falls back to YGO_Gen10.
        if(!new File(staticValues.PATH_IMAG + staticValues.GENERATION).exists())
        {
            staticValues.GENERATION = staticValues.FIN_GENERATION;
            Toast.makeText(this, "\u627E\u4E0D\u5230\u6837\u5F0F\u6587\u4EF6\uFF1A" + missingStyle + "\uFF0C\u4F7F\u7528\u9ED8\u8BA4\u6837\u5F0F", Toast.LENGTH_SHORT).show();
        }
		// Set when the bundled styles are being unpacked; the activity restarts afterwards
		boolean isFirstUnzip=false;
	    if(staticMethods.isOldVIP())
	    {
	        staticMethods.beVIP(this);
	        Toast.makeText(getApplicationContext(), "检测到XYSE捐助转移的记录，已获取捐助权限", Toast.LENGTH_LONG).show();
	    }										
		// On first launch the version name is stored, and full builds (isLite false) unpack the
		// bundled images; once unpacking completes the listener starts a fresh SetListActivity and
		// finishes this one.
		if(staticMethods.firstLaunch(this))
		{
			staticMethods.writeVerName(this);
			if(!staticMethods.isLite(this)){
                File genFile = new File(PATH_IMAG + GENERATION);
				genFile.delete();
			    // R.raw.images is copied to PATH_IMAG/imgs and then unzipped into PATH_IMAG by
			    // unZipA on the thread pool.
			    staticMethods.copyFilesFromRaw(this,R.raw.images,"imgs",PATH_IMAG);
                isFirstUnzip=true;
                    try
                    {
                        new File(staticValues.PATH_IMAG + "imgs").mkdirs();
                        unZipA zip = new unZipA(staticValues.PATH_IMAG + "imgs", PATH_IMAG, this, true, true);
                        isFirstUnzip=true;
                        zip.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                        // The listener is attached after the task is started, and loadComplete
                        // restarts the activity so the new style folders are read again.
                        zip.setLoadDataComplete(new unZipA.isLoadDataListener(){

                                @Override
                                public void loadComplete()
                                {
                                    startActivity(new Intent(SetListActivity.this,SetListActivity.class));
                                    finish();
                                }
                            });}catch(Exception e){}	
			}
		}
		// Outside an unpack already started above: when the YGO_Gen10 folder is missing, not a
		// directory or empty, full builds unpack the bundled styles the same way. Lite builds only
		// create the empty folder and show a toast.
		if(!isFirstUnzip && (!file.exists() || !file.isDirectory() || file.listFiles().length <= 0))
            if(!staticMethods.isLite(this))
            {
			    staticMethods.copyFilesFromRaw(this,R.raw.images,"imgs",PATH_IMAG);
                isFirstUnzip=true;
                try
                {
                    new File(staticValues.PATH_IMAG + "imgs").mkdirs();
                    unZipA zip = new unZipA(staticValues.PATH_IMAG + "imgs", PATH_IMAG, this, true, true);
                    isFirstUnzip=true;
                    zip.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                    zip.setLoadDataComplete(new unZipA.isLoadDataListener(){

                            @Override
                            public void loadComplete()
                            {
                                startActivity(new Intent(SetListActivity.this,SetListActivity.class));
                                finish();
                            }
                        });}catch(Exception e){}	
    		}
    		else{
                file.mkdirs();
                Toast.makeText(this, "未安装样式。请前往设置下载", Toast.LENGTH_SHORT).show(); 
            }

        // color.inf is copied from R.raw.colors when it is missing or not a plain file; delete
        // first removes a folder or other entry of that name.
        file=new File(PATH+"color.inf");
        if(!file.exists()||!file.isFile())
        {
            file.delete();
            staticMethods.copyFilesFromRaw(this, R.raw.colors, "color.inf", PATH);
        }
        // Later code, including dialog callbacks and onActivityResult, reads this snapshot, so the
        // whole activity follows one UI mode.
        staticValues.OLD_UI_CACHE=staticValues.OLD_UI;

        if(!isFirstUnzip)
        {

            // Skipped while styles are unpacking, since that activity finishes and restarts. A set
            // file that exists and still holds "name: " lines is treated as work left from a run
            // that did not end normally.
            file=new File(PATH_SETFILE);
            if(file.exists() && file.isFile() && cardNameArray(PATH_SETFILE,"name: ").length>0)
            {
                // The negative button discards the old data and the positive button recovers it.
                // Both lead into CardEditActivity with request code 0, whose result
                // onActivityResult handles.
                new android.app.AlertDialog.Builder(this)
                    .setTitle("提示信息")
                    .setMessage("检测到程序上次未正常退出。是否读取上次未保存的数据？")
                    .setNegativeButton("覆盖",new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface p1, int p2)
                        {
                            // Both working folders are emptied before prepareSet, so the editor
                            // starts from card 0 of a freshly prepared set.
                            FileUtils.ClearDir(PATH_SET);
                            FileUtils.ClearDir(PATH_TEMP);
                            SetEditUtils.prepareSet(staticValues.PATH_SET);
                            if(!staticValues.OLD_UI_CACHE)
                            {
                                Intent intent=new Intent(SetListActivity.this,CardEditActivity.class);
                                intent.putExtra("cardset",SetEditUtils.getSet(PATH_SET+"set",0));
                                intent.putExtra("title",getTitle().toString());
                                intent.putExtra("request", "EDIT");
                                intent.putExtra("position", 0);
                                startActivityForResult(intent,0);
                            }
                            else
                                refreshlist();
                        }
                    })
                .setPositiveButton("读取", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface p1, int p2)
                        {
                            // Recovery prefers PATH_TEMP/set, the card that was open in the
                            // editor: its stored position decides which card the editor reopens.
                            if(staticValues.OLD_UI_CACHE)
                                refreshlist();
                            File file = new File(PATH_TEMP+"set");
                            if(file.exists())
                            {
                                card card = new card();
                                // StoC fills the card from the temp file text so getPosition can
                                // report where that card sits in the set.
                                StoC(card, FileUtils.filetoString(file));
                                int i = card.getPosition();
                                Intent intent=new Intent(SetListActivity.this,CardEditActivity.class);
                                intent.putExtra("cardset",SetEditUtils.getSet(PATH_SET+"set",i));
                                intent.putExtra("title",getTitle().toString());
                                intent.putExtra("request", "EDIT");
                                intent.putExtra("position", i);
                                startActivityForResult(intent,0);
                            }else
                                if(!staticValues.OLD_UI_CACHE)
		                        {
                                    try
                                    {
                                        // Without a temp card, in the newer UI card 0 of the set
                                        // is written to PATH_TEMP/set before the editor opens.
                                        try(FileOutputStream outStream= new FileOutputStream(file)){
                                            outStream.write(SetEditUtils.getSet(PATH_SET+"set",0).getBytes());
                                        }
                                        // image0 is copied to PATH_TEMP/image; when the copy fails
                                        // any older temp image is deleted so the editor cannot
                                        // show another card's picture.
                                        if(!FileUtils.ForcedCopyFile(PATH_SET+"image0",PATH_TEMP+"image"))
                                            new File(PATH_TEMP+"image").delete();
                                        StoC(new card(),FileUtils.filetoString(file));
                                    }catch(Exception e){
                                        Log.e("","newopen",e);}
                                            finally
                                            {
                                                // In finally, so the editor is opened with card 0
                                                // even if writing the temp files failed.
                                                Intent intent=new Intent(SetListActivity.this,CardEditActivity.class);
                                                intent.putExtra("cardset",SetEditUtils.getSet(PATH_SET+"set",0));
                                                intent.putExtra("title",getTitle().toString());
                                                intent.putExtra("request", "EDIT");
                                                intent.putExtra("position", 0);
                                                startActivityForResult(intent,0);

                                            }
		                        }
                        }
                    }).show();
            }else{
		        // With nothing to recover, prepareSet sets up PATH_SET. In the newer UI the
		        // activity copies card 0 and its image into PATH_TEMP and opens the editor
		        // straight away.
		        boolean open=SetEditUtils.prepareSet(staticValues.PATH_SET);
                // The non-short-circuit & still evaluates both booleans; the editor is opened only
                // when the newer UI is active and prepareSet returned true.
                if(!staticValues.OLD_UI_CACHE&open)
		        {
                    try
                    {
                        String setPath = PATH_TEMP+"set";
			            try(FileOutputStream outStream= new FileOutputStream(setPath)){
			                outStream.write(SetEditUtils.getSet(PATH_SET+"set",0).getBytes());
                        }
                        if(!FileUtils.ForcedCopyFile(PATH_SET+"image0",PATH_TEMP+"image"))
                            new File(PATH_TEMP+"image").delete();
                        StoC(new card(),FileUtils.filetoString(setPath));
                    }catch(Exception e){
                        Log.e("","newopen",e);}
                            finally
                            {
			                    Intent intent=new Intent(SetListActivity.this,CardEditActivity.class);
			                    intent.putExtra("cardset",SetEditUtils.getSet(PATH_SET+"set",0));
			                    intent.putExtra("title",getTitle().toString());
			                    intent.putExtra("request", "EDIT");
			                    intent.putExtra("position", 0);
			                    startActivityForResult(intent,0);

		                    }
	                }
            }
            // Only the older UI builds a visible screen; in the newer UI no layout is set and the
            // activity waits for the editor's result.
            if(staticValues.OLD_UI_CACHE)
            {
                // The layout is inflated only when prepareSet returns true; every view lookup
                // below expects that layout to be present.
                if(SetEditUtils.prepareSet(staticValues.PATH_SET))
                    setContentView(R.layout.set_card_list);
                Toolbar toolbar = (Toolbar) findViewById(R.id.scl_toolbar);
                // When isVIP returns true the toolbar and drawer get colours offset by
                // COLOR_ADDING; onRestart applies the same colours again.
                if(staticMethods.isVIP(SetListActivity.this))
                {
                    toolbar.setBackgroundColor(COLOR_TOOLBAR+COLOR_ADDING);
                    findViewById(R.id.scl_drawer_left).setBackgroundColor(COLOR_DRAWER+COLOR_ADDING);
                }
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                DrawerLayout drawer_left=(DrawerLayout)findViewById(R.id.scl_main);
                ActionBarDrawerToggle drawerToggle=new ActionBarDrawerToggle(this,drawer_left,toolbar,R.string.open,R.string.close);
                drawerToggle.syncState();
                ((DrawerLayout)findViewById(R.id.scl_main)).setDrawerListener(drawerToggle);
                ImageView stlpic=(ImageView)findViewById(R.id.scl_img);
                Spinner selectSTL=(Spinner)findViewById(R.id.scl_stl);
                // Every entry in PATH_IMAG is offered as a style. The loop below selects the entry
                // equal to GENERATION, and the Spinner then reports that selection to
                // GenerationSelectedListener.
                String[] stlArray = new File(PATH_IMAG).list();
                ArrayAdapter<String> adapter_stl = new ArrayAdapter<String>(SetListActivity.this, android.R.layout.simple_spinner_dropdown_item, stlArray);
                selectSTL.setAdapter(adapter_stl);
                selectSTL.setOnItemSelectedListener(new GenerationSelectedListener(stlpic,stlArray));
                for(int i=0;i<stlArray.length;i++)
                    if(stlArray[i].equals(GENERATION))
                        selectSTL.setSelection(i);
                Button buttonSave=(Button)findViewById(R.id.scl_save);
                Button buttonOpen=(Button)findViewById(R.id.scl_open);
                Button buttonClear=(Button)findViewById(R.id.scl_clear);
                Button settingB=(Button)findViewById(R.id.scl_setting);
                // All four drawer buttons share one listener, which switches on the view id.
                buttonSave.setOnClickListener(olc);
                buttonOpen.setOnClickListener(olc);
                buttonClear.setOnClickListener(olc);
                settingB.setOnClickListener(olc);
            }
        }
    }

    @Override
    protected void onRestart()
    {
        // Colours are applied again whenever the older UI's list comes back to the front; the
        // newer UI has no toolbar or drawer here.
        ActionBar ac = getSupportActionBar();
        if(staticValues.OLD_UI_CACHE && staticMethods.isVIP(SetListActivity.this))
        {
            ac.setBackgroundDrawable(new ColorDrawable(COLOR_TOOLBAR+COLOR_ADDING));
            findViewById(R.id.scl_drawer_left).setBackgroundColor(COLOR_DRAWER+COLOR_ADDING);
        }
        super.onRestart();
    }

    /**
     * Rebuilds the adapter from the set file each time, so every change to the file must be
     * followed by a call here to show up in the list.
     */
    public void refreshlist() {
        ListView secali=(ListView)findViewById(R.id.secali);
        String[] listView;
        // For example, "head", SEP, "a", SEP, "b" splits into three chunks, giving a list of two
        // items, "a" and "b". A file with no separator gives one chunk and an empty list.
        String[] re=FileUtils.filetoString(PATH_SET+"set").split(SET_SEPT_FLAG);
        // The first chunk before the separator is not a card
        int i=re.length>0?re.length-1:0;
        listView=new String[i];
        if(listView.length>0)
        {
            for(i=0;i<listView.length;i++)
                listView[i]=re[i+1];
        }
        myAdapter adapter=new myAdapter(this,R.layout.card_list_item,listView,width,this);
        secali.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        // myAdapter tags each row's views with the card's position in the set; the three cases
        // below act on that card.
        final int position=(Integer) v.getTag();
        switch(v.getId())
        {
            case R.id.clitem:
                try
                {
                    // Tapping a row writes that card to PATH_TEMP/set and copies imageN to
                    // PATH_TEMP/image, the same hand-off the startup code uses before opening the
                    // editor.
                    String path=PATH_TEMP+"set";
                    File file=new File(path);
                    if(file.exists())
                        file.delete();
                    try(FileOutputStream outStream= new FileOutputStream(path)){
                        outStream.write(SetEditUtils.getSet(PATH_SET+"set",position).getBytes());
                    }
                    // A failed image copy deletes any leftover temp image so the editor does not
                    // show a picture from an earlier card.
                    if(!FileUtils.ForcedCopyFile(PATH_SET+"image"+position,PATH_TEMP+"image"))
                        new File(PATH_TEMP+"image").delete();
                    Intent intent=new Intent(SetListActivity.this,CardEditActivity.class);
                    intent.putExtra("cardset",SetEditUtils.getSet(PATH_SET+"set",position));
                    intent.putExtra("request", "EDIT");
                    intent.putExtra("position", position);
                    startActivityForResult(intent,0);
                }
                catch(Exception e){}


                break;
            case R.id.clidel:
                // Deletion happens only after confirmation, and the list is rebuilt from the file
                // afterwards.
                new android.app.AlertDialog.Builder(this)
                    .setTitle("提示信息")
                    .setMessage("确认删除？")
                    .setNegativeButton("取消",null)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface p1, int p2)
                        {
                            deleteSet(PATH_SET+"set", position);
                            refreshlist();
                        }
                    }).show();
                break;
            case R.id.cliopn:
                // The copy is blocked only when the count is above SET_LIMIT and isVIP returns
                // false, so a set holding exactly SET_LIMIT cards still accepts one more.
                if(!staticMethods.isVIP(this)&&cardNameArray(PATH_SET+"set","\tname: ").length>SET_LIMIT)
                {
                    Toast.makeText(this, "套牌长度超过限制。\n请尝试通过捐助解除限制。", Toast.LENGTH_SHORT).show();
                    break;
                }
                card card=new card();
                // The copy gets position p, the number of existing names, so it is appended at the
                // end; for example, copying card 1 of three cards gives p = 3 and image1 is copied
                // to image3.
                StoC(card,getSet(PATH_SETFILE,position));
                String[] re=cardNameArray(PATH_SETFILE,"\tname: ");
                int p=re==null?0:re.length;
                card.setPosition(p);
                addSet(card.toString(),PATH_SETFILE,p);
                FileUtils.ForcedCopyFile(PATH_SET+"image"+position,PATH_SET+"image"+p);
                refreshlist();
                ListView listv=(ListView)findViewById(R.id.secali);
                // The scroll is posted so it runs after the ListView has taken the adapter set by
                // refreshlist.
                listv.post(new ScrollToItemRunnable(p));
                break;
        }
    }
    /**
     * Shared click handler for the save, open, clear and settings buttons wired up in onCreate.
     */
    View.OnClickListener olc=new ToolbarClickListener();

    /**
     * Scrolls the list to the card duplicated in onClick.
     */
    private class ScrollToItemRunnable implements Runnable{
        private final int fin;
        @Override
        public void run() {
            ((ListView)findViewById(R.id.secali)).setSelection(fin);
        }
        ScrollToItemRunnable(int fin)
        {
            this.fin=fin;
        }
    }
    /**
     * Handles the drawer buttons; the nested listeners run the follow-up steps of the open and
     * clear dialogs.
     */
    private class ToolbarClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.scl_save:
                    SetEditUtils.SaveSet(SetListActivity.this,getTitle().toString());
                    break;
                case R.id.scl_open:
                    File file = new File(PATH_SETFILE);
                    // Opening another file first asks what to do with the current set, but only
                    // when the set file exists and still has card names; otherwise the file dialog
                    // opens at once.
                    if(file.exists() && file.isFile() && cardNameArray(PATH_SETFILE,"name: ").length>0)
                    {
                        new AlertDialog.Builder(SetListActivity.this)
                            .setTitle("提示信息")
                            .setMessage("即将读取存档，是否保存未存档的数据？")
                            .setNegativeButton("丢弃", new ClearAndReopenDialogListener())
                            .setPositiveButton("保存", new SaveThenOpenDialogListener()).show();
                    }else
                        showDialog(openfileDialogId);
                    break;
                case R.id.scl_clear:
                    new AlertDialog.Builder(SetListActivity.this)
                        .setTitle("提示信息")
                            .setMessage("所有未保存的更改即将丢失。确定清除列表？")
                        .setPositiveButton("确定",new ClearListDialogListener())
                        .setNegativeButton("取消",null).show();
                    break;
                case R.id.scl_setting:
                    Intent intent=new Intent(SetListActivity.this, APPSettingActivity.class);
                    startActivity(intent);
                    break;
            }
        }
        /**
         * Discard path: empties PATH_SET and then shows the open-file dialog.
         */
        private class ClearAndReopenDialogListener implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface p1, int p2) {
                FileUtils.ClearDir(PATH_SET);
                showDialog(openfileDialogId);
            }
        }
        /**
         * Save path: the current set is saved with saveSetA on the thread pool under the activity
         * title, and the open-file dialog appears only after the save completes.
         */
        private class SaveThenOpenDialogListener implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface p1, int p2) {
                saveSetA save=new saveSetA(getTitle().toString(),SetListActivity.this,false);
                save.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                save.setLoadDataComplete(new SaveSetLoadListener());
            }
            /**
             * Runs after saveSetA finishes, so the working files are removed only once they have
             * been saved.
             */
            private class SaveSetLoadListener implements saveSetA.isLoadDataListener{
                @Override
                public void loadComplete() {
                    // Deletes only the top-level entries of PATH_SET; the file dialog is shown
                    // after that.
                    File[] files = new File(PATH_SET).listFiles();
                    for(int i=0;i<files.length;i++)
                        files[i].delete();
                    showDialog(openfileDialogId);
                }
            }

        }
        /**
         * Clears the list after confirmation. prepareSet runs on the emptied folder before
         * refreshlist reads PATH_SET/set.
         */
        private class ClearListDialogListener implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface p1, int p2) {
                FileUtils.ClearDir(PATH_SET);
                SetEditUtils.prepareSet(staticValues.PATH_SET);
                refreshlist();
            }
        }
    }
    /**
     * Applies a style picked in the drawer Spinner and previews it. The Spinner also reports the
     * selection made in onCreate, so this runs once at startup as well.
     */
    private class GenerationSelectedListener implements AdapterView.OnItemSelectedListener{
        private final ImageView stlpic;
        private final String[] fileList;
        public GenerationSelectedListener(ImageView stlpic,String[] fileList)
        {
            this.stlpic=stlpic;
            this.fileList=fileList;
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The chosen folder name becomes the global GENERATION; saveSettings stores it in
            // ert.ini.
            GENERATION = fileList[position];
            File file = new File(staticValues.PATH_IMAG + fileList[position] + "/sample.jpg");
            if(file.exists())
            {
                stlpic.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
            else
            {
                stlpic.setImageResource(R.drawable.unknown);
            }
            // refreshlist then builds a new adapter for the list.
            saveSettings();
            refreshlist();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            stlpic.setImageResource(R.drawable.unknown);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sla,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Renaming only changes the activity title; save, load and the intents sent to the
            // editor read the set name from that title.
            case R.id.edit_t:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                EditText dialog_edit = new EditText(this);
                dialog_edit.setText(getTitle().toString());
                builder.setView(dialog_edit)
                .setTitle("套牌名称")
                .setPositiveButton("确定", new RenameSetListener(dialog_edit))
                .setNegativeButton("取消", null)
                .show();
                break;
            case R.id.new_c:
                // Same limit rule as duplicating: blocked only when the count in PATH_SET/set is
                // above SET_LIMIT and isVIP returns false.
                if(!staticMethods.isVIP(this)&&cardNameArray(PATH_SET+"set","\tname: ").length>SET_LIMIT)
                {
                    Toast.makeText(this, "套牌长度超过限制。\n请尝试通过捐助解除限制。", Toast.LENGTH_SHORT).show();
                    break;
                }
                card card=new card();
                card.setName("未命名");
                String[] re=cardNameArray(PATH_SETFILE,"\tname: ");
                // The blank card is appended at position p, the number of names in PATH_SETFILE;
                // for example, with five names p is 5.
                int p=re==null?0:re.length;
                card.setPosition(p);
                addSet(card.toString(),PATH_SETFILE,p);
                refreshlist();
                ListView listv=(ListView)findViewById(R.id.secali);
                // Posted so the scroll runs after the new adapter is attached.
                listv.post(new ScrollToNewCardRunnable(card.getPosition()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Applies the text typed in the rename dialog as the activity title.
     */
    private class RenameSetListener implements DialogInterface.OnClickListener{
        private final EditText editText;
        @Override
        public void onClick(DialogInterface p1, int p2) {
            setTitle(editText.getText());
        }
        RenameSetListener(EditText ed)
        {
            editText=ed;
        }

    }

    /**
     * Scrolls to the blank card added from the options menu.
     */
    private class ScrollToNewCardRunnable implements Runnable{
        private final int fin;
        @Override
        public void run() {
            ((ListView)findViewById(R.id.secali)).setSelection(fin);
        }
        ScrollToNewCardRunnable(int fin)
        {
            this.fin=fin;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 reads back the edited card; any other result code just finishes the
        // activity in the newer UI.
        switch(resultCode)
        {
            case 0:                    File file;
                String re;
                int position=0;
                // When data is null (the editor saved and closed the newer UI), the activity
                // finishes; its finish has already emptied PATH_TEMP.
                if(data==null)
                {
                    this.finish();
                    return;
                }
                    file = new File(staticValues.PATH_TEMP+"set");
                re=FileUtils.filetoString(file);
                // The temp card file is removed once read, so a later recovery at startup does not
                // pick it up again.
                file.delete();
                try{
                    // The card's position is taken from its own "\timage: imageN" line, not from a
                    // field whose text holds those words
                    String[] p=re.split("\n");
                    for(int i=0;i<p.length;i++)
                        if(p[i].startsWith("\timage: image"))
                        {
                            // For example, the line "image: image4" gives position 4.
                            position=Integer.parseInt(p[i].replace("image: image","").trim());
                            break;
                        }
                    // A parsed 0 cannot be told apart from a missing line, so 0 falls back to the
                    // "position" extra returned by the editor.
                    if(position==0)
                        position=data.getIntExtra("position",0);
                    // The edited text replaces the card at that position. In the newer UI the
                    // activity then finishes; in the older UI the list is rebuilt and scrolled to
                    // the card.
                    changeSet(re,staticValues.PATH_SETFILE,position);
                    if(!staticValues.OLD_UI_CACHE)
                        this.finish();
                    else{
                        refreshlist();
                        ((ListView)findViewById(R.id.secali)).post(new ScrollToOpenedCardRunnable(position));
                    }
                }catch(Exception e)
                {
                    Log.e("Unknown",e.toString());
                    refreshlist();
                }
                break;
            default:
                if(!staticValues.OLD_UI_CACHE)
                    this.finish();
        }

    }
    /**
     * Scrolls to the card that came back from the editor.
     */
    private class ScrollToOpenedCardRunnable implements Runnable{
        private final int fin;
        @Override
        public void run() {
            ((ListView)findViewById(R.id.secali)).setSelection(fin);
        }
        ScrollToOpenedCardRunnable(int fin)
        {
            this.fin=fin;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The drawer is looked up on every key press, even for keys handled by the superclass.
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.scl_main);
        switch(keyCode){
            // The menu key opens the drawer.
            case KeyEvent.KEYCODE_MENU:
                drawer.openDrawer(Gravity.LEFT);
                return true;
            // Back first closes an open drawer; otherwise, when the set has cards, it asks whether
            // to save or discard.
            case KeyEvent.KEYCODE_BACK:
                if(drawer.isDrawerOpen(Gravity.LEFT))
                {
                    drawer.closeDrawer(Gravity.LEFT);
                    return true;
                }
                else if(cardNameArray(PATH_SET+"set","\tname: ").length>0)
                {
                    new AlertDialog.Builder(this)
                        .setTitle("提示信息")
                        .setMessage("保存本次编辑？")
                        .setNegativeButton("丢弃",new DiscardEditListener())
                        .setPositiveButton("保存", new SaveEditListener()).show();
                    return true;
                }
                // With an empty set there is nothing to save, and back leaves as usual.
                return super.onKeyDown(keyCode,event);
            // Volume down opens ImagMeasureActivity.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Intent intent=new Intent(SetListActivity.this,ImagMeasureActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    /**
     * Discarding deletes PATH_SETFILE before finishing, so the next launch does not offer to
     * recover it.
     */
    private class DiscardEditListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface p1,int p2)
        {
            // The overridden finish then empties PATH_SET and PATH_TEMP.
            new File(staticValues.PATH_SETFILE).delete();
            finish();
        }

    }

    /**
     * Saves the set under the current title through SaveSet, with the extra flag set to true.
     */
    private class SaveEditListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface p1,int p2)
        {
            SaveSet(SetListActivity.this,getTitle().toString(),true);
        }

    }

    /**
     * Called by the framework for showDialog; only openfileDialogId builds a dialog, and any other
     * id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if(id == openfileDialogId) {
                Map<String, Integer> map = new HashMap<String, Integer>();
                map.put(OpenFileDialog.sRoot, R.drawable.filedialog_root);
                map.put("..", R.drawable.filedialog_folder_up);
                map.put(".", R.drawable.filedialog_folder);
                map.put("yse-set", R.drawable.filedialog_setfile);
                map.put("", R.drawable.filedialog_root);
                // The map assigns an icon resource to each key. The filter ".yse-set;" is passed
                // to OpenFileDialog.createDialog, and selecting a file calls OpenFileCallback.
                dialog = OpenFileDialog.createDialog(id, this, "打开文件", new OpenFileCallback(), ".yse-set;", map);
        }
        return dialog;
    }
    /**
     * Loads the chosen set file into the working folders and refreshes the list when loading
     * finishes.
     */
    private class OpenFileCallback implements CallbackBundle{
        @Override
        public void callback(Bundle bundle) {
            String path = bundle.getString("path");
            String path2 = PATH_TEMP+"list.name";
            new File(path2).delete();
            // The file name is stored in PATH_TEMP/list.name; onCreate reads it back as the title
            // when no name extra is given.
            FileUtils.savefile(bundle.getString("name").getBytes(),PATH_TEMP, "list.name", "name");
            setTitle(bundle.getString("name").replace(TYPE_MSESET,"").trim());
            try
            {
                // The "set" and "image" entries are unzipped into PATH_SET before openSetA runs on
                // the thread pool.
                ZipUnzipUtils.upZipSelectedFile(new File(path),PATH_SET,"set");
                ZipUnzipUtils.upZipSelectedFile(new File(path),PATH_SET,"image");
                openSetA openset=new openSetA(path,SetListActivity.this);
                openset.setLoadDataComplete(new OpenSetLoadListener());
                openset.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (IOException e)
            {
                Toast.makeText(SetListActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Rebuilds the list after openSetA reports completion.
         */
        class OpenSetLoadListener implements openSetA.isLoadDataListener
        {
            @Override
            public void loadComplete() {
                refreshlist();
            }

        }

    }

    /**
     * Overridden so every exit, including the restart after styles are unpacked, empties the
     * working folders.
     */
    @Override
    public void finish() {
        File[] files;
        // Listing through the path plus "." deletes only the top-level files of PATH_SET and then
        // PATH_TEMP; subfolders are not walked.
        files = new File(PATH_SET + ".").listFiles();
        int i=0;
        if(files.length>0)
            for(i=0;i<files.length;i++)
                files[i].delete();
        files = new File(PATH_TEMP + ".").listFiles();
        if(files.length>0)
            for(i=0;i<files.length;i++)
                files[i].delete();
        super.finish();
    }


}
