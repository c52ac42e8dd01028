/*
 * Builds list rows for air-conditioner modes from ButtonData items. Each row's label and icon come
 * from the item's type, and its secondary text comes from the item's name. Rows reuse inflated
 * views through a ViewHolder stored as the view's tag.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.db.data.ButtonData;

import java.util.List;

public class AcModeAdapter extends ArrayAdapter<ButtonData> {

    private LayoutInflater mInflater;

    public AcModeAdapter(Context context, int resource, List<ButtonData> acList) {
        super(context, 0, acList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHode;
        // A new row is inflated once and its child views are cached in a ViewHolder tag. Recycled
        // rows fetch the holder back, so findViewById runs only on inflation.
        if (convertView == null) {
            mViewHode = new ViewHolder();
            convertView = mInflater.inflate(R.layout.custom_ac_item_layout, null);
            mViewHode.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
            mViewHode.modeName = (TextView) convertView.findViewById(R.id.mode_name);
            mViewHode.modeTem = (TextView) convertView.findViewById(R.id.mode_tem);
            mViewHode.modeBg = (RelativeLayout) convertView.findViewById(R.id.mode_bg);
            convertView.setTag(mViewHode);
        } else {
            mViewHode = (ViewHolder) convertView.getTag();
        }

        // Types 0 to 4 each select a matching label string and drawable. Any other type sets
        // neither, and the row keeps whatever the view last showed.
        if (getItem(position).getType() == 0) {
            mViewHode.modeName.setText(R.string.ac_mode_hot);
            mViewHode.modeIcon.setImageResource(R.drawable.ac_mode_hot);
        } else if (getItem(position).getType() == 1) {
            mViewHode.modeName.setText(R.string.ac_mode_cool);
            mViewHode.modeIcon.setImageResource(R.drawable.ac_mode_cool);
        } else if (getItem(position).getType() == 2) {
            mViewHode.modeName.setText(R.string.ac_mode_arefaction);
            mViewHode.modeIcon.setImageResource(R.drawable.ac_mode_arefaction);
        } else if (getItem(position).getType() == 3) {
            mViewHode.modeName.setText(R.string.ac_mode_ventilate);
            mViewHode.modeIcon.setImageResource(R.drawable.ac_mode_ventilate);
        } else if (getItem(position).getType() == 4) {
            mViewHode.modeName.setText(R.string.ac_mode_auto);
            mViewHode.modeIcon.setImageResource(R.drawable.ac_mode_auto);
        }

        // The item's name, not its type, fills the temperature text view, so this text is set for
        // every row whatever its type.
        mViewHode.modeTem.setText(getItem(position).getName());

        return convertView;
    }

    /**
     * Holds a row's child views so a recycled row skips the lookups.
     */
    class ViewHolder {
        ImageView modeIcon;
        TextView modeName;
        TextView modeTem;
        RelativeLayout modeBg;
    }

}
