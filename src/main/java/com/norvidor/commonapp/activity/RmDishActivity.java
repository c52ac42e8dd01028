/*
 * Shows a remote-control screen for one sub-remote and sends the stored IR codes for a pressed key
 * through RmUnit to the device held in RmtApplaction. Each key's layout tag is parsed as an
 * integer index. sendCode looks up the ButtonData row for this sub-remote and that index, then the
 * CodeData rows for that button, and hands them to RmUnit. onCreate binds the views, wires the
 * listeners and lastly calls creatCodeToDB, which starts InitDataTask to seed 49 buttons with
 * codes from DishUnit when the sub-remote has none. The two DAOs are shared fields, created by
 * whichever path needs them first.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.DishUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.MiCyclView;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnLongThouchClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmDishActivity extends BaseActivity{
	/**
	 * Device the codes are sent to, taken from the static field on RmtApplaction in onCreate; its
	 * type also decides whether btn_open gets a long-press handler.
	 */
	private ManageDevice mControlDevice;
	private RmUnit mRmUnit;
	/**
	 * Sub-remote record passed in the intent under INTENT_SUB_RM; its id keys every button lookup
	 * and insert here, and it is forwarded to the timer screen.
	 */
	private SubIRTableData mSubIRTableData;
	/**
	 * Created on first use by sendCode, the long-press handler, creatCodeToDB or InitDataTask,
	 * each of which checks for null first, so none depends on which runs first.
	 */
	private CodeDataDao mCodeDataDao;
	private ButtonDataDao mButtonDataDao;
	private Button btn_sat;//卫星
	private Button btn_mute;//静音
	private Button btn_open;//开关
	private Button btn_main_menu;//主菜单
	private Button btn_input_source;//信号源
	private Button btn_page_up;//增大音频 上翻
	private Button btn_page_down;//降低音频 下翻
	private Button btn_add;//增加频道
	private Button btn_reduce;//频道降低
	private Button btn_ok;
	private Button btn_cancel;
	private Button btn_return;
	private Button btn_information;
	private Button  btn_schedules;//节目表
	private Button btn_show_the_search;//展开搜索
	private Button btn_instant_watch;//即时预览
	private Button btn_red;
	private Button btn_green;
	private Button btn_yellow;
	private Button btn_bule;
	private Button btn_jump_forward;//跳转前进
	private Button btn_dvr;//DVR(LIST)
	private Button btn_jump_back;//跳转后退
	private Button btn_reverse; //AD
	private Button btn_suspended;//暂停
	private Button btn_quick_turn;//快转
	private Button btn_stop;
	private Button btn_video;
	private Button btn_play;
	private Button btn_one;
	private Button btn_two;
	private Button btn_three;
	private Button btn_four;
	private Button btn_five;
	private Button btn_six;
	private Button btn_senven;
	private Button btn_eight;
	private Button btn_nine;
	private Button btn_star;
	private Button btn_zero;
	private Button btn_pound;//#
	private Button btn_swap;//置换
	private Button btn_lash_picture;//闪电画面
	private Button btn_sprite_location;//精灵位置
	private Button btn_bilingual;//双语
	private MiCyclView mMiCyclView;
	
	/**
	 * Shared by the single-tap keys: the view tag must be a String holding an integer, which
	 * becomes the button index; a missing or non-numeric tag makes parseInt throw
	 * NumberFormatException.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				sendCode(Integer.parseInt((String)v.getTag()));			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_dish_layout);
		mControlDevice = RmtApplaction.mControlDevice;
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mRmUnit = new RmUnit(mControlDevice, this);
	
		// findView must run first, because setBgList and setListener dereference the fields it
		// fills.
		findView();
		
		mMiCyclView.setBgList(new int[]{R.drawable.keyv_bt_round_normal,R.drawable.keyv_bt_round_press_up,
				R.drawable.keyv_bt_round_press_right,R.drawable.keyv_bt_round_press_down,R.drawable.keyv_bt_round_press_left});
		
		setListener();
		
		// Runs after the UI is wired; if seeding starts, a non-cancelable progress dialog stays up
		// until the rows are inserted.
		creatCodeToDB();
		
	}
	
	private void findView(){
		btn_sat = (Button) findViewById(R.id.btn_sat);
		btn_mute = (Button) findViewById(R.id.btn_mute);
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_main_menu = (Button) findViewById(R.id.btn_main_menu);
		btn_input_source = (Button) findViewById(R.id.btn_input_source);
		btn_page_up = (Button) findViewById(R.id.btn_page_up);
		btn_page_down = (Button) findViewById(R.id.btn_page_down);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_reduce =(Button) findViewById(R.id.btn_reduce);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_information = (Button) findViewById(R.id.btn_information);
		btn_schedules = (Button) findViewById(R.id.btn_schedules);
		btn_show_the_search = (Button) findViewById(R.id.btn_show_the_search);
		btn_instant_watch = (Button) findViewById(R.id.btn_instant_watch);
		btn_red = (Button) findViewById(R.id.btn_red);
		btn_green = (Button) findViewById(R.id.btn_green);
		btn_yellow = (Button) findViewById(R.id.btn_yellow);
		btn_bule = (Button) findViewById(R.id.btn_bule);
		btn_jump_forward = (Button) findViewById(R.id.btn_jump_forward);
		btn_dvr = (Button) findViewById(R.id.btn_dvr);
		btn_jump_back = (Button) findViewById(R.id.btn_jump_back);
		btn_reverse = (Button) findViewById(R.id.btn_reverse);
		btn_suspended = (Button) findViewById(R.id.btn_suspended);
		btn_quick_turn = (Button) findViewById(R.id.btn_quick_turn);
		btn_stop = (Button) findViewById(R.id.btn_stop);
		btn_video = (Button) findViewById(R.id.btn_video);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_one = (Button) findViewById(R.id.btn_one);
		btn_two = (Button) findViewById(R.id.btn_two);
		btn_three = (Button) findViewById(R.id.btn_three);
		btn_four = (Button) findViewById(R.id.btn_four);
		btn_five = (Button) findViewById(R.id.btn_five);
		btn_six = (Button) findViewById(R.id.btn_six);
		btn_senven = (Button) findViewById(R.id.btn_senven);
		btn_eight = (Button) findViewById(R.id.btn_eight);
		btn_nine = (Button) findViewById(R.id.btn_nine);
		btn_star = (Button) findViewById(R.id.btn_star);
		btn_zero = (Button) findViewById(R.id.btn_zero);
		btn_pound = (Button) findViewById(R.id.btn_pound);
		btn_swap = (Button) findViewById(R.id.btn_swap);
		btn_lash_picture = (Button) findViewById(R.id.btn_lash_picture);
		btn_sprite_location = (Button) findViewById(R.id.btn_sprite_location);
		btn_bilingual = (Button) findViewById(R.id.btn_bilingual);
		mMiCyclView = (MiCyclView) findViewById(R.id.btn_round);

	}
	
	/**
	 * Most keys send on tap through clickListener; the ring view gets its own tap and long-press
	 * handlers, and btn_open also gets a long-press handler for one device type.
	 */
	private void setListener(){
		btn_sat.setOnClickListener(clickListener);
		btn_mute.setOnClickListener(clickListener);
		btn_open.setOnClickListener(clickListener);
		btn_main_menu.setOnClickListener(clickListener);
		btn_input_source.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		btn_return.setOnClickListener(clickListener);
		btn_information.setOnClickListener(clickListener);
		btn_schedules.setOnClickListener(clickListener);
		btn_show_the_search.setOnClickListener(clickListener);
		btn_instant_watch.setOnClickListener(clickListener);
		btn_red.setOnClickListener(clickListener);
		btn_green.setOnClickListener(clickListener);
		btn_yellow.setOnClickListener(clickListener);
		btn_bule.setOnClickListener(clickListener);
		btn_dvr.setOnClickListener(clickListener);
		btn_suspended.setOnClickListener(clickListener);
		btn_stop.setOnClickListener(clickListener);
		btn_video.setOnClickListener(clickListener);
		btn_play.setOnClickListener(clickListener);
		btn_one.setOnClickListener(clickListener);
		btn_two.setOnClickListener(clickListener);
		btn_three.setOnClickListener(clickListener);
		btn_four.setOnClickListener(clickListener);
		btn_five.setOnClickListener(clickListener);
		btn_six.setOnClickListener(clickListener);
		btn_senven.setOnClickListener(clickListener);
		btn_eight.setOnClickListener(clickListener);
		btn_nine.setOnClickListener(clickListener);
		btn_star.setOnClickListener(clickListener);
		btn_zero.setOnClickListener(clickListener);
		btn_pound.setOnClickListener(clickListener);
		btn_swap.setOnClickListener(clickListener);
		btn_lash_picture.setOnClickListener(clickListener);
		btn_sprite_location.setOnClickListener(clickListener);
		btn_bilingual.setOnClickListener(clickListener);
		// These eight keys get only a touch listener, so their code is sent from doOnLong in
		// OnLongThouchClickListener, not from clickListener.
		btn_add.setOnTouchListener(mOnLongThouchClickListener);
		btn_reduce.setOnTouchListener(mOnLongThouchClickListener);
		btn_page_up.setOnTouchListener(mOnLongThouchClickListener);
		btn_page_down.setOnTouchListener(mOnLongThouchClickListener);
		btn_jump_back.setOnTouchListener(mOnLongThouchClickListener);
		btn_jump_forward.setOnTouchListener(mOnLongThouchClickListener);
		btn_reverse.setOnTouchListener(mOnLongThouchClickListener);
		btn_quick_turn.setOnTouchListener(mOnLongThouchClickListener);
		final MiCyclView.OnItemLongClickListener ringListener = new MiCyclView.OnItemLongClickListener() {
			
			@Override
			public void onItemLongClick(int position) {
				// Maps ring positions to button indexes: 0 to 10, 1 to 12, 2 to 13 and 3 to 11;
				// any other position leaves tag at 0 and so sends the code stored at index 0.
				int tag = 0;
				switch (position) {
				case 0:
					tag = 10;
					break;
				case 1:
					tag = 12;
					break;
				case 2:
					tag = 13;
					break;
				case 3:
					tag = 11;
					break;
				default:
					break;
				}
				sendCode(tag);
			}
		};
		mMiCyclView.setOnItemLongListener(ringListener);
		// A tap on the ring sends the same key as a long press.
		mMiCyclView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ringListener.onItemLongClick(position);
			}
		});
		// Only device type 10002 gets the long-press path to the timer screen; for other types
		// btn_open only sends its code on tap.
		if (mControlDevice.getDeviceType()==10002) {
			btn_open.setOnLongClickListener(mButtOnLongClickListener);
		}	
	}
	
	private OnLongThouchClickListener mOnLongThouchClickListener = new OnLongThouchClickListener() {
		
		@Override
		public void doOnLongStart(View v) {

		}
		
		@Override
		public void doOnLongEnd(View v) {
		
		}
		
		@Override
		public void doOnLong(View v) {
			
			// Same tag-to-index rule as clickListener.
			sendCode(Integer.parseInt((String)v.getTag()));
		}
		
		@Override
		public void doCancel(View v) {
			
		}
	};
	
	private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// String.valueOf turns a null tag into the text "null", so a missing tag still ends in
			// NumberFormatException.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			try {
				if (mButtonDataDao == null) {
					mButtonDataDao = new ButtonDataDao(getHelper());
				}
				if (mCodeDataDao == null) {
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				// The key must have at least one stored code before a timer can be attached to it;
				// otherwise the toast reports it as not learned.
				ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
				
				List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
				if (codeList == null || codeList.isEmpty()) {
					CommonUnit.toastShow(RmDishActivity.this,R.string.button_unstudy);
				}else{
					// At most 15 timer tasks per device: with 14 existing the editor opens, with
					// 15 a toast is shown instead.
					if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
						Intent intent = new Intent(RmDishActivity.this, RmAddTimerTaskActivity.class);
						intent.putExtra("INTENT_EDIT_BUTTON",buttonData);
						intent.putExtra("INTENT_SUB_RM",mSubIRTableData);
						startActivity(intent);
						// The transition is applied on the parent activity, so this screen is
						// expected to run inside one.
						getParent().overridePendingTransition(R.anim.roll_up,R.anim.roll);
					}else{
						CommonUnit.toastShow(RmDishActivity.this,R.string.err_timer_max_size);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Returning true consumes the long press, so releasing the button does not fire
			// the click listener or send its code.
			return true;
		}
	};
	
	/**
	 * Resolves an index to codes in two queries: the ButtonData row for this sub-remote id and
	 * index, then every CodeData row with that button id. A null or empty list sends nothing and
	 * shows no message; otherwise the whole list goes to RmUnit.sendRmCode, whose callbacks here
	 * ignore the result. An SQLException is printed and not rethrown.
	 */
	private void sendCode(int index){
		try {
			if (mCodeDataDao == null) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(),index);

			List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
			if (codeList == null || codeList.isEmpty()) {
				
			}else{
				mRmUnit.sendRmCode(codeList,new AsyncTaskCallBack() {
					
					@Override
					public void onPreExecute() {
						
					}
					
					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						
					}
				});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Seeds only when this sub-remote has no buttons, so reopening the screen leaves existing rows
	 * untouched.
	 */
	private void creatCodeToDB(){
		try {
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			if (mCodeDataDao == null) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}
			List<ButtonData> buttonList = mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId());
			if (buttonList.isEmpty()) {
				new InitDataTask().execute();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Decodes hex two characters per byte: "0AFF" gives a length of 2, parseInt("0A",16)=10 and
	 * parseInt("FF",16)=255, which casts to byte -1, so the result is {10, -1}. An odd-length
	 * string drops its last character; non-hex characters throw NumberFormatException.
	 */
	public byte[] parseStringToByte(String dataString) {
	    int byteLenght = dataString.length()/2;
	    byte[] result = new byte[byteLenght];
	    int subPosition = 0;
	    for(int i=0; i<result.length; i++) {
	        result[i] = (byte)Integer.parseInt(dataString.substring(subPosition, subPosition+2), 16);
	        subPosition = subPosition+2;
	    }
	    return result;
	}
	
	/**
	 * Seeds 49 buttons for this sub-remote, with indexes 0 to 48 and one DishUnit code each,
	 * behind a non-cancelable progress dialog shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	class InitDataTask extends AsyncTask<Void, Void,Void>{
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RmDishActivity.this);
			myProgressDialog.setMessage(R.string.init_data);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
				
				// DishUnit is initialised before getSendCond is read in the loop below.
				DishUnit.init();
				try {
					if (mButtonDataDao == null) {
						mButtonDataDao = new ButtonDataDao(getHelper());
					}
					if (mCodeDataDao == null) {
						mCodeDataDao = new CodeDataDao(getHelper());
					}
					List<ButtonData> buttonList = new ArrayList<ButtonData>();
					List<CodeData> codeList = new ArrayList<CodeData>();
					ButtonData button;
					CodeData codeData;
					List<ButtonData> list = mButtonDataDao.queryForAll();
					// Ids are set here, not by the database, so each CodeData can point at its
					// button before either row is inserted. baseId is one past the id of the last
					// row queryForAll returns: if that id is 98, the new ids are 99 to 147; with
					// an empty table they are 1 to 49.
					long baseId = 1;
					if (list!=null&&!list.isEmpty()) {
						baseId = list.get(list.size()-1).getId()+1;
					}
					// Index i is both the button index matched against view tags and the DishUnit
					// code number, so a key tagged n sends code n.
					for (int i = 0; i < 49; i++) {
						button = new ButtonData();
						button.setSubIRId(mSubIRTableData.getId());
						button.setIndex(i);
						button.setId(i+baseId);
						buttonList.add(button);
						
						codeData = new CodeData();
						codeData.setButtonId(button.getId());
						codeData.setIrCode(parseStringToByte(DishUnit.getSendCond(i)));
						codeList.add(codeData);
					}
					
					// Buttons are inserted before the codes that reference them; an SQLException
					// from either is printed, and the dialog is still dismissed because
					// doInBackground returns normally.
					mButtonDataDao.insertData(buttonList);
					mCodeDataDao.insertData(codeList);					
				} catch (SQLException e) {
					e.printStackTrace();
				}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
		}
		
	}
}
