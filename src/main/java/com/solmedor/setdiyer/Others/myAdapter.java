/*
 * Backs a list of set entries in which each entry is a card serialized as text; getView parses it
 * with SetEditUtils.StoC to fill a row. The row background is found by matching the card's type
 * line in the current style's mdl/names against bg/names, which yields either a color or an image
 * file, plus an optional pendulum mask. Clicks go to the caller's Callback with the row position
 * in the view tag, and a touch listener snaps a swiped row open or closed.
 */
package com.solmedor.setdiyer.Others;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;

public class myAdapter extends BaseAdapter implements ListAdapter
{
    /**
     * Holds one serialized card per row; the array index is the row position and also names the
     * row's image file.
     */
    private String[] mvalues;
    private Context mcontext;
    private int mid, mScreenWidth;
    private Callback mCallback;
    public myAdapter(Context context, int id, String[] values ,int screenWidth ,Callback call)
    {
        mcontext = context;
        mid = id;
        mvalues = values;
        mScreenWidth = screenWidth;
        mCallback = call;

    }

    @Override
    public int getCount()
    {
        return mvalues.length;
    }
    @Override
    public Object getItem(int position)
    {
        return mvalues[position];
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		String[] mdlname=null;
		String[] bgname=null;
		// Rows are recycled, so a reused view arrives still holding the previous item's state.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mcontext).inflate(mid, parent, false);
		}
		String itemText=(String)getItem(position);
		card itemCard=new card();
		if(SetEditUtils.StoC(itemCard,itemText)){
			// Both lists are read from the app-wide GENERATION style, not from the card's own
			// cGen, and hold key=value lines.
			bgname=FileUtils.filetoString(staticValues.PATH_IMAG+staticValues.GENERATION+"/bg/"+"names").split("\n");
			mdlname=FileUtils.filetoString(staticValues.PATH_IMAG+staticValues.GENERATION+"/mdl/"+"names").split("\n");
			if(bgname.length>0&&mdlname.length>0){
				for(int i=0;i<bgname.length;i++){
					// A background applies when its key equals the key of the mdl line at the
					// card's type index, so type 2 matches against the third mdl line.
					if(bgname[i].split("=")[0].equals(mdlname[itemCard.getType()].split("=")[0])){
						if(bgname[i].split("=")[1].charAt(0)=='#'){
							// A value starting with '#' is a hex color made opaque: "#ffcc00"
							// parses to 0xffcc00, and adding 0xff000000 gives 0xffffcc00.
							convertView.findViewById(R.id.clitem).setBackgroundColor(0xff000000+Integer.parseInt(bgname[i].split("=")[1].replaceFirst("#","").trim(),16));
						}else{
							convertView.findViewById(R.id.clitem).setBackground(new BitmapDrawable(BitmapFactory.decodeFile(staticValues.PATH_IMAG+staticValues.GENERATION+"/bg/"+bgname[i].split("=")[1])));
						}
					}	
					// Keys containing '#' are overlays, and each such line sets the mask, so the
					// last one in the file decides; pend_mask shows only for pendulum cards where
					// ismt is false.
					if(bgname[i].split("=")[0].contains("#")){
						if(bgname[i].split("=")[0].contains("pend_mask")&&itemCard.isp()&&!itemCard.ismt()){
							((ImageView)convertView.findViewById(R.id.clpmsk)).setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_IMAG+staticValues.GENERATION+"/bg/"+bgname[i].split("=")[1]));
						}else{
							((ImageView)convertView.findViewById(R.id.clpmsk)).setImageResource(R.drawable.nu);
						}
					}
				}
			}
			((TextView) convertView.findViewById(R.id.citem_name)).setText(itemCard.getName());
			((TextView) convertView.findViewById(R.id.citem_text)).setText(itemCard.getEffect(false));
			
		}else{
			((TextView) convertView.findViewById(R.id.citem_name)).setText("ERROR");
			((TextView) convertView.findViewById(R.id.citem_text)).setText("");
			convertView.findViewById(R.id.clitem).setBackground(null);
			((ImageView)convertView.findViewById(R.id.clpmsk)).setImageResource(R.drawable.nu);
		}
		((TextView) convertView.findViewById(R.id.citem_race)).setText(itemCard.getRace());
		ImageView iv = (ImageView) convertView.findViewById(R.id.citem_img);
		// The per-row image is PATH_SET plus "image" plus the position, so row 3 reads image3; a
		// missing file shows mrkt.
		File f=new File(staticValues.PATH_SET+"image"+position);
		if(f.exists()){
			iv.setImageBitmap(BitmapFactory.decodeFile(staticValues.PATH_SET+"image"+position));
		}else{
			iv.setImageResource(R.drawable.mrkt);
		}
		ItemClickListener l = new ItemClickListener();
		// The tags carry the row position, so the Callback can tell which row was clicked and
		// which of the three parts was hit.
		convertView.findViewById(R.id.cliopn).setTag(position);
		convertView.findViewById(R.id.clitem).setTag(position);
		convertView.findViewById(R.id.clidel).setTag(position);
		convertView.findViewById(R.id.clitem).setOnClickListener(l);
		convertView.findViewById(R.id.cliopn).setOnClickListener(l);
		convertView.findViewById(R.id.clidel).setOnClickListener(l);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.clitem);
		ViewGroup.LayoutParams lp = ll.getLayoutParams();
		lp.width = mScreenWidth;
		ll.setLayoutParams(lp);
		convertView.setOnTouchListener(new ItemTouchListener());
        return convertView;
    }
    class ItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            mCallback.onClick(view);

        }
    }
    class ItemTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Only ACTION_UP is consumed; other actions return false so normal handling continues.
            boolean ret = false;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
					{
					// snap the swiped row fully closed or fully open
					int scrollX = view.getScrollX();       
					int actionW = view.findViewById(R.id.ll_action).getWidth();   
					// The snap point is a quarter of ll_action's width: at 200 px wide, a scrollX
					// under 50 closes the row and 50 or more opens it fully.
					if (scrollX < actionW / 4)
					{ 
						view.scrollTo(0, 0);
					}
					else
					{ 
						view.scrollTo(actionW, 0);
					}
					ret = true;
					break;
				}
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                default:
                    
            }
            return ret;
        }
    }
    public static interface Callback
    {
        void onClick(View view);
    }
}
