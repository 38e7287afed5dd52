package com.solmedor.setdiyer.Others;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/*
 * A file-browser dialog: the root, the parent folder, the folders and the files that end in one of
 * the ";"-separated suffixes, each with its icon from the map (key: the extension, "." for
 * folders, ".." for the parent, sRoot for the root, "" for the rest). Choosing a file hands its
 * "path" and "name" to the callback and closes the dialog.
 */
public class OpenFileDialog {
	public static String sRoot = "/";
	public static final String sParent = "..";
	public static final String sFolder = ".";
	public static final String sEmpty = "";

	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback, String suffix, Map<String, Integer> images) {
		FileSelectView view = new FileSelectView(context, callback, suffix, images);
		view.dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
		return view.dialog;
	}

	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
		private final CallbackBundle callback;
		private final String[] suffixes;
		private final Map<String, Integer> images;
		// each entry: name shown, path, icon key
		private final List<String[]> entries = new ArrayList<>();
		private String path = Environment.getExternalStorageDirectory().getPath();
		Dialog dialog;

		FileSelectView(Context context, CallbackBundle callback, String suffix, Map<String, Integer> images) {
			super(context);
			this.callback = callback;
			this.suffixes = suffix.toLowerCase().split(";");
			this.images = images;
			setAdapter(new ArrayAdapter<String[]>(context, android.R.layout.simple_list_item_1, entries) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView item = (TextView) super.getView(position, convertView, parent);
					String[] entry = getItem(position);
					Integer icon = images.containsKey(entry[2]) ? images.get(entry[2]) : images.get(sEmpty);
					item.setText(entry[0]);
					item.setCompoundDrawablesWithIntrinsicBounds(icon == null ? 0 : icon, 0, 0, 0);
					return item;
				}
			});
			setOnItemClickListener(this);
			refresh();
		}

		private void refresh() {
			entries.clear();
			entries.add(new String[]{sRoot, sRoot, sRoot});
			String parent = new File(path).getParent();
			entries.add(new String[]{sParent, parent == null ? sRoot : parent, sParent});
			File[] files = new File(path).listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File f : files)
					if (f.isDirectory())
						entries.add(new String[]{f.getName(), f.getPath(), sFolder});
				for (File f : files)
					if (f.isFile() && accepted(f.getName()))
						entries.add(new String[]{f.getName(), f.getPath(), f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf('.') + 1) : sEmpty});
			}
			((ArrayAdapter) getAdapter()).notifyDataSetChanged();
		}

		private boolean accepted(String name) {
			for (String s : suffixes)
				if (!s.isEmpty() && name.toLowerCase().endsWith(s))
					return true;
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String[] entry = entries.get(position);
			if (new File(entry[1]).isDirectory()) {
				path = entry[1];
				refresh();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("path", entry[1]);
			bundle.putString("name", entry[0]);
			dialog.dismiss();
			callback.callback(bundle);
		}
	}
}
