/*
 * A single list row, inflated from camera_list_cell into itself, that shows a camera's name and a
 * radio-style check image. The adapter sets the name with setCamera and the check state with
 * setChecked each time it binds the row.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CameraListCell extends LinearLayout {
    public CameraListCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camera_list_cell, this);
    }

    public void setCamera(Camera camera) {
        TextView textView = (TextView)findViewById(R.id.camera_list_title);
        textView.setText(camera.mName);
    }

    /**
     * When last is true the row gets the list_bottom background; false leaves the current
     * background unchanged.
     */
    public void setCamera(Camera camera, boolean last) {
        setCamera(camera);

        if (last) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.camera_listcell);
            layout.setBackgroundResource(R.drawable.list_bottom);
        }
    }

    /**
     * Shows btn_radio_sel when checked and btn_radio otherwise; the view keeps no separate checked
     * flag.
     */
    public void setChecked(boolean checked) {
        ImageView imageView = (ImageView)findViewById(R.id.camera_list_check);
        if (checked)
            imageView.setImageResource(R.drawable.btn_radio_sel);
        else
            imageView.setImageResource(R.drawable.btn_radio);
    }
}
