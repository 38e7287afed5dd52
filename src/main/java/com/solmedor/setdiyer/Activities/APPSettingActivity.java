/*
 * Shows the settings screen and keeps it in step with the static fields of staticValues. onCreate
 * copies those fields into spinners, checkboxes and text boxes, and finish copies the edited
 * values back and calls SetEditUtils.saveSettings, so most changes are kept only when the activity
 * finishes through finish. The two colour spinners differ: their shared listener writes
 * COLOR_DRAWER and COLOR_TOOLBAR as soon as an item is selected. Inner listener classes handle the
 * side actions: a managed file dialog whose chosen path goes to StyleReadActivity, opening a
 * download URL, unpacking a bundled image archive on a background task, starting another app, and
 * a donation intent.
 */
package com.solmedor.setdiyer.Activities;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedor.setdiyer.ChainActivities.StyleReadActivity;
import com.solmedor.setdiyer.Others.CallbackBundle;
import com.solmedor.setdiyer.Others.OpenFileDialog;
import com.solmedor.setdiyer.Others.unZipA;
import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticMethods;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/*
APPSettingActivity:设置页面Activity
 */
public class APPSettingActivity extends Activity {

	/**
	 * Shared by showDialog in OpenFileClickListener and the id check in onCreateDialog; both must
	 * use the same value for the dialog to be built.
	 */
	private static int openfileDialogId = 0;
	Spinner sty = null;//样式选择Spinner
	Spinner klg = null;//卡片语言Spinner
	Spinner kmlg = null;//卡名语言Spinner
	Spinner atlg = null;//字段语言Spinner
	Spinner txlg = null;//卡文语言Spinner
	Spinner drwcolor = null;//抽屉颜色Spinner
	Spinner tbcolor = null;//标题栏颜色Spinner
	
	TextView about = null;//关于页面textview
	TextView thanks = null;//致谢页面textview
	
	CheckBox blankp = null;//空白灵摆图片复选框
	CheckBox resizename = null;//缩小文件名复选框
	CheckBox insertstl = null;//出栏自带样式复选框
	CheckBox coverf = null;//覆盖保存文件复选框
	CheckBox oldui = null;//旧样式复选框
	CheckBox miximg = null;//混合背景图片复选框
	CheckBox savepng = null;//保存背景为PNG复选框
	CheckBox fiximg = null;//固定图片大小复选框
	CheckBox autotrad = null;//简转繁复选框
	
	EditText fixw = null;//调整图片宽输入框
	EditText fixh = null;//调整图片高输入框
	
	Button upzipstl = null;//图片解压按钮
	Button updatestl = null;//下载样式包按钮
	Button upstl = null;//导入样式按钮
	/**
	 * Used both to look up the installed package and to build the explicit MainActivity component
	 * in SolmedorLaunchClickListener.
	 */
	String SOLMEDOR_PACKAGE="com.solmedor.office";//OURYGO的包名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		//绑定控件
		sty = (Spinner) findViewById(R.id.stletti);
		klg = (Spinner) findViewById(R.id.langetti);
		kmlg = (Spinner) findViewById(R.id.kmlangetti);
		atlg = (Spinner) findViewById(R.id.atlangetti);
		txlg = (Spinner) findViewById(R.id.xglangetti);
		about = (TextView) findViewById(R.id.aboutetti);
		thanks = (TextView) findViewById(R.id.thanketti);
		blankp = (CheckBox) findViewById(R.id.blankpendetti);
		resizename = (CheckBox) findViewById(R.id.resizenametti);
		insertstl = (CheckBox) findViewById(R.id.insertstyleetti);
		coverf = (CheckBox) findViewById(R.id.renametti);
		oldui = (CheckBox) findViewById(R.id.oldstyleetti);
		miximg = (CheckBox) findViewById(R.id.miximgetti);
		upzipstl = (Button) findViewById(R.id.upzipstletti);
		autotrad = (CheckBox) findViewById(R.id.autotradetti);
		//检测是否是Lite版，显示/隐藏部分解锁控件
		findViewById(R.id.lupzipstletti).setVisibility(staticMethods.isLite(this) ? View.GONE
				: View.VISIBLE);
		
		updatestl = (Button) findViewById(R.id.updatestletti);
		findViewById(R.id.lupdatestletti).setVisibility(
				(staticMethods.isVIP(this)||staticMethods.isLite(this)) ? View.VISIBLE : View.GONE);
		upstl = (Button) findViewById(R.id.upsytletti);
		findViewById(R.id.lupstyletti).setVisibility(
				(staticMethods.isVIP(this)||staticMethods.isLite(this)) ? View.VISIBLE : View.GONE);
		findViewById(R.id.coloretti).setVisibility(staticMethods.isVIP(this) ? View.VISIBLE
				: View.GONE);
		findViewById(R.id.colorsetti).setVisibility(staticMethods.isVIP(this) ? View.VISIBLE
				: View.GONE);
		
		
		drwcolor = (Spinner) findViewById(R.id.dwrclretti);
		tbcolor = (Spinner) findViewById(R.id.tbclretti);
		
		savepng = (CheckBox) findViewById(R.id.pngimagetti);
		fiximg = (CheckBox) findViewById(R.id.changesizetti);
		fixw = (EditText) findViewById(R.id.sizewetti);
		fixh = (EditText) findViewById(R.id.sizehetti);
		// Starts in step with the saved flag; FixSizeToggleListener keeps it in step with the
		// checkbox afterwards.
		findViewById(R.id.sizelinearetti).setVisibility(
				staticValues.FIX_SIZE ? View.VISIBLE : View.GONE);
		//文件读取+适配器
		String[]clor=FileUtils.filetoString(new File(staticValues.PATH + "color.inf")).trim().split("\n");
		ColorAdapter adp=new ColorAdapter(clor);
		drwcolor.setAdapter(adp);
		tbcolor.setAdapter(adp);
		// The listener is attached before the saved colours are selected below, so it receives
		// those selections as well.
		ColorSelectionListener lst=new ColorSelectionListener();
		drwcolor.setOnItemSelectedListener(lst);
		tbcolor.setOnItemSelectedListener(lst);
		// Matches compare the hex value parsed by ColorAdapter.getItemId with the stored colour;
		// setSelection runs on every match, so if two lines share a colour the later one is
		// selected.
		for(int i=0;i<clor.length;i++){
			if(drwcolor.getItemIdAtPosition(i)==staticValues.COLOR_DRAWER)
				drwcolor.setSelection(i);
			if(tbcolor.getItemIdAtPosition(i)==staticValues.COLOR_TOOLBAR)
				tbcolor.setSelection(i);
		}
		//下载、导入样式、解压图片按钮监听器
		updatestl.setOnClickListener(new StlDownloadClickListener());
		
		upstl.setOnClickListener(new OpenFileClickListener());

		upzipstl.setOnClickListener(new ImageUnzipClickListener());
		//读取图片文件夹中的文件
		File f = new File(staticValues.PATH_IMAG);
		// AcceptAllFilter accepts every name, so each style is a plain entry of the image folder,
		// file or directory alike.
		String[] stbs = f.list(new AcceptAllFilter());
		String[] plgs = staticValues.LANG_STR;
		//构建样式选择Spinner适配器
		ArrayAdapter<String> stbArr = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, stbs);
		sty.setAdapter(stbArr);
		// The saved style name is matched exactly; with no match the spinner stays on its first
		// entry, and finish then stores that entry.
		for (int i = 0; i < stbs.length; i++) {
			if (stbs[i].equals(staticValues.GENERATION)) {
				sty.setSelection(i);
			}
		}
		//构建卡片语言Spinner适配器
		ArrayAdapter<String> plgArr = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, plgs);
		//设置Adapter
		klg.setAdapter(plgArr);
		// The four language spinners share one adapter over LANG_STR, and each stored language is
		// a position in that array, not a name.
		klg.setSelection(staticValues.LANG_CARD);
		kmlg.setAdapter(plgArr);
		kmlg.setSelection(staticValues.LANG_NAME);
		atlg.setAdapter(plgArr);
		atlg.setSelection(staticValues.LANG_ATTR);
		txlg.setAdapter(plgArr);
		txlg.setSelection(staticValues.LANG_TEXT);
		//设置各个功能选项
		blankp.setChecked(staticValues.BLANK_PENDULUM_IMG);
		resizename.setChecked(staticValues.RESIZE_NAME);
		insertstl.setChecked(staticValues.INSERT_STYLE);
		coverf.setChecked(staticValues.COVER_SAVEFILE);
		oldui.setChecked(staticValues.OLD_UI);
		miximg.setChecked(staticValues.MIX_SET_IMG);
		savepng.setChecked(staticValues.SAVE_PNG);
		autotrad.setChecked(staticValues.AUTO_TRAD);
		fiximg.setChecked(staticValues.FIX_SIZE);
		// The ints are shown as text here and parsed back in finish.
		fixw.setText(staticValues.FIXED_WIDTH+"");
		fixh.setText(staticValues.FIXED_HEIGHT+"");
		//让about、致谢页面的内容动态变化
		about.setText(staticValues.TEXT_ABOUT);
		thanks.setText(staticValues.TEXT_THANK);
		ImageView scp=(ImageView) findViewById(R.id.scripptetti);
		oldui.setOnCheckedChangeListener(new RestartHintListener());
		fiximg.setOnCheckedChangeListener(new FixSizeToggleListener());
		scp.setOnClickListener(new SolmedorLaunchClickListener());
		//捐助按钮
		ImageView bthn=(ImageView) findViewById(R.id.donate);
		bthn.setOnClickListener(new DonateClickListener());
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		// Activity calls this only the first time showDialog uses an id and then reuses the
		// dialog, so the icon map and callback are built once.
		if (id == openfileDialogId) {
			Map<String, Integer> images = new HashMap<String, Integer>();
			// 设置各文件类型的图标
			images.put(OpenFileDialog.sRoot, R.drawable.filedialog_root);
			images.put("..", R.drawable.filedialog_folder_up);
			images.put(".", R.drawable.filedialog_folder);
			images.put("stl", R.drawable.filedialog_setfile);
			images.put("stp", R.drawable.filedialog_setfile);
			// Icons are keyed by extension, with the root marker and the two directory entries
			// handled as separate keys.
			images.put("", R.drawable.filedialog_root);
			dialog = OpenFileDialog.createDialog(id, this, "打开文件",
					new StylePathCallback(), ".stl;.stp", images);
		}
		return dialog;
	}

	@Override
	public void finish() {
		//设置全部改变的属性
		//宽高不是数字时保留原值
		try {
			// Empty or non-numeric text throws and leaves the previous width; parseInt accepts a
			// leading sign, so "-5" is stored as it is.
			staticValues.FIXED_WIDTH = Integer.parseInt(fixw.getText().toString()
					.trim());
		} catch (NumberFormatException e) {
		}
		try {
			staticValues.FIXED_HEIGHT = Integer.parseInt(fixh.getText().toString()
					.trim());
		} catch (NumberFormatException e) {
		}
		//所选样式取自Spinner本身，没有样式时保留原值
		if (sty.getSelectedItem() != null)
			staticValues.GENERATION = (String) sty.getSelectedItem();
		staticValues.LANG_CARD = klg.getSelectedItemPosition();
		staticValues.LANG_NAME = kmlg.getSelectedItemPosition();
		staticValues.LANG_ATTR = atlg.getSelectedItemPosition();
		staticValues.LANG_TEXT = txlg.getSelectedItemPosition();
		
		staticValues.INSERT_STYLE = insertstl.isChecked();
		staticValues.RESIZE_NAME = resizename.isChecked();
		staticValues.COVER_SAVEFILE = coverf.isChecked();
		staticValues.BLANK_PENDULUM_IMG = blankp.isChecked();
		staticValues.OLD_UI = oldui.isChecked();
		staticValues.AUTO_TRAD = autotrad.isChecked();
		staticValues.MIX_SET_IMG = miximg.isChecked();
		staticValues.SAVE_PNG = savepng.isChecked();
		staticValues.FIX_SIZE = fiximg.isChecked();
		//保存设置
		SetEditUtils.saveSettings();
		super.finish();
	}
	class StylePathCallback  implements CallbackBundle {
		@Override
		public void callback(Bundle bundle) {
			// The path comes from the file dialog built in onCreateDialog and is passed on
			// unchanged under the same key.
			String filepath = bundle.getString("path");
			//跳转样式读取Activity
			Intent intent = new Intent(APPSettingActivity.this, StyleReadActivity.class);
			intent.putExtra("path", filepath);
			startActivity(intent);
		}
	}
	class StlDownloadClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			//启动样式下载页面
			Uri uri = Uri.parse(staticValues.TEXT_STLDLD);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	class OpenFileClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			//打开导入样式的文件选择对话框
			showDialog(openfileDialogId);
		}

	}
	class ImageUnzipClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			//从resources中复制图片文件夹
			staticMethods.copyFilesFromRaw(APPSettingActivity.this, R.raw.images,
					"imgs", staticValues.PATH_IMAG);
			try {
				//解压图片
				new File(staticValues.PATH_IMAG + "imgs").mkdirs();
				// Runs on the thread pool rather than the default serial executor, so a second tap
				// starts another task in parallel.
				new unZipA(staticValues.PATH_IMAG + "imgs", staticValues.PATH_IMAG,
						APPSettingActivity.this, true, true).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
			}
		}

	}
	class AcceptAllFilter implements FilenameFilter{
		@Override
		public boolean accept(File dir, String filename) {
			return true;
		}
		
	}
	/**
	 * Only shows a hint; the checkbox value is written to OLD_UI in finish.
	 */
	class RestartHintListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton view,boolean v) {
			Toast.makeText(APPSettingActivity.this, "重启后生效", Toast.LENGTH_SHORT).show();

		}
	}
	class FixSizeToggleListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(
				CompoundButton buttonView, boolean isChecked) {
			findViewById(R.id.sizelinearetti).setVisibility(
					isChecked ? View.VISIBLE : View.GONE);

		}
	}
	class DonateClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1)
		{
			// The toolbar colour changes only after startActivity returns; a URISyntaxException
			// from parseUri skips startActivity, beVIP and the colour change.
			if (staticMethods.isOldVIP()) {
				staticMethods.beVIP(APPSettingActivity.this);
				Toast.makeText(APPSettingActivity.this.getApplicationContext(),
						"检测到XYSE捐助转移的记录，已获取捐助权限", Toast.LENGTH_LONG).show();
			} else {
				try {
					Intent intent = Intent
							.parseUri(
									"intent://platformapi/startapp?saId=10000007&"
									+ "clientVersion=3.7.0.0718&qrcode="
									+staticValues.TEXT_DONATE
									+ "%3F_s%3Dweb-other&_t=1472443966571#Intent;"
									+ "scheme=alipayqr;package=com.eg.android.AlipayGphone;end"

									, Intent.URI_INTENT_SCHEME);
					startActivity(intent);
					staticMethods.beVIP(APPSettingActivity.this);
					staticValues.COLOR_TOOLBAR = 0xefbb24;
				} catch (URISyntaxException e) {
				}

			}

		}
	}
	//月壳启动
	class SolmedorLaunchClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1)
		{
			PackageInfo packageInfo = null;
			try
			{
				packageInfo = getPackageManager().getPackageInfo(SOLMEDOR_PACKAGE, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				packageInfo=null;
				e.printStackTrace();
			}
			// A missing package makes getPackageInfo throw, which is turned into null here and
			// leads to the store page.
			if (packageInfo == null || packageInfo.versionCode < 0)
			{
				Toast.makeText(getApplicationContext(), "没有找到最新版「SOLMEDOR office」，请先安装！", Toast.LENGTH_SHORT).show();
				Uri ouryg = Uri.parse("market://details?id=com.ygo.solmedor.office");
				Intent edi = new Intent(Intent.ACTION_VIEW, ouryg);
				startActivity(edi);
			}
			else
			{
				// The explicit component is tried first; if starting it throws for any reason, the
				// implicit action intent below is tried instead.
				ComponentName launchSet=new ComponentName(SOLMEDOR_PACKAGE,
															  SOLMEDOR_PACKAGE +
															  ".MainActivity");
				try
				{
					Intent edi = new Intent();
					edi.setComponent(launchSet);
					startActivity(edi);
				}
				catch (Exception e)
				{
					Intent edi = new Intent("android.intent.YGO_EDIT_ACTION");
					startActivity(edi);
				}
			}

		}
		

	}
	
	/**
	 * Uses the hex part of each color.inf line as its item id, so spinner ids are colour values
	 * rather than positions.
	 */
	class ColorAdapter extends BaseAdapter{
		private final String[]colors;
		@Override
		public int getCount()
		{
			return colors.length;
		}

		@Override
		public Object getItem(int position)
		{
			return colors[position];
		}

		@Override
		public long getItemId(int position)
		{
			// Example: for the line Red#ff0000 the text after the first # is ff0000, parsed in
			// base 16 to 16711680; a line without # throws here.
			String color=colors[position].split("#")[1].trim();
			return Integer.parseInt(color,16);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String[]lab=colors[position].split("#");
			TextView txt=new TextView(APPSettingActivity.this);
			txt.setText(" "+lab[0]+" ");
			txt.setTextColor(Color.WHITE);
			txt.setTextSize(15);
			txt.setHeight(60);
			txt.setGravity(Gravity.CENTER);
			// The swatch adds COLOR_ADDING to the parsed value, while getItemId returns the value
			// without it, so the stored colour excludes that addition.
			txt.setBackgroundColor(Integer.parseInt(lab[1],16)+staticValues.COLOR_ADDING);
			return txt;
		}
		ColorAdapter(String[]colors){
			this.colors=colors;
		}

	}
	class ColorSelectionListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// One listener serves both spinners, so the view id selects which setting gets
			// written.
			switch(parent.getId()){
				case R.id.tbclretti:
					// The id came from an int parse in getItemId, so the cast back to int loses
					// nothing.
					staticValues.COLOR_TOOLBAR=(int)id;
					break;		
				case R.id.dwrclretti:
					staticValues.COLOR_DRAWER=(int)id;
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> p1)
		{
		}
		
	}
}
