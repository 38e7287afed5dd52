package com.solmedor.setdiyer.Others;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solmedor.setdiyer.Utils.ZipUnzipUtils;

import java.io.File;

public class unZipA extends AsyncTask {
	private ProgressDialog mDialog;
	protected String mZip;
	private String mFolder;
	private boolean mDeleteZip;
	public isLoadDataListener loadListener;

	// dialog: show a progress dialog; deleteZip: remove the archive once it is unpacked
	public unZipA(String zip, String folder, Context mcontext, boolean dialog, boolean deleteZip) {
		super();
		mZip = zip;
		mFolder = folder;
		mDeleteZip = deleteZip;
		mDialog = (mcontext != null && dialog) ? new ProgressDialog(mcontext) : null;
	}

	public void setLoadDataComplete(isLoadDataListener listener) {
		loadListener = listener;
	}

	public interface isLoadDataListener {
		void loadComplete();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			ZipUnzipUtils.unZipFolder(mZip, mFolder);
		} catch (Exception e) {
		}
		if (mDeleteZip)
			new File(mZip).delete();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
		if (loadListener != null) {
			loadListener.loadComplete();
		}
	}

	@Override
	protected void onPreExecute() {
		if (mDialog != null) {
			mDialog.setTitle("Unzipping");
			mDialog.setMessage("正在解压");
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}
}
