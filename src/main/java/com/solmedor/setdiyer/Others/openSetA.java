package com.solmedor.setdiyer.Others;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solmedor.setdiyer.Utils.SetEditUtils;

public class openSetA extends AsyncTask {
	private ProgressDialog mDialog;
	private String mPath;
	public isLoadDataListener loadLisneter;

	public openSetA(String path, Context mcontext) {
		super();
		mPath = path;
		mDialog = mcontext != null ? new ProgressDialog(mcontext) : null;
	}

	public void setLoadDataComplete(isLoadDataListener listener) {
		loadLisneter = listener;
	}

	public interface isLoadDataListener {
		void loadComplete();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		SetEditUtils.openSetFile(mPath, true, null);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
		if (loadLisneter != null) {
			loadLisneter.loadComplete();
		}
	}

	@Override
	protected void onPreExecute() {
		if (mDialog != null) {
			mDialog.setTitle("Loading");
			mDialog.setMessage("正在读档");
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}
}
