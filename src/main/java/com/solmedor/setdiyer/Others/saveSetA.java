/*
 * Saves the current set in the background: when INSERT_STYLE is on, it first zips the active style
 * folder into the set folder as a .stl file, then zips the whole set folder into the output
 * folder. A progress dialog covers the work, and a failure shows a toast. On success it calls any
 * listener and, if asked, finishes the activity.
 */
package com.solmedor.setdiyer.Others;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.ZipUnzipUtils;
import com.solmedor.setdiyer.statics.staticValues;

public  class saveSetA extends AsyncTask {
	private ProgressDialog mDialog;
	private Context mContext;
	private String name="";
	public isLoadDataListener loadListener;
	private boolean mifEnd;
	
	/**
	 * A null context means no dialog and no toast; passing end as true needs mContext to be an
	 * Activity.
	 */
	public saveSetA(String p,Context mcontext,boolean end){
	super();
	name=p;
	if(mcontext!=null)
		mDialog = new ProgressDialog(mcontext); 
	else 
		mDialog=null;
		mContext=mcontext;
		mifEnd=end;
	}
	
	public void setLoadDataComplete(isLoadDataListener listener) {
		loadListener = listener;
	}
	
	public interface isLoadDataListener{
        void loadComplete();
    }
	
	@Override
	protected Object doInBackground(Object[] params) {
		try{
			// The style archive is made first so that the set archive made next contains it.
			if(staticValues.INSERT_STYLE){
				ZipUnzipUtils.zip(staticValues.PATH_IMAG+staticValues.GENERATION,staticValues.PATH_SET+staticValues.GENERATION+".stl");
			}
		}catch(Exception e){
			// Errors are returned, not thrown, so onPostExecute receives the exception as its
			// result.
			return e;
		}
		try{
			ZipUnzipUtils.zip(staticValues.PATH_SET,FileUtils.refitFileName(staticValues.PATH_OUT,name,staticValues.TYPE_MSESET));
		}catch(Exception e){
			return e;
		}
		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		if(mDialog!=null&&mDialog.isShowing()) mDialog.dismiss();
		//存档失败时提示，不当作已保存
		if(result!=null) {
			if(mContext!=null)
				Toast.makeText(mContext, "存档失败："+result, Toast.LENGTH_LONG).show();
			// On failure the listener call and finish are both skipped.
			return;
		}
		if (loadListener != null) {
			loadListener.loadComplete();
		}
		if(mifEnd) {
			((Activity)mContext).finish();
		}
			
	}
	@Override
	protected void onPreExecute() {
		 if(mDialog!=null){
			mDialog.setTitle("Saving");
			mDialog.setMessage("正在存档");
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setCancelable(false);
			mDialog.show();
		 }
			
	}
		
}
