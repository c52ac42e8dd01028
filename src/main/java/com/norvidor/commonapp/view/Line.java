package com.norvidor.commonapp.view;

import java.util.ArrayList;

/**
 * The points of one LineGraph line, kept in the order they were added.
 */
public class Line {

    private ArrayList<LinePoint> mPoints = new ArrayList<LinePoint>();

    public void addPoint(LinePoint point) {
        mPoints.add(point);
    }

    public ArrayList<LinePoint> getPoints() {
        return mPoints;
    }
}
