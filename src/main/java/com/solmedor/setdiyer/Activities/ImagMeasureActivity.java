/*
 * Shows a picture in a box scaled to fit the screen, and lets the user lay a semi-transparent
 * image over it at a chosen size and offset. onCreate measures the usable screen into base first,
 * then inflates the layout and sizes the background with redir. All positions go through redir in
 * thousandths of base. The select button opens a file dialog whose callback loads the chosen
 * picture into the background. The confirm button reads four numbers and moves the overlay.
 */
package com.solmedor.setdiyer.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solmedor.setdiyer.Others.CallbackBundle;
import com.solmedor.setdiyer.Others.OpenFileDialog;
import com.solmedor.setdiyer.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ImagMeasureActivity extends Activity
{
    private ImageView rightImage;
	private ImageView topImage;
	private ImageView leftImage;
	private ImageView bottomImage;
	private ImageView backgroundImage;
	private EditText widthEdit;
	private EditText heightEdit;
	private EditText topEdit;
	private EditText leftEdit;
	/**
	 * Scale unit in pixels; it stays 0 until measureBase runs, and every redir call before that
	 * would produce zero-sized views.
	 */
	private int base=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		measureBase();
		setContentView(R.layout.activity_imm);
		backgroundImage=(ImageView)findViewById(R.id.immbg);
		bottomImage =(ImageView)findViewById(R.id.immB);
		topImage=(ImageView)findViewById(R.id.immT);
		leftImage=(ImageView)findViewById(R.id.immL);
		rightImage=(ImageView)findViewById(R.id.immR);
		Button ok=(Button)findViewById(R.id.immok);
		widthEdit=(EditText)findViewById(R.id.immwidth);
		heightEdit=(EditText)findViewById(R.id.immheight);
		leftEdit=(EditText)findViewById(R.id.immleft);
		topEdit=(EditText)findViewById(R.id.immtop);
		Button slt=(Button)findViewById(R.id.immslt);
		slt.setOnClickListener(new ShowDialogListener());
		// The background is always 686 by 1000 units. With base 1049 that is 719 by 1049 pixels at
		// the top-left corner.
		redir(backgroundImage,686,1000,0,0);
		// Makes the overlay faint so the background stays visible beneath it.
		bottomImage.setImageAlpha(50);
		ok.setOnClickListener(new ConfirmClickListener());
	}
	// Sizes and offsets are given in thousandths of the base length
	private void redir(View v,int width ,int height,int left,int top){
		// Example: with base 1049 and width 686, (int)(1049*686*0.001) = 719.
		AbsoluteLayout.LayoutParams ll=new AbsoluteLayout.LayoutParams((int)(base*width*0.001),(int)(base*height*0.001),(int)(base*left*0.001),(int)(base*top*0.001));
		v.setLayoutParams(ll);
	}
	/**
	 * Subtracts the status bar and action bar heights from the display height, then picks base so
	 * that a 686-by-1000 box fits both the remaining height and the full width.
	 */
	private void measureBase(){
		Display display=getWindowManager().getDefaultDisplay();
		// If the reflection below fails, the status bar is counted as 0 pixels.
		int statusBarHeight=0;
		try
		{
			Class<?> c=Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field=c.getField("status_bar_height");
			int x=Integer.parseInt(field.get(o).toString());
			statusBarHeight=getResources().getDimensionPixelSize(x);
		}
		catch (Exception e)
		{e.printStackTrace();}
		int[] attrs = new int[1];
		TypedArray ta = obtainStyledAttributes(attrs);
		float actionBarHeight = ta.getDimension(0, 0);
		ta.recycle();
		
		int heightx=(int)(display.getHeight()- actionBarHeight-statusBarHeight);
		int widthx=display.getWidth();

		// Example: width 720 and height 1100 give 1100*0.686 = 754.6, which does not fit in 720.
		// So base = 720/0.686 = 1049 and the box width becomes the screen width.
		if(widthx-heightx*0.686>0){
			base=heightx;
		}else{
			base=(int)(widthx/0.686);
		}
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Only id 0 builds a dialog; any other id returns null.
		if (id == 0)
		{
			// Keys are file extensions plus the special entries for root, parent and folder. The
			// "" key gives the icon for anything else.
			Map<String,Integer> images = new HashMap<String, Integer>();
			// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
			images.put(OpenFileDialog.sRoot, R.drawable.filedialog_root); // 根目录图标
			images.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
			images.put(".", R.drawable.filedialog_folder); // 文件夹图标
			images.put("jpg", R.drawable.filedialog_file);    //图片文件图标
			images.put("png", R.drawable.filedialog_file);
			images.put("", R.drawable.filedialog_root);// 其他文件统一用这个图标
			
			// The filter string limits the listing to .png and .jpg files.
			dialog = OpenFileDialog.createDialog(id, this, "打开文件", new FileSelectCallback(),
											  ".png;"+".jpg;", images);
		}
		return dialog;
	}

	class ShowDialogListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			showDialog(0);
		}

		
	}

	class FileSelectCallback implements CallbackBundle
	{
		@Override
		public void callback(Bundle bundle)
		{
			// If the file cannot be decoded, decodeFile returns null and the background is
			// cleared.
			String filepath = bundle.getString("path");
			backgroundImage.setImageBitmap(BitmapFactory.decodeFile(filepath));

		}
	}
	class ConfirmClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			try
			{
				// If any of the four fields is empty or not an integer, the toast is shown and the
				// overlay keeps its old place.
				int width = Integer.parseInt(widthEdit.getText().toString());
				int height = Integer.parseInt(heightEdit.getText().toString());
				int left = Integer.parseInt(leftEdit.getText().toString());
				int top = Integer.parseInt(topEdit.getText().toString());
				// The numbers use the same thousandths scale as the background's 686 by 1000.
				redir(bottomImage,width,height,left,top);
			}
			catch (NumberFormatException e)
			{
				Toast.makeText(ImagMeasureActivity.this, "请填写四个数字", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
