package com.solmedor.setdiyer.Others;

import android.content.Context;

import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticValues;

// opens a set archive into PATH_SET, images and a carried style included, behind unZipA's dialog
public class openSetA extends unZipA {

	public openSetA(String path, Context mcontext) {
		super(path, staticValues.PATH_SET, mcontext, true, false);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		SetEditUtils.openSetFile(mZip, true, null);
		return null;
	}
}
