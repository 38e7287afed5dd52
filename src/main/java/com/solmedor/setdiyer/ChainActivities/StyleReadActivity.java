/*
 * Extracts a style archive, taken from the "path" extra or else from the intent data, into a
 * per-style folder under the image path. The extraction runs in the background through unZipA. The
 * end button only closes the screen.
 */
package com.solmedor.setdiyer.ChainActivities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.solmedor.setdiyer.Others.unZipA;
import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;

public class StyleReadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stlread);
		findViewById(R.id.stlrend).setOnClickListener(new FinishClickListener());

		Intent intent = getIntent();
		String path;
		// The extra takes priority over the intent data; the URI is read only when no "path" extra
		// is present.
		if(intent.getStringExtra("path")==null){
			Uri uri = intent.getData();
			 path = uri.getPath();
		}else path=intent.getStringExtra("path");
		new File(staticValues.PATH_IMAG).mkdirs();
		// The ".stl" check comes first and matches anywhere in the path. A path containing neither
		// ".stl" nor ".stp" extracts nothing.
		if(path.contains(".stl")){
			String styleName=path.split("/")[path.split("/").length-1].replace(".stl","").split("@")[0];
			unZipA uza=new unZipA(path,staticValues.PATH_IMAG+styleName,this,true,false);
			// THREAD_POOL_EXECUTOR lets this extraction run alongside other AsyncTasks instead of
			// waiting in the serial queue.
			uza.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if(path.contains(".stp")){
			String styleName=path.split("/")[path.split("/").length-1].replace(".stp","").split("@")[0];
			unZipA uza=new unZipA(path,staticValues.PATH_IMAG+styleName,this,true,false);
			uza.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	class FinishClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();

		}
	}
}
