// Stand-in for the vendor's device SDK: builds the command bytes for the devices and reads their
// replies, in the private encoding of cn.com.broadlink.blnetworkunit.SimFrame that the simulated
// devices of the stand-in network unit understand. Stateless: every method only encodes or decodes.
package cn.com.broadlink.blnetworkdataparse;

import cn.com.broadlink.blnetworkunit.SimFrame;

public class BLNetworkDataParse {

	public BLNetworkDataParse() {
	}

	// ---- RM1 (old module) ----

	public byte[] BLRM1EnterStudyModeBytes() {
		return SimFrame.build(SimFrame.RM1_ENTER_STUDY);
	}

	public byte[] BLRM1CheckStudyResultBytes() {
		return SimFrame.build(SimFrame.RM1_CHECK_STUDY);
	}

	public BLRM1Info BLRM1AuthResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLRM1Info.class);
	}

	// ---- RM2 ----

	public byte[] BLRM2EnterStudyModeBytes() {
		return SimFrame.build(SimFrame.RM2_ENTER_STUDY);
	}

	public byte[] BLRM2CheckStudyResultBytes() {
		return SimFrame.build(SimFrame.RM2_CHECK_STUDY);
	}

	public BLRM2Irda BLRM2StudyResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLRM2Irda.class);
	}

	public byte[] BLRM2IrdaSendBytes(BLRM2Irda irda) {
		return SimFrame.buildBytes(SimFrame.RM2_SEND_IRDA, irda.irda);
	}

	public byte[] BLRM2RefreshBytes() {
		return SimFrame.build(SimFrame.RM2_REFRESH);
	}

	public BLRM2Info BLRM2RefreshResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLRM2Info.class);
	}

	public byte[] BLRM2GetTimerTaskListBytes() {
		return SimFrame.build(SimFrame.RM2_TIMER_LIST);
	}

	public byte[] BLRM2SetTimerTaskListBytes(BLRM2TimerConfig config) {
		return SimFrame.buildObject(SimFrame.RM2_SET_TIMER, config);
	}

	public BLRM2TimerConfig BLRM2TimerTaskListResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLRM2TimerConfig.class);
	}

	// ---- SP1 (old module) ----

	public BLSP1Info BLSP1RefreshResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLSP1Info.class);
	}

	public byte[] BLSP1SwitchControlBytes(int state) {
		return SimFrame.build(SimFrame.SP1_SWITCH, state);
	}

	public byte[] BLSP1SetTimerBytes(BLSP1TimerConfig config) {
		return SimFrame.buildObject(SimFrame.SP1_SET_TIMER, config);
	}

	// ---- SP2 family ----

	public byte[] BLSP2RefreshBytes() {
		return SimFrame.build(SimFrame.SP2_REFRESH);
	}

	public BLSP2Info BLSP2RefreshResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLSP2Info.class);
	}

	public byte[] BLSP2SwitchControlBytes(int state) {
		return SimFrame.build(SimFrame.SP2_SWITCH, state);
	}

	public byte[] BLSP2SetTimerBytes(BLSP2TimerConfig config) {
		return SimFrame.buildObject(SimFrame.SP2_SET_TIMER, config);
	}

	public byte[] BLSP2GetDayEnergyBytes() {
		return SimFrame.build(SimFrame.SP2_DAY_ENERGY);
	}

	public BLSP2DetailEnergy BLSP2GetDayEnergyResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLSP2DetailEnergy.class);
	}

	public byte[] BLSP2GetWeekEnergyBytes(int week) {
		return SimFrame.build(SimFrame.SP2_WEEK_ENERGY, week);
	}

	public byte[] BLSP2GetMonthEnergyBytes(int year, int month) {
		return SimFrame.build(SimFrame.SP2_MONTH_ENERGY, year, month);
	}

	public BLSP2EnergyList BLSP2GetEnergyListResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLSP2EnergyList.class);
	}

	public byte[] BLSP2GetStandbyPowerBytes() {
		return SimFrame.build(SimFrame.SP2_GET_STANDBY);
	}

	public BLSP2AutoSaveInfo BLSP2GetStandbyPowerResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLSP2AutoSaveInfo.class);
	}

	public byte[] BLSP2SetStandbyPowerBytes(int standbyPower, int enable) {
		return SimFrame.build(SimFrame.SP2_SET_STANDBY, standbyPower, enable);
	}

	public byte[] BLSP2GetCurrentPowerBytes() {
		return SimFrame.build(SimFrame.SP2_CURRENT_POWER);
	}

	public BLSP2CurrentPower BLSP2GetCurrentPowerResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLSP2CurrentPower.class);
	}

	public byte[] BLSP2SetPeakTimeBytes(int lowStartHour, int lowStartMin, int lowEndHour, int lowEndMin) {
		return SimFrame.build(SimFrame.SP2_PEAK_TIME, lowStartHour, lowStartMin, lowEndHour, lowEndMin);
	}

	// ---- name and lock ----

	public byte[] BLSetV1DeviceInfoBytes(BLDeviceInfo info) {
		return SimFrame.buildObject(SimFrame.V1_DEVICE_INFO, info);
	}

	public byte[] BLSetV2DeviceInfoBytes(BLDeviceInfo info) {
		return SimFrame.buildObject(SimFrame.V2_DEVICE_INFO, info);
	}

	// ---- A1 ----

	public byte[] BLeAirRefreshBytes() {
		return SimFrame.build(SimFrame.A1_REFRESH);
	}

	public BLeAir1Info BLeAirRefreshResultParse(byte[] data) {
		return SimFrame.parseReply(data, BLeAir1Info.class);
	}

	// ---- firmware ----

	public byte[] v2GetDeviceVersionInfo() {
		return SimFrame.build(SimFrame.FW_VERSION);
	}

	public V2VersionInfo v2DeviceVersionParse(byte[] data) {
		return SimFrame.parseReply(data, V2VersionInfo.class);
	}

	public byte[] v2SetAutoUpdate(int value) {
		return SimFrame.build(SimFrame.FW_AUTO_UPDATE, value);
	}

	public byte[] v2SetForceUpdate(byte[] url) {
		return SimFrame.buildBytes(SimFrame.FW_FORCE_UPDATE, url);
	}

	// ---- cloud AC match: the learned code, framed for the code server ----

	public byte[] CheckCloudConditionBytes(byte[] learnedCode) {
		return SimFrame.buildBytes(SimFrame.CLOUD_CONDITION, learnedCode);
	}
}
