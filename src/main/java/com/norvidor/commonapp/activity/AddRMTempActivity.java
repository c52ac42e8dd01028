/*
 * Lists the remote templates from ir_array with matching icons and creates a remote of the chosen
 * type for the current control device. Position 2 opens the TC1 guide only for device type 10002,
 * and position 0 goes through CheckCloudAcUint. Every other position runs SaveDeviceTask, which
 * writes a SubIRTableData row (plus extra rows for some types) and an icon file off the UI thread.
 * Both the cloud path and the task end in saveDeviceSuccess, which creates a shortcut and opens
 * RmMenuActivity. mSelectType, set on click, is the state the task reads.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CheckCloudAcUint;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CloudCodeDataDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CloudCodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddRMTempActivity extends TitleActivity {

  private String[]   mIRNameArray;
  /**
   * Indexed by list position in parallel with mIRNameArray, so the string array must not have more
   * entries than these eleven icons. Two positions share icon_custom.
   */
  private int[]      mTempIcons  = { R.drawable.icon_ac, R.drawable.icon_gestrue, R.drawable.icon_tc1, R.drawable.icon_tv,
      R.drawable.icon_sound, R.drawable.icon_customac, R.drawable.icon_custom, R.drawable.icon_custom, R.drawable.icon_mi, R.drawable.icon_appletv, R.drawable.icon_dish };
  private ListView   mTempListView;
  private ManageDevice mDevice;
  private View mSearchTepView;
  /**
   * Position of the last tapped template. SaveDeviceTask uses it as the new remote's type and to
   * pick its name and icon.
   */
  private int mSelectType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_rm_tem_layout);
    setTitle(R.string.add_remote);
    setBackVisible();
    // The application's current control device; its id and MAC key the records and files made
    // here.
    mDevice = RmtApplaction.mControlDevice;
    mIRNameArray = getResources().getStringArray(R.array.ir_array);
    findView();
    setListener();
    mTempListView.setAdapter(new RmTempAdapter());
  }

  private void findView() {
    mSearchTepView = findViewById(R.id.search_view);
    mTempListView = (ListView) findViewById(R.id.temp_list);
  }

  private void setListener() {
    mSearchTepView.setOnClickListener(new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        Intent intent = new Intent();
        // Search opens CheckOutRmTempActivity without closing this list.
        intent.setClass(AddRMTempActivity.this, CheckOutRmTempActivity.class);
        startActivity(intent);

      }
    });

    mTempListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectType = position;
        if (mSelectType == 2) {
          // TC1 remotes can be added only on a device whose type is 10002. Otherwise a failure
          // toast is shown and nothing is saved.
          if(mDevice.getDeviceType() == 10002)
          {
            Intent intent = new Intent();
            intent.setClass(AddRMTempActivity.this, Tc1Guide1Activity.class);
            intent.putExtra("INTENT_NAME", mIRNameArray[position]);
            startActivity(intent);
            overridePendingTransition(R.anim.roll_up, R.anim.roll);
            // This activity finishes, so going back from the guide skips the template list.
            finish();
          } else
          {
            CommonUnit.toastShow(AddRMTempActivity.this, R.string.rm1_add_tc1_fail);
          }
        } else if(mSelectType == 0) {
          addCloudAcTemp();
        } else {
          // The empty string becomes params[0]; see the cloud-code check in doInBackground.
          new SaveDeviceTask().execute("");
        }
      }
    });
  }

  private void addCloudAcTemp() {
    CheckCloudAcUint checkCloudAcUint = new CheckCloudAcUint(this, getHelper());
    // On success the downloaded remote goes to saveDeviceSuccess. fail does nothing, leaving the
    // user on this list.
    checkCloudAcUint.checkCloudAcTemp(mDevice, new CheckCloudAcUint.DownLoadCloudListener() {
      
      @Override
      public void success(SubIRTableData irDevice) {
        saveDeviceSuccess(irDevice);
        
      }
      
      @Override
      public void fail() {
        
      }
    });
    
    
  }

  class RmTempAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return mIRNameArray.length;
    }

    @Override
    public Object getItem(int position) {
      // getItem returns the position itself, and the click handler works from the position rather
      // than from items.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder viewHolder;
      // Inflated rows are reused through the tag-held ViewHolder, so findViewById runs once per
      // row view.
      if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = getLayoutInflater().inflate(R.layout.rm_temp_item_layout, null);
        viewHolder.tempIcon = (ImageView) convertView.findViewById(R.id.temp_icon);
        viewHolder.tempName = (TextView) convertView.findViewById(R.id.temp_name);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      viewHolder.tempIcon.setBackgroundResource(mTempIcons[position]);
      viewHolder.tempName.setText(mIRNameArray[position]);

      return convertView;
    }

    class ViewHolder {
      ImageView tempIcon;
      TextView  tempName;
    }
  }

  /**
   * Saves the chosen template as a new remote. It shows a progress dialog, writes database rows
   * and the icon file in doInBackground, then hands the record to saveDeviceSuccess on the UI
   * thread.
   */
  class SaveDeviceTask extends AsyncTask<String, Void, Void> {
    MyProgressDialog mMyProgressDialog;
    SubIRTableData mIrDevice;
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mMyProgressDialog = MyProgressDialog.createDialog(AddRMTempActivity.this);
      mMyProgressDialog.setMessage(R.string.saving);
      mMyProgressDialog.show();
    }

    @Override
    protected Void doInBackground(String... params) {    
      // Icons are stored per device in a folder named by its MAC. When the folder is new, a
      // .nomedia entry is created inside it as well.
      String macFilePath  =Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac();
      File file = new File(macFilePath);
      if (!file.exists()) {
        file.mkdirs();
        File nomedia = new File(macFilePath,".nomedia");
        nomedia.mkdirs();
      }
      try {
        SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
        List<SubIRTableData> list = new ArrayList<SubIRTableData>();
        // The existing remotes are loaded only to derive the next id.
        list.addAll(dao.queryAllorderById());
        mIrDevice = new SubIRTableData();
        mIrDevice.setDeviceId(mDevice.getId());
        mIrDevice.setName(mIRNameArray[mSelectType]);
        mIrDevice.setType(mSelectType);
        // The new id is the last listed record's id plus one, or 1 for an empty table; a last id
        // of 7 gives 8.
        if (list.isEmpty()) {
          mIrDevice.setId(1);
        } else {
          mIrDevice.setId(list.get(list.size() - 1).getId() + 1);
        }
        // The icon file name follows the id, so id 8 gives device_8.png.
        mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");
        // Type 5 also gets two buttons linked by SubIRId: type 0 at index 100 and type 1 at index
        // 101. Both ids come from the same list read before either insert. A last button id of 12
        // makes them 13 and 14, and with no buttons they are 1 and 2.
        if(mSelectType == 5){
          ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
          List<ButtonData> alList = buttonDataDao.queryForAll();
          ButtonData hotButtonData = new ButtonData();
          hotButtonData.setType(0);
          hotButtonData.setSubIRId(mIrDevice.getId());
          hotButtonData.setIndex(100);
          if(alList==null||alList.isEmpty())
              hotButtonData.setId(1);
          else
              hotButtonData.setId(alList.get(alList.size() - 1).getId() + 1);
          buttonDataDao.createOrUpdate(hotButtonData);
          ButtonData coolButtonData = new ButtonData();
          coolButtonData.setType(1);
          coolButtonData.setSubIRId(mIrDevice.getId());
          coolButtonData.setIndex(101);
          if(alList==null||alList.isEmpty())
              coolButtonData.setId(2);
          else
              coolButtonData.setId(alList.get(alList.size() - 1).getId() + 2);
          buttonDataDao.createOrUpdate(coolButtonData);
        }
        
        // With the "" passed from the click handler, both sides are the same interned literal, so
        // this test is false and no CloudCodeData row is written.
        if(params[0] != null && params[0]!="") {
          CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(getHelper());
          CloudCodeData cloudCodeData = new CloudCodeData();
          cloudCodeData.setCodeName(params[0]);
          cloudCodeData.setSubIRId(mIrDevice.getId());
          cloudCodeDataDao.createOrUpdate(cloudCodeData);
        }

        // The remote row is written after its buttons and cloud code.
        dao.createOrUpdate(mIrDevice);
      } catch (SQLException e) {
        // A database error is only printed. The icon is still written and saveDeviceSuccess still
        // runs.
        e.printStackTrace();
      }
      // The icon is decoded from the template's drawable and saved in the device folder under the
      // file name set above.
      Bitmap dield = BitmapFactory.decodeResource(getResources(), mTempIcons[mSelectType]);
      FileUtils.saveBitmapToFile(dield, macFilePath + File.separator + mIrDevice.getIcon());
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // Runs on the UI thread, so the shortcut toast and the switch to RmMenuActivity happen
      // before the dialog is dismissed.
      saveDeviceSuccess(mIrDevice);
      mMyProgressDialog.dismiss();
    }

  }
  
  /**
   * Shared end point of the cloud and local save paths: the shortcut is created first, then
   * navigation follows.
   */
  private void saveDeviceSuccess(SubIRTableData irDevice) {
    createShort(irDevice);
    toActivity(irDevice);
  }

  private void createShort(SubIRTableData irDevice) {
    try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            // createShortcut's boolean picks the toast: true shows success, and false shows the
            // already-exists message.
            if (shortcutDataDao.createShortcut(mDevice.getId(), irDevice.getId())) {
                Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.is_exist, Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
  }
  
  private void toActivity(SubIRTableData irDevice) {
    Intent intent = new Intent();
    intent.setClass(this, RmMenuActivity.class);
    intent.putExtra("INTENT_SUB_RM", irDevice);
    // CLEAR_TOP removes activities above an existing RmMenuActivity in the task. This activity
    // also finishes, so back does not return to the template list.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
    overridePendingTransition(0, R.anim.roll_down);
  }
}
