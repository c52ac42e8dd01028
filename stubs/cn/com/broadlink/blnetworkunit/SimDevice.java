// Stand-in for the vendor's device SDK: one simulated device, played in memory by the stand-in network
// unit. It decodes the commands built by the parse stand-ins (SimFrame encoding), applies them to the
// state its family keeps, logs each applied command (tag "SimDevice") and answers with its state.
package cn.com.broadlink.blnetworkunit;

import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLRM1Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP1TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2AutoSaveInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkdataparse.BLSP2DetailEnergy;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyList;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;

import com.example.bljnitest.HoneyWellSwitchResultInfo;
import com.example.bljnitest.HoneyWellSwitchState;
import com.norvidor.bllightparse.data.LightInfo;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class SimDevice {

	static final String TAG = "SimDevice";

	private static final long MINUTE = 60 * 1000L;

	private static final float STANDBY_WATT = 0.4f;

	public final String mac;

	public final int type;

	/** "ac" or "air" for a super-app device, else empty. */
	public final String option;

	private String mName;

	private int mLock;

	private int mPassword;

	private int mTerminalId;

	private byte[] mPublicKey;

	private boolean mOnLan;

	private final long mCreated = System.currentTimeMillis();

	private final Random mRandom;

	// sockets
	private int mSwitch;

	private final ArrayList<long[]> mSwitchHistory = new ArrayList<long[]>();

	private long mTimersCheckedAt = System.currentTimeMillis();

	private ArrayList<BLSP1PeriodicTaskInfo> mSp1Periodic = new ArrayList<BLSP1PeriodicTaskInfo>();

	private ArrayList<BLSP2PeriodicTaskInfo> mSp2Periodic = new ArrayList<BLSP2PeriodicTaskInfo>();

	private ArrayList<BLSP2TimerTaskInfo> mSp2Timers = new ArrayList<BLSP2TimerTaskInfo>();

	private float mLoadWatt;

	private int mStandbyPower = 5;

	private int mStandbyEnable;

	private int[] mLowPeriod = {23, 0, 7, 0};

	// RM
	private BLRM2TimerConfig mRm2Timers = new BLRM2TimerConfig();

	private byte[] mLearning;

	private int mLearnCount;

	// the code of a remote key pressed in front of the RM, learned next instead of a random one
	private byte[] mPressedKey;

	// firmware
	private int mLocalVersion;

	private int mRemoteVersion;

	private int mAutoUpdate;

	// IFTTT host: encoded rules (see stubs/native/BLEairDataParse.c), index and enable first
	private final ArrayList<byte[]> mRules = new ArrayList<byte[]>();

	// wall switch
	private int mLineOne;

	private int mLineTwo;

	// light
	private LightInfo mLight = new LightInfo();

	// curtain: position in % open, moving towards mCurtainTarget
	private float mCurtainFrom = 0;

	private int mCurtainTarget = 0;

	private long mCurtainSince = System.currentTimeMillis();

	// super AC / air purifier state bytes
	private byte[] mDnaState;

	// music box
	private int mVolume = 30;

	private String mMute = "off";

	public SimDevice(String mac, int type, String name, int password, String option) {
		this.mac = mac;
		this.type = type;
		this.option = option == null ? "" : option;
		mName = name == null ? "" : name;
		mPassword = password;
		mRandom = new Random(mac.hashCode());
		mTerminalId = 1;
		mPublicKey = new byte[16];
		mRandom.nextBytes(mPublicKey);
		mLoadWatt = 20 + mRandom.nextInt(60);
		mLocalVersion = 10020 + mRandom.nextInt(10);
		mRemoteVersion = mLocalVersion + 1;
		mLight.setPower1(0);
		mLight.setLuminance1(60);
		mLight.setLights(new int[] {1, 0, 0, 0, 0, 0, 0, 0});
		mCurtainFrom = mCurtainTarget = 50;
		if ("air".equals(this.option)) {
			mDnaState = new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1};
		} else {
			mDnaState = new byte[] {1, 0, 0, 0, 0};
		}
	}

	// ---- identity ----

	public synchronized void setOnLan(boolean onLan) {
		mOnLan = onLan;
	}

	public synchronized boolean isOnLan() {
		return mOnLan;
	}

	/** Takes name, lock, password, id and key of a device the app registers. */
	public synchronized void register(ScanDevice device) {
		if (device.deviceName != null) {
			mName = device.deviceName;
		}
		mLock = device.lock;
		mPassword = device.password;
		mTerminalId = device.id;
		if (device.publicKey != null) {
			mPublicKey = device.publicKey.clone();
		}
		mOnLan = true;
	}

	public synchronized ScanDevice toScanDevice() {
		ScanDevice device = new ScanDevice();
		device.mac = mac;
		device.deviceType = type;
		device.deviceName = mName;
		device.lock = mLock;
		device.password = mPassword;
		device.id = mTerminalId;
		device.publicKey = mPublicKey.clone();
		device.subDevice = 0;
		return device;
	}

	static boolean isOldModule(int type) {
		return type <= 10000;
	}

	private boolean isSp2Family() {
		return type == 10001 || type == 10009 || type == 10010 || type == 10016;
	}

	private boolean isSuperApp() {
		return type < 10000 && type != 0 && type != 15 && type != 45;
	}

	private Charset nameCharset() {
		return Charset.forName(type == 0 || type == 10000 ? "GB2312" : "UTF-8");
	}

	private void log(String what) {
		Log.i(TAG, mac + " (" + type + " " + mName + "): " + what);
	}

	private static SendDataResultInfo answer(int code, byte[] data) {
		SendDataResultInfo result = new SendDataResultInfo();
		result.resultCode = code;
		result.data = data == null ? new byte[0] : data;
		return result;
	}

	// ---- old module ----

	public synchronized SendDataResultInfo auth(int password) {
		if (password != mPassword) {
			log("auth refused (password " + password + ")");
			return answer(-1, null);
		}
		if (type == 0) {
			applyTimers();
			return answer(0, SimFrame.reply(sp1Info()));
		}
		if (type == 10000) {
			BLRM1Info info = new BLRM1Info();
			info.temp = roomTemperature();
			info.deviceName = mName.getBytes(nameCharset());
			info.deviceLock = mLock;
			return answer(0, SimFrame.reply(info));
		}
		return answer(0, null);
	}

	public synchronized SendDataResultInfo oldSend(byte[] data, short msgType) {
		int tag = SimFrame.tag(data);
		if (msgType == 8 && tag == SimFrame.V1_DEVICE_INFO) {
			return setDeviceInfo(data, SimFrame.V1_DEVICE_INFO);
		}
		if (type == 0) {
			applyTimers();
			if (msgType == 102 && tag == SimFrame.SP1_SWITCH) {
				setSwitch(SimFrame.intArg(data, 0));
			} else if (msgType == 104) {
				BLSP1TimerConfig config = SimFrame.object(data, SimFrame.SP1_SET_TIMER, BLSP1TimerConfig.class);
				if (config == null) {
					return answer(-4, null);
				}
				mSp1Periodic = config.periodicTaskList == null
						? new ArrayList<BLSP1PeriodicTaskInfo>() : config.periodicTaskList;
				mLock = config.deviceLock;
				if (config.deviceName != null) {
					mName = new String(config.deviceName, nameCharset());
				}
				log("timer list set, " + mSp1Periodic.size() + " periodic tasks");
			}
			return answer(0, SimFrame.reply(sp1Info()));
		}
		if (type == 10000) {
			if (msgType == 102) {
				mLearning = learnCode();
				log("entered study mode");
				SendDataResultInfo result = answer(0, null);
				result.msgType = 1002;
				return result;
			}
			if (msgType == 103) {
				if (mLearning == null) {
					return answer(-5, null);
				}
				SendDataResultInfo result = answer(0, mLearning);
				result.msgType = 1003;
				log("learned code #" + mLearnCount + " (" + mLearning.length + " bytes)");
				mLearning = null;
				return result;
			}
			log("IR code sent (" + (data == null ? 0 : data.length) + " bytes)");
			return answer(0, null);
		}
		if (type == 15) {
			if (tag == SimFrame.LIGHT_SET) {
				LightInfo light = SimFrame.object(data, SimFrame.LIGHT_SET, LightInfo.class);
				if (light == null) {
					return answer(-4, null);
				}
				mLight = light;
				log("light power " + light.getPower1() + ", luminance " + light.getLuminance1());
			}
			return answer(0, SimFrame.reply(mLight));
		}
		if (type == 45) {
			return curtain(data);
		}
		if (isSuperApp()) {
			if (data != null && (data.length == 5 || data.length == 12)) {
				mDnaState = data.clone();
				log("state set to " + hex(mDnaState));
			}
			return answer(0, mDnaState.clone());
		}
		log("old-module message " + msgType + " acknowledged");
		return answer(0, null);
	}

	// ---- new module ----

	public synchronized SendDataResultInfo send(byte[] data) {
		if (data != null && data.length > 4 && new String(data, 0, 4).equals("LEN:")) {
			return json(new String(data));
		}
		int tag = SimFrame.tag(data);
		switch (tag) {
		case SimFrame.V2_DEVICE_INFO:
			return setDeviceInfo(data, SimFrame.V2_DEVICE_INFO);
		case SimFrame.FW_VERSION: {
			V2VersionInfo info = new V2VersionInfo();
			info.localVersion = mLocalVersion;
			info.remoteVersion = mRemoteVersion;
			info.autoUpdate = mAutoUpdate;
			return answer(0, SimFrame.reply(info));
		}
		case SimFrame.FW_AUTO_UPDATE:
			mAutoUpdate = SimFrame.intArg(data, 0);
			log("auto update " + mAutoUpdate);
			return answer(0, null);
		case SimFrame.FW_FORCE_UPDATE:
			log("firmware " + mLocalVersion + " -> " + mRemoteVersion + " from '"
					+ new String(SimFrame.body(data), Charset.forName("UTF-8")) + "'");
			mLocalVersion = mRemoteVersion;
			return answer(0, null);
		case SimFrame.IFTTT_SET:
		case SimFrame.IFTTT_GET:
		case SimFrame.IFTTT_DELETE:
			return ifttt(data, tag);
		case SimFrame.IFTTT_SWITCH_STATE:
			return answer(0, SimFrame.build(SimFrame.IFTTT_SWITCH_STATE, mSwitch));
		default:
			break;
		}
		if (isSp2Family()) {
			return sp2(data, tag);
		}
		if (type == 10002) {
			return rm2(data, tag);
		}
		if (type == 10004 && tag == SimFrame.A1_REFRESH) {
			BLeAir1Info info = new BLeAir1Info();
			long now = System.currentTimeMillis();
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			info.temperature = Math.round(roomTemperature() * 10) / 10f;
			info.humidity = Math.round(45 + 10 * Math.cos(now / 3600000.0)) ;
			info.light = hour >= 7 && hour < 19 ? 2 : 0;
			info.voice = hour >= 8 && hour < 22 ? 1 : 0;
			info.air_condition = (int) ((now / 600000) % 2);
			info.deviceName = mName.getBytes(nameCharset());
			info.deviceLock = mLock;
			return answer(0, SimFrame.reply(info));
		}
		if (type == 10011 || type == 10012) {
			if (tag == SimFrame.SP2_REFRESH) {
				HoneyWellSwitchResultInfo info = new HoneyWellSwitchResultInfo();
				info.lineOneState = mLineOne;
				info.lineTwoState = mLineTwo;
				return answer(0, SimFrame.reply(info));
			}
			if (tag == SimFrame.HONEYWELL_CONTROL) {
				int line = SimFrame.intArg(data, 0);
				int state = SimFrame.intArg(data, 1);
				if (line == 0 || line == 2) {
					mLineOne = state;
				}
				if ((line == 1 || line == 2) && type == 10012) {
					mLineTwo = state;
				}
				log("line " + line + " -> " + state);
				HoneyWellSwitchState info = new HoneyWellSwitchState();
				info.lineOneState = mLineOne;
				info.lineTwoState = mLineTwo;
				return answer(0, SimFrame.reply(info));
			}
		}
		log("command " + (tag < 0 ? "(" + (data == null ? 0 : data.length) + " bytes)" : "0x" + Integer.toHexString(tag))
				+ " acknowledged");
		return answer(0, null);
	}

	private SendDataResultInfo setDeviceInfo(byte[] data, int tag) {
		BLDeviceInfo info = SimFrame.object(data, tag, BLDeviceInfo.class);
		if (info == null) {
			return answer(-4, null);
		}
		if (info.deviceName != null) {
			mName = new String(info.deviceName, nameCharset()).trim();
		}
		mLock = info.deviceLock;
		log("name and lock set");
		return answer(0, null);
	}

	// ---- RM2 ----

	private SendDataResultInfo rm2(byte[] data, int tag) {
		switch (tag) {
		case SimFrame.RM2_REFRESH: {
			BLRM2Info info = new BLRM2Info();
			info.temp = roomTemperature();
			info.deviceName = mName.getBytes(nameCharset());
			info.deviceLock = mLock;
			return answer(0, SimFrame.reply(info));
		}
		case SimFrame.RM2_TIMER_LIST:
			return answer(0, SimFrame.reply(mRm2Timers));
		case SimFrame.RM2_SET_TIMER: {
			BLRM2TimerConfig config = SimFrame.object(data, tag, BLRM2TimerConfig.class);
			if (config == null || config.timerList == null) {
				return answer(-4, null);
			}
			mRm2Timers = config;
			log("timers set, " + config.timerList.size() + " tasks");
			return answer(0, null);
		}
		case SimFrame.RM2_ENTER_STUDY:
			mLearning = learnCode();
			log("entered study mode");
			return answer(0, null);
		case SimFrame.RM2_CHECK_STUDY: {
			if (mLearning == null) {
				return answer(-5, null);
			}
			BLRM2Irda irda = new BLRM2Irda();
			irda.irda = mLearning;
			mLearning = null;
			log("learned code #" + mLearnCount + " (" + irda.irda.length + " bytes)");
			return answer(0, SimFrame.reply(irda));
		}
		case SimFrame.RM2_SEND_IRDA: {
			byte[] code = SimFrame.body(data);
			log((code.length > 0 && (code[0] & 0xFF) != 0x26 ? "RF" : "IR") + " code sent (" + code.length + " bytes)");
			return answer(0, null);
		}
		default:
			log("command acknowledged");
			return answer(0, null);
		}
	}

	/** A remote key pressed in front of this RM: its code is what the next learning gets. */
	public synchronized void pressKey(byte[] code) {
		mPressedKey = code.clone();
	}

	/** A new IR code, different on every learn (or the pressed key's). */
	private byte[] learnCode() {
		mLearnCount++;
		if (mPressedKey != null) {
			byte[] code = mPressedKey;
			mPressedKey = null;
			return code;
		}
		Random random = new Random(mac.hashCode() * 31L + mLearnCount * 7919L + System.nanoTime());
		int pulses = 48 + random.nextInt(32) * 2;
		byte[] code = new byte[4 + pulses + 2];
		code[0] = 0x26;
		code[1] = 0;
		code[2] = (byte) pulses;
		code[3] = (byte) (pulses >> 8);
		for (int i = 0; i < pulses; i++) {
			code[4 + i] = (byte) (i % 2 == 0 ? 0x12 : (random.nextBoolean() ? 0x12 : 0x36));
		}
		code[4 + pulses] = 0x0D;
		code[5 + pulses] = 0x05;
		return code;
	}

	private float roomTemperature() {
		long now = System.currentTimeMillis();
		return Math.round((24 + 2 * Math.sin(now / 7200000.0) + (mac.hashCode() % 10) / 10f) * 10) / 10f;
	}

	// ---- sockets ----

	private BLSP1Info sp1Info() {
		BLSP1Info info = new BLSP1Info();
		info.switchState = mSwitch;
		info.periodicTaskList = SimFrame.copy(mSp1Periodic, ArrayList.class);
		info.deviceName = mName.getBytes(nameCharset());
		info.deviceLock = mLock;
		return info;
	}

	private BLSP2Info sp2Info() {
		BLSP2Info info = new BLSP2Info();
		info.switchState = mSwitch;
		info.periodicTaskList = SimFrame.copy(mSp2Periodic, ArrayList.class);
		info.timerTaskList = SimFrame.copy(mSp2Timers, ArrayList.class);
		info.deviceName = mName.getBytes(nameCharset());
		info.deviceLock = mLock;
		return info;
	}

	private void setSwitch(int state) {
		setSwitch(state, System.currentTimeMillis(), "switch " + (state == 1 ? "on" : "off"));
	}

	private void setSwitch(int state, long at, String why) {
		state = state == 0 ? 0 : 1;
		if (state != mSwitch) {
			mSwitch = state;
			mSwitchHistory.add(new long[] {at, state});
		}
		log(why);
	}

	private SendDataResultInfo sp2(byte[] data, int tag) {
		applyTimers();
		switch (tag) {
		case SimFrame.SP2_REFRESH:
			return answer(0, SimFrame.reply(sp2Info()));
		case SimFrame.SP2_SWITCH:
			setSwitch(SimFrame.intArg(data, 0));
			return answer(0, SimFrame.reply(sp2Info()));
		case SimFrame.SP2_SET_TIMER: {
			BLSP2TimerConfig config = SimFrame.object(data, tag, BLSP2TimerConfig.class);
			if (config == null) {
				return answer(-4, null);
			}
			mSp2Periodic = config.periodicTaskList == null
					? new ArrayList<BLSP2PeriodicTaskInfo>() : config.periodicTaskList;
			mSp2Timers = config.timerTaskList == null
					? new ArrayList<BLSP2TimerTaskInfo>() : config.timerTaskList;
			mLock = config.deviceLock;
			if (config.deviceName != null) {
				mName = new String(config.deviceName, nameCharset()).trim();
			}
			log("timers set, " + mSp2Periodic.size() + " periodic and " + mSp2Timers.size() + " one-shot");
			return answer(0, null);
		}
		case SimFrame.SP2_DAY_ENERGY: {
			BLSP2DetailEnergy energy = new BLSP2DetailEnergy();
			// the last 24 hours up to the last full 5 minutes, the oldest first (the screen names the
			// points from now back)
			long now = System.currentTimeMillis();
			long first = (now / (5 * MINUTE) - 288) * 5 * MINUTE;
			for (int i = 0; i < 288; i++) {
				long from = first + i * 5 * MINUTE;
				float sum = 0;
				int n = 0;
				for (long t = from; t < from + 5 * MINUTE && t <= now; t += MINUTE) {
					sum += power(t);
					n++;
				}
				energy.energy[i] = Math.round(sum / n * 1000);
			}
			energy.power = Math.round(power(now) * 1000);
			return answer(0, SimFrame.reply(energy));
		}
		case SimFrame.SP2_WEEK_ENERGY: {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.WEEK_OF_YEAR, SimFrame.intArg(data, 0));
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // the screen names the days from Monday
			return answer(0, SimFrame.reply(energyList(calendar, 7)));
		}
		case SimFrame.SP2_MONTH_ENERGY: {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(SimFrame.intArg(data, 0), SimFrame.intArg(data, 1) - 1, 1);
			return answer(0, SimFrame.reply(energyList(calendar, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))));
		}
		case SimFrame.SP2_GET_STANDBY: {
			BLSP2AutoSaveInfo info = new BLSP2AutoSaveInfo();
			info.standbyPower = mStandbyPower;
			info.standbyEnable = mStandbyEnable;
			return answer(0, SimFrame.reply(info));
		}
		case SimFrame.SP2_SET_STANDBY:
			mStandbyPower = SimFrame.intArg(data, 0);
			mStandbyEnable = SimFrame.intArg(data, 1);
			log("standby power " + mStandbyPower + " W, enable " + mStandbyEnable);
			return answer(0, null);
		case SimFrame.SP2_CURRENT_POWER: {
			BLSP2CurrentPower power = new BLSP2CurrentPower();
			power.power = Math.round(power(System.currentTimeMillis()) * 1000);
			return answer(0, SimFrame.reply(power));
		}
		case SimFrame.SP2_PEAK_TIME:
			for (int i = 0; i < 4; i++) {
				mLowPeriod[i] = SimFrame.intArg(data, i);
			}
			log("low-price period " + mLowPeriod[0] + ":" + mLowPeriod[1] + "-" + mLowPeriod[2] + ":" + mLowPeriod[3]);
			return answer(0, null);
		default:
			log("command acknowledged");
			return answer(0, null);
		}
	}

	/** Runs the socket's due timer tasks for every minute since the last look. */
	private void applyTimers() {
		long now = System.currentTimeMillis();
		long from = Math.max(mTimersCheckedAt, now - 24 * 60 * MINUTE);
		Calendar c = Calendar.getInstance();
		for (long t = (from / MINUTE + 1) * MINUTE; t <= now; t += MINUTE) {
			c.setTimeInMillis(t);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			if (type == 0) {
				for (BLSP1PeriodicTaskInfo task : mSp1Periodic) {
					if (task.enable != 1) {
						continue;
					}
					boolean once = isOnce(task.weeks);
					if (hour == task.onHour && min == task.onMin && (once ? task.onTimeDone == 0 : task.weeks[weekday] == 1)) {
						task.onTimeDone = once ? 1 : 0;
						setSwitch(1, t, "periodic task: switch on");
					}
					if (hour == task.offHour && min == task.offMin && (once ? task.offTimeDone == 0 : task.weeks[weekday] == 1)) {
						task.offTimeDone = once ? 1 : 0;
						setSwitch(0, t, "periodic task: switch off");
					}
				}
				continue;
			}
			if (!isSp2Family()) {
				continue;
			}
			for (BLSP2PeriodicTaskInfo task : mSp2Periodic) {
				if (task.enable == 1) {
					boolean once = isOnce(task.weeks);
					if (hour == task.onHour && min == task.onMin && (once ? task.onTimeDone == 0 : task.weeks[weekday] == 1)) {
						task.onTimeDone = once ? 1 : 0;
						setSwitch(1, t, "periodic task: switch on");
					}
					if (hour == task.offHour && min == task.offMin && (once ? task.offTimeDone == 0 : task.weeks[weekday] == 1)) {
						task.offTimeDone = once ? 1 : 0;
						setSwitch(0, t, "periodic task: switch off");
					}
				}
			}
			for (BLSP2TimerTaskInfo task : mSp2Timers) {
				if (task.onEnable == 1 && isAt(task.onTime, c)) {
					task.onEnable = 0;
					setSwitch(1, t, "delay task: switch on");
				}
				if (task.offEnable == 1 && isAt(task.offTime, c)) {
					task.offEnable = 0;
					setSwitch(0, t, "delay task: switch off");
				}
			}
		}
		mTimersCheckedAt = now;
	}

	private static boolean isOnce(int[] weeks) {
		if (weeks == null) {
			return true;
		}
		for (int w : weeks) {
			if (w != 0) {
				return false;
			}
		}
		return true;
	}

	private static boolean isAt(BLSP2TimerTaskInfo.TaskTime time, Calendar c) {
		return time != null && time.year == c.get(Calendar.YEAR) && time.month == c.get(Calendar.MONTH) + 1
				&& time.day == c.get(Calendar.DAY_OF_MONTH) && time.hour == c.get(Calendar.HOUR_OF_DAY)
				&& time.minute == c.get(Calendar.MINUTE);
	}

	/** Switch state at a time: before the simulation started the socket ran 18:00-23:00 every day. */
	private boolean isOn(long t) {
		if (t < mCreated) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			return hour >= 18 && hour < 23;
		}
		int state = 0;
		for (long[] change : mSwitchHistory) {
			if (change[0] > t) {
				break;
			}
			state = (int) change[1];
		}
		return state == 1;
	}

	/** Power drawn at a time, W. */
	private float power(long t) {
		if (!isOn(t)) {
			return t > System.currentTimeMillis() ? 0 : STANDBY_WATT;
		}
		return (float) (mLoadWatt * (1 + 0.05 * Math.sin(t / 97000.0)));
	}

	private BLSP2EnergyList energyList(Calendar first, int days) {
		BLSP2EnergyList list = new BLSP2EnergyList();
		long now = System.currentTimeMillis();
		long day = startOfDay(first.getTimeInMillis());
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < days && day <= now; i++) {
			BLSP2EnergyInfo info = new BLSP2EnergyInfo();
			double low = 0, peak = 0, standby = 0;
			for (long t = day; t < day + 24 * 60 * MINUTE && t <= now; t += MINUTE) {
				double kwh = power(t) / 60.0 / 1000.0;
				if (!isOn(t)) {
					standby += kwh;
					continue;
				}
				info.onTime++;
				c.setTimeInMillis(t);
				if (inLowPeriod(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE))) {
					low += kwh;
				} else {
					peak += kwh;
				}
			}
			info.lowEnergy = (int) Math.round(low * 100000);
			info.peakEnergy = (int) Math.round(peak * 100000);
			info.stanbyEnergy = (int) Math.round(standby * 100000);
			list.energyList.add(info);
			c.setTimeInMillis(day);
			c.add(Calendar.DAY_OF_MONTH, 1);
			day = c.getTimeInMillis();
		}
		return list;
	}

	private boolean inLowPeriod(int minuteOfDay) {
		int from = mLowPeriod[0] * 60 + mLowPeriod[1];
		int to = mLowPeriod[2] * 60 + mLowPeriod[3];
		return from <= to ? minuteOfDay >= from && minuteOfDay < to : minuteOfDay >= from || minuteOfDay < to;
	}

	private static long startOfDay(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// ---- IFTTT host ----

	private SendDataResultInfo ifttt(byte[] data, int tag) {
		if (tag == SimFrame.IFTTT_SET) {
			byte[] rule = SimFrame.body(data);
			if (rule.length < 8) {
				return answer(-4, null);
			}
			int index = 0;
			while (ruleAt(index) != null) {
				index++;
			}
			// a saved rule is active
			ByteBuffer.wrap(rule).putInt(0, index).putInt(4, 1);
			mRules.add(rule);
			log("IFTTT rule " + index + " added: " + describeRule(rule));
		} else if (tag == SimFrame.IFTTT_DELETE) {
			int index = SimFrame.intArg(data, 0);
			byte[] rule = ruleAt(index);
			if (rule != null) {
				mRules.remove(rule);
				log("IFTTT rule " + index + " deleted");
			}
		}
		ByteBuffer list = ByteBuffer.allocate(6 + totalRuleLength());
		list.put((byte) SimFrame.MAGIC).put((byte) SimFrame.IFTTT_LIST).putInt(mRules.size());
		for (byte[] rule : mRules) {
			list.put(rule);
		}
		return answer(0, list.array());
	}

	private byte[] ruleAt(int index) {
		for (byte[] rule : mRules) {
			if (ByteBuffer.wrap(rule).getInt(0) == index) {
				return rule;
			}
		}
		return null;
	}

	private int totalRuleLength() {
		int length = 0;
		for (byte[] rule : mRules) {
			length += rule.length;
		}
		return length;
	}

	/** Trigger and target of a rule, read from its encoding (see BLEairDataParse.c). */
	private static String describeRule(byte[] rule) {
		ByteBuffer b = ByteBuffer.wrap(rule);
		int sensor = b.getInt(16);
		int trigger = b.getInt(20);
		int value = b.getInt(24);
		int macLength = b.getInt(32 + 2 * 27);
		String target = macLength > 0 && 36 + 2 * 27 + macLength <= rule.length
				? new String(rule, 36 + 2 * 27, macLength, Charset.forName("UTF-8")) : "";
		return "sensor " + sensor + (trigger == 0 ? " above " : " below ") + value + " -> " + (target.length() == 0 ? "no target" : target);
	}

	// ---- curtain ----

	private int curtainPosition() {
		float moved = (System.currentTimeMillis() - mCurtainSince) / 1000f * 25;
		if (mCurtainTarget > mCurtainFrom) {
			return (int) Math.min(mCurtainTarget, mCurtainFrom + moved);
		}
		return (int) Math.max(mCurtainTarget, mCurtainFrom - moved);
	}

	private void moveCurtain(int target, String why) {
		mCurtainFrom = curtainPosition();
		mCurtainTarget = target;
		mCurtainSince = System.currentTimeMillis();
		log(why);
	}

	/**
	 * Curtain motor frames: 55 FE FE, function, data, CRC-16 (0xA001, init 0xFFFF) low byte first.
	 * Function 03 drives (01 open, 02 close, 03 stop, 04 pp go to pp % open), 01 02 01 reads the
	 * position. Every frame is answered with the position: 55 FE FE 01 02 01 pp crc.
	 */
	private SendDataResultInfo curtain(byte[] data) {
		if (data != null && data.length >= 7 && (data[0] & 0xFF) == 0x55 && (data[1] & 0xFF) == 0xFE
				&& (data[2] & 0xFF) == 0xFE && crc16(data, data.length - 2) == ((data[data.length - 2] & 0xFF)
				| (data[data.length - 1] & 0xFF) << 8)) {
			int function = data[3] & 0xFF;
			int command = data[4] & 0xFF;
			if (function == 0x03 && command == 0x01) {
				moveCurtain(100, "curtain opening");
			} else if (function == 0x03 && command == 0x02) {
				moveCurtain(0, "curtain closing");
			} else if (function == 0x03 && command == 0x03) {
				moveCurtain(curtainPosition(), "curtain stopped at " + curtainPosition() + "%");
			} else if (function == 0x03 && command == 0x04 && data.length >= 8) {
				int percent = Math.max(0, Math.min(100, data[5] & 0xFF));
				moveCurtain(percent, "curtain moving to " + percent + "%");
			}
		} else {
			log("curtain frame ignored: " + hex(data));
		}
		byte[] reply = {0x55, (byte) 0xFE, (byte) 0xFE, 0x01, 0x02, 0x01, (byte) curtainPosition(), 0, 0};
		int crc = crc16(reply, 7);
		reply[7] = (byte) crc;
		reply[8] = (byte) (crc >> 8);
		return answer(0, reply);
	}

	private static int crc16(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
			}
		}
		return crc;
	}

	// ---- music box (JSON frames "LEN:<n>\n<json>") ----

	private SendDataResultInfo json(String frame) {
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(frame.substring(frame.indexOf('\n') + 1));
			String command = request.optString("command");
			if ("request-dev".equals(command)) {
				reply.put("status", "ok");
				reply.put("battery", "100");
				reply.put("aux", "off");
				reply.put("mute", mMute);
				reply.put("vol", mVolume);
				reply.put("wifi", "4");
				reply.put("sd", "on");
				reply.put("devname", mName);
				reply.put("adapter", 1);
			} else if ("request-pb".equals(command) || "source-query".equals(command)
					|| "alarm-query".equals(command)) {
				reply.put("status", "ok");
			} else {
				if (command.contains("vol") && request.has("value")) {
					mVolume = request.optInt("value");
				}
				if (command.contains("mute")) {
					mMute = "on".equals(mMute) ? "off" : "on";
				}
				reply.put("status", "ok");
			}
			log("JSON " + request);
		} catch (Exception e) {
			log("JSON frame not understood: " + frame);
			return answer(-4, null);
		}
		String body = reply.toString();
		return answer(0, ("LEN:" + body.getBytes().length + "\n" + body).getBytes());
	}

	static String hex(byte[] data) {
		StringBuilder builder = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				builder.append(String.format("%02X", b));
			}
		}
		return builder.toString();
	}
}
