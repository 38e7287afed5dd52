/*
 * Stand-in for the boom-menu library's BoomMenuButton, which no package registry serves: a button
 * that, when tapped, lists every added button with its text and image; choosing one calls that
 * button's listener with its index. Only the members that the app calls.
 */
package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends Button {
    private final List<TextOutsideCircleButton.Builder> builders = new ArrayList<>();

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("菜单");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xff3f51b5);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public void addBuilder(TextOutsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    private void boom() {
        ArrayAdapter<TextOutsideCircleButton.Builder> adapter = new ArrayAdapter<TextOutsideCircleButton.Builder>(getContext(), android.R.layout.select_dialog_item, builders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setText(getItem(position).text);
                item.setCompoundDrawablesWithIntrinsicBounds(getItem(position).imageRes, 0, 0, 0);
                return item;
            }
        };
        new AlertDialog.Builder(getContext()).setAdapter(adapter, (dialog, which) -> {
            if (builders.get(which).listener != null)
                builders.get(which).listener.onBoomButtonClick(which);
        }).show();
    }
}
