/*
 * Shows an int array on a wheel as decimal strings; getItem expects an index from 0 to length - 1,
 * and getMaximumLength reports 0.
 */
package com.norvidor.commonapp.view;

/**
 * Numeric Wheel adapter.
 */
public class IntegerWheelAdapter implements WheelAdapter {

    /**
     * Held by reference, so later edits to the caller's array show up in getItem.
     */
    private int[] items;

    public IntegerWheelAdapter(int[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(items[index]);
    }

    @Override
    public int getMaximumLength() {
        return 0;
    }
}
