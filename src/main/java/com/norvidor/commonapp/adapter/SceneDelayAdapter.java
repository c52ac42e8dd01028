/*
 * Supplies wheel entries as text, counting from min in steps of spaceValue.
 */
package com.norvidor.commonapp.adapter;

import com.norvidor.commonapp.view.WheelAdapter;

public class SceneDelayAdapter implements WheelAdapter {

    private float min, max, spaceValue;

    public SceneDelayAdapter(float min, float max, float spaceValue) {
        this.min = min;
        this.max = max;
        this.spaceValue = spaceValue;
    }

    @Override
    public int getItemsCount() {
        // The count truncates: min 0, max 10 and step 0.5 give 20 entries, 0.0 to 9.5, so max
        // itself is excluded.
        return (int) ((max - min) / spaceValue);
    }

    @Override
    public String getItem(int index) {
        return String.valueOf((min + index * spaceValue));
    }

    @Override
    public int getMaximumLength() {
        // Takes the digit count of the larger absolute integer bound, plus one for a minus sign
        // when min is negative.
        int max_value = Math.max(Math.abs((int) max), Math.abs((int) min));
        int max_len = Integer.toString(max_value).length();
        if (min < 0)
            max_len++;
        return max_len;
    }
}
