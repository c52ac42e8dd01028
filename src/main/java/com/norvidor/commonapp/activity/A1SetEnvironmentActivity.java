/*
 * Lists the A1's sensors, each with an icon, and passes the chosen one on. The IFTTT rule received
 * under INTENT_ACTION is forwarded unchanged, together with the row position under
 * INTENT_SENSOR_TYPE, so the value screen knows which sensor the rule uses. This screen does not
 * finish after starting the next one, so Back from the value screen returns here.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.eair.IFTTT;

/**
 * Picks the sensor of the IFTTT rule received under "INTENT_ACTION": 0 temperature, 1 humidity,
 * 2 light, 3 air, 4 noise (eair_sensor_array). A1SelectEnvirValueActivity then picks the value
 * and hands the rule back to A1AddIFTTTActivity.
 */
public class A1SetEnvironmentActivity extends TitleActivity {

  /** The icons A1AddIFTTTActivity shows for each sensor type. */
  private static final int[] SENSOR_ICONS = { R.drawable.temperature_2, R.drawable.water_2, R.drawable.sun2,
      R.drawable.air_2, R.drawable.sound_2 };

  private ListView  mSensorListView;
  private IFTTT     mIfttt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a1_set_environment_layout);
    setBackVisible();
    setTitle(R.string.select_enviromental_param);
    // mIfttt is null when the caller passed no rule, and it is then forwarded as null.
    mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
    mSensorListView = (ListView) findViewById(R.id.sensor_list);
    mSensorListView.setAdapter(new SensorAdapter(this, getResources().getStringArray(R.array.eair_sensor_array)));
    setListener();
  }

  private void setListener() {
    mSensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row position is the sensor type, so eair_sensor_array must stay in its 0 to 4 order;
        // for example, tapping the third row sends 2.
        intent.putExtra("INTENT_SENSOR_TYPE", position);
        intent.putExtra("INTENT_ACTION", mIfttt);
        intent.setClass(A1SetEnvironmentActivity.this, A1SelectEnvirValueActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
      }
    });
  }

  /** One row a sensor: its icon and name. */
  class SensorAdapter extends ArrayAdapter<String> {

    public SensorAdapter(Context context, String[] sensors) {
      super(context, android.R.layout.simple_list_item_1, sensors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // The base adapter inflates or reuses a simple_list_item_1 row, which is a TextView, so the
      // cast holds.
      TextView view = (TextView) super.getView(position, convertView, parent);
      // Rows beyond the five icons show only their name.
      if (position < SENSOR_ICONS.length) {
        view.setCompoundDrawablesWithIntrinsicBounds(SENSOR_ICONS[position], 0, 0, 0);
      }
      return view;
    }
  }
}
