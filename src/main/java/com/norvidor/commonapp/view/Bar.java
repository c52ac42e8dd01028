package com.norvidor.commonapp.view;

import android.graphics.Path;
import android.graphics.Region;

/**
 * One bar of a BarGraph: its label and value, plus the outline and hit region BarGraph stores
 * when it draws the bar.
 */
public class Bar {

    private String mName = "";
    private float mValue;
    private Path mPath;
    private Region mRegion;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public void setPath(Path path) {
        mPath = path;
    }

    public void setRegion(Region region) {
        mRegion = region;
    }
}
