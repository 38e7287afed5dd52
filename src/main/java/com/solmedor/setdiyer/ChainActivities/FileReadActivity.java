/*
 * Opens an archive passed in the intent data, extracts its "set" and "image" contents into the set
 * folder, then hands the file name and path to the set list screen and closes itself.
 */
package com.solmedor.setdiyer.ChainActivities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.solmedor.setdiyer.Activities.SetListActivity;
import com.solmedor.setdiyer.Utils.ZipUnzipUtils;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;
import java.io.IOException;

public class FileReadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		String path=uri.getPath();
		try {
			// An extraction error only shows a toast; the set list is still opened afterwards.
			ZipUnzipUtils.upZipSelectedFile(new File(path), staticValues.PATH_SET, "set");
			ZipUnzipUtils.upZipSelectedFile(new File(path), staticValues.PATH_SET, "image");
		} catch (IOException e) {
			Toast.makeText(FileReadActivity.this,"存档损坏或读取错误，请尝试重新读取",Toast.LENGTH_LONG).show();
		}
		
		int l=path.split("/").length;
		Intent inte = new Intent(FileReadActivity.this, SetListActivity.class);
		// The name is the last path segment with TYPE_MSESET removed. replaceAll treats that value
		// as a regular expression.
		inte.putExtra("name", path.split("/")[l-1].replaceAll(staticValues.TYPE_MSESET,""));
		inte.putExtra("path", path);
		startActivityForResult(inte,1);
		// Finishing right away keeps this pass-through screen out of the back stack.
		finish();
	}

}
