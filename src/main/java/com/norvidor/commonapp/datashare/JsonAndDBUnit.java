/*
 * Serialises the app's database tables to JSON files for sharing, and rebuilds those tables from
 * shared JSON files on the receiving side. The create methods read every row through a DAO, turn
 * each row into a JSONObject and write the array to its own named file under Settings.SHARED_PATH.
 * The parse methods read files of the same names from Settings.CACHE_PATH plus "/SharedData/" and
 * write each entry back through createOrUpdate. resetDB runs all importers, then copies the cached
 * SharedData folder to BASE_PATH, and resetApplactionData re-registers the reloaded devices with
 * the network unit. Every instance shares one static database helper, which must be acquired by
 * the constructor before any other call.
 */
package com.norvidor.commonapp.datashare;

import android.content.Context;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CloudCodeDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.DeviceRelateDao;
import com.norvidor.commonapp.db.dao.GoHomeDataDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.OutHomeDataDao;
import com.norvidor.commonapp.db.dao.SceneContentDataDao;
import com.norvidor.commonapp.db.dao.SceneDataDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CloudCodeData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.GoHomeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.OutHomeData;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.db.data.ShortcutData;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAndDBUnit {

    /**
     * Kept for acquiring the helper and for the device DAO's clearTable call; no other method
     * reads it.
     */
    private Context mContext;
    /**
     * Static, so every instance uses the same helper; it stays null until a constructor runs and
     * again after closeDataBaseHelper.
     */
    private static DatabaseHelper mDatabaseHelper;
    /**
     * Resolves to "/SharedData/" and is appended to Settings.CACHE_PATH, so the importers read
     * from the cache copy rather than from SHARED_PATH, where the exporters write.
     */
    private static final String SHARE_FILE_NAME = File.separator
	    + "SharedData" + File.separator;

    /**
     * Acquires the helper through ORMLite's OpenHelperManager only when none is held yet, so later
     * instances reuse the first helper without taking another.
     */
    public JsonAndDBUnit(Context applicationContext) {
	this.mContext = applicationContext;
	if (mDatabaseHelper == null) {
	    mDatabaseHelper = OpenHelperManager.getHelper(mContext,
		    DatabaseHelper.class);
	}
    }

    /**
     * Releases the shared helper and nulls the field so that the next constructor acquires a fresh
     * one; a second call does nothing because of the null check.
     */
    public static void closeDataBaseHelper() {
	if (mDatabaseHelper != null) {
	    OpenHelperManager.releaseHelper();
	    mDatabaseHelper = null;
	}
    }

    /**
     * Runs every exporter in turn; each catches its own errors, so one failing table leaves the
     * other files still written. The phone_dpi file is what lets the button importer rescale
     * coordinates on another screen.
     */
    public void creatAllJsonFile() {
	creatPhoneDPI();
	createDeviceJsonFile();
	createDeviceRadiusFile();
	createSceneJson();
	createSceneContentJson();
	createShortcutJson();
	createButtonJson();
	createSubIrJson();
	createCodeJson();
	createCloudCodeJson();
	createAutoAwayJson();
	createAutoHomeJson();
    }

    /**
     * Writes a one-element array such as [{"window_h":1920,"window_w":1080}] holding this screen's
     * size; parseButtonJsonToDB reads the same keys back.
     */
    public void creatPhoneDPI() {

	JsonArray jsonArray = new JsonArray();
	JsonObject jsonObject = new JsonObject();
	jsonObject.addProperty("window_h", Settings.P_HEIGHT);
	jsonObject.addProperty("window_w", Settings.P_WIDTH);
	jsonArray.add(jsonObject);

	String phoneDpiString = jsonArray.toString();

	FileUtils.saveStringToFile(phoneDpiString, Settings.SHARED_PATH
		+ File.separator + "phone_dpi");
    }

    public void createDeviceRadiusFile() {
	try {
	    // Exports the per-device radius rows; the device id goes under JsonFileUnit.ID, which
	    // parseDeviceRadiusJsonToDB reads back into deviceId.
	    DeviceRelateDao deviceRadiusDao = new DeviceRelateDao(mDatabaseHelper);
	    ArrayList<DeviceRelateData> radiusDatas = new ArrayList<DeviceRelateData>();
	    radiusDatas.addAll(deviceRadiusDao.queryForAll());
	    JSONArray jsonArray = new JSONArray();

	    // An empty table still produces a file containing "[]", so the importer clears its table
	    // and inserts nothing.
	    for (int i = 0; i < radiusDatas.size(); i++) {
		DeviceRelateData device = radiusDatas.get(i);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, device.getDeviceId());
		jsonObject.put("radius", device.getRadius());
		// Null fields become "" because org.json drops a key whose put value is null, and the
		// importer's getString would then throw on the missing key and abandon the remaining rows.
		jsonObject.put("data1", device.getData1() == null ? ""
			: device.getData1());
		jsonObject.put("data2", device.getData2() == null ? ""
			: device.getData2());
		jsonObject.put("data3", device.getData3() == null ? ""
			: device.getData3());
		jsonObject.put("data4", device.getData4() == null ? ""
			: device.getData4());
		jsonObject.put("data5", device.getData5() == null ? ""
			: device.getData5());
		jsonObject.put("data6", device.getData6() == null ? ""
			: device.getData6());
		jsonObject.put("data7", device.getData7() == null ? ""
			: device.getData7());
		jsonObject.put("data8", device.getData8() == null ? ""
			: device.getData8());
		jsonObject.put("data9", device.getData9() == null ? ""
			: device.getData9());

		jsonArray.put(jsonObject);
	    }
	    String deviceRadiusString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", deviceRadiusString + "");
	    }
	    // The file name "jsonRadius" must match the one parseDeviceRadiusJsonToDB reads.
	    FileUtils.saveStringToFile(deviceRadiusString, Settings.SHARED_PATH
		    + File.separator + "jsonRadius");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    // create json file with all the device
    public void createDeviceJsonFile() {
	// Any exception, from the query or from any row, is caught below, so no file is written for
	// that run and the previous jsonDevice file stays as it was.
	try {
	    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
	    ArrayList<ManageDevice> deviceList = new ArrayList<ManageDevice>();
	    deviceList.addAll(manageDeviceDao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < deviceList.size(); i++) {
		ManageDevice device = deviceList.get(i);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, device.getId());
		jsonObject.put(JsonFileUnit.MAC, device.getDeviceMac());
		jsonObject.put(JsonFileUnit.TYPE, device.getDeviceType());
		jsonObject.put(JsonFileUnit.NAME, device.getDeviceName());
		jsonObject.put(JsonFileUnit.PASSWORD, device.getDevicePassword());
		jsonObject.put(JsonFileUnit.LOCK, device.getDeviceLock());
		// The boolean is stored as 1 or 0; the importer treats only 1 as true, so any other value
		// reads back as false.
		jsonObject
			.put(JsonFileUnit.NEW, (device.isNews() ? 1 : 0));
		jsonObject.put(JsonFileUnit.LONGITUDE, device.getLongitude());
		jsonObject.put(JsonFileUnit.LATITUDE, device.getLatitude());
		jsonObject.put(JsonFileUnit.SUB_DEDICE, device.getSubDevice());
		jsonObject.put(JsonFileUnit.TERMIANAL_ID, device.getTerminalId());

		// Each signed byte becomes a JSON number in the range -128 to 127; for example 0xF0 is
		// written as -16 and the importer casts -16 back to the same byte.
		JSONArray publicks = new JSONArray();
		for (byte item : device.getPublicKey()) {
		    publicks.put(item);
		}
		jsonObject.put(JsonFileUnit.PUBLIC_KEY, publicks);
		jsonArray.put(jsonObject);
	    }
	    String deviceString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		// the device json holds passwords and keys, so only the count is logged
		Log.i("json", "device count: " + deviceList.size());
	    }
	    // Written under SHARED_PATH as "jsonDevice", the name parseDeviceJsonToDB looks for in the
	    // cache folder.
	    FileUtils.saveStringToFile(deviceString, Settings.SHARED_PATH
		    + File.separator + "jsonDevice");
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    // create json file with all scenes
    public void createSceneJson() {
	try {
	    // Exports scene rows with their order, background and folder id; parseSceneJsonToDB reads
	    // back exactly these five keys.
	    SceneDataDao dao = new SceneDataDao(mDatabaseHelper);
	    List<SceneData> sceneList = new ArrayList<SceneData>();
	    sceneList.addAll(dao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < sceneList.size(); i++) {
		SceneData sceneData = sceneList.get(i);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, sceneData.getId());
		jsonObject.put(JsonFileUnit.NAME, sceneData.getName());
		jsonObject.put(JsonFileUnit.ORDER, sceneData.getOrder());
		jsonObject.put(JsonFileUnit.BACK_GROUND, sceneData
			.getBackground());
		jsonObject
			.put(JsonFileUnit.FOLDER_ID, sceneData.getFolderId());
		jsonArray.put(jsonObject);
	    }
	    String sceneString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", sceneString + "");
	    }
	    FileUtils.saveStringToFile(sceneString, Settings.SHARED_PATH
		    + File.separator + "jsonScene");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Exports the steps of each scene, linked by scene id and device id; delay and order travel
     * with each step so a scene's sequence is restored on import.
     */
    public void createSceneContentJson() {
	try {
	    SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(mDatabaseHelper);
	    ArrayList<SceneContentData> list = new ArrayList<SceneContentData>();
	    list.addAll(sceneContentDataDao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.SCENE_ID, list.get(i).getSceneId());
		jsonObject.put(JsonFileUnit.DEVICE_ID, list.get(i).getDeviceId());
		jsonObject.put(JsonFileUnit.ACTION, list.get(i).getAction());
		jsonObject.put(JsonFileUnit.NAME, list.get(i).getName());
		jsonObject.put(JsonFileUnit.DELAY, list.get(i).getDelay());
		jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
		jsonArray.put(jsonObject);
	    }
	    String sceneContentString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", sceneContentString + "");
	    }
	    FileUtils.saveStringToFile(sceneContentString,
		    Settings.SHARED_PATH + File.separator
			    + "jsonSceneContent");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    // create json file with all shortcuts
    public void createShortcutJson() {
	try {
	    // Exports shortcut rows; parseShortcutJsonToDB reads back the same four keys.
	    ShortcutDataDao shortcutDataDao = new ShortcutDataDao(mDatabaseHelper);
	    List<ShortcutData> list = new ArrayList<ShortcutData>();
	    list.addAll(shortcutDataDao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.DEVICE_ID, list.get(i).getDeviceId());
		jsonObject.put(JsonFileUnit.FOLDER_ID, list.get(i).getFolderId());
		jsonObject.put(JsonFileUnit.ACTION, list.get(i).getAction());
		jsonArray.put(jsonObject);
	    }
	    String shortCutString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", shortCutString + "");
	    }
	    FileUtils.saveStringToFile(shortCutString, Settings.SHARED_PATH
		    + File.separator + "jsonShortcut");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    // create json file with all sub IR devices
    public void createSubIrJson() {
	try {
	    // Exports the sub IR device rows; buttons and cloud codes refer to these ids through
	    // SUB_IR_ID.
	    SubIRTableDataDao dao = new SubIRTableDataDao(mDatabaseHelper);
	    List<SubIRTableData> list = new ArrayList<SubIRTableData>();
	    list.addAll(dao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.DEVICE_ID, list.get(i)
			.getDeviceId());
		jsonObject.put(JsonFileUnit.NAME, list.get(i).getName());
		jsonObject.put(JsonFileUnit.TYPE, list.get(i).getType());
		jsonObject.put(JsonFileUnit.ICON, list.get(i).getIcon());
		jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
		jsonArray.put(jsonObject);
	    }
	    String subIrString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", subIrString + "");
	    }
	    FileUtils.saveStringToFile(subIrString, Settings.SHARED_PATH
		    + File.separator + "jsonSubIr");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    // create json file with all buttons
    public void createButtonJson() {
	try {
	    // Exports button rows whose X and Y are in this phone's screen units; the importer
	    // rescales them by the ratio of the two screens, using phone_dpi.
	    ButtonDataDao dao = new ButtonDataDao(mDatabaseHelper);
	    List<ButtonData> list = new ArrayList<ButtonData>();
	    list.addAll(dao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.SUB_IR_ID, list.get(i).getSubIRId());
		// Name and background are substituted with "" when null so the keys survive and the
		// importer's getString calls find them.
		jsonObject.put(JsonFileUnit.NAME, (list.get(i).getName() == null ? ""
			: list.get(i).getName()));
		jsonObject.put(JsonFileUnit.INDEX, list.get(i).getIndex());
		jsonObject.put(JsonFileUnit.X, list.get(i).getX());
		jsonObject.put(JsonFileUnit.Y, list.get(i).getY());
		jsonObject.put(JsonFileUnit.TYPE, list.get(i).getType());
		jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
		jsonObject.put(JsonFileUnit.BACK_GROUND, (list.get(i)
			.getBackground() == null ? "" : list.get(i)
			.getBackground()));
		jsonArray.put(jsonObject);
	    }
	    String buttonString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", buttonString + "");
	    }
	    FileUtils.saveStringToFile(buttonString, Settings.SHARED_PATH
		    + File.separator + "jsonButton");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    // create json file with all IR codes
    public void createCodeJson() {
	try {
	    // Exports the learned IR codes attached to buttons, with the raw code bytes as a numeric
	    // array.
	    CodeDataDao dao = new CodeDataDao(mDatabaseHelper);
	    List<CodeData> list = new ArrayList<CodeData>();
	    list.addAll(dao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.BUTTON_ID, list.get(i)
			.getButtonId());
		jsonObject.put(JsonFileUnit.NAME, (list.get(i).getName() == null ? ""
			: list.get(i).getName()));
		jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
		jsonObject.put(JsonFileUnit.DELAY, list.get(i).getDelay());
		// Same signed-byte encoding as the device public key, reversed in parseIrCodeJsonToDB by
		// Integer.parseInt and a byte cast.
		JSONArray codes = new JSONArray();
		for (byte item : list.get(i).getIrCode()) {
		    codes.put(item);
		}
		jsonObject.put(JsonFileUnit.CODE, codes);
		jsonArray.put(jsonObject);
	    }
	    String codeString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", codeString + "");
	    }
	    FileUtils.saveStringToFile(codeString, Settings.SHARED_PATH
		    + File.separator + "jsonIrCode");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    // create json file with the leave-home scenes
    public void createAutoAwayJson() {
	try {
	    // Exports the leave-home list, which only links scene ids; parseAutoAwayJsonToDB clears
	    // its table before restoring it.
	    OutHomeDataDao dao = new OutHomeDataDao(mDatabaseHelper);
	    List<OutHomeData> list = new ArrayList<OutHomeData>();
	    list.addAll(dao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.SCENE_ID, list.get(i).getSceneId());
		jsonArray.put(jsonObject);
	    }
	    String outAutoString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", outAutoString + "");
	    }
	    FileUtils.saveStringToFile(outAutoString, Settings.SHARED_PATH
		    + File.separator + "jsonAutoAway");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    // create json file with the go-home scenes
    public void createAutoHomeJson() {
	try {
	    // Exports the go-home list in the same id and scene id form as the leave-home list.
	    GoHomeDataDao dao = new GoHomeDataDao(mDatabaseHelper);
	    List<GoHomeData> list = new ArrayList<GoHomeData>();
	    list.addAll(dao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.SCENE_ID, list.get(i).getSceneId());
		jsonArray.put(jsonObject);
	    }
	    String autoHomeString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", autoHomeString + "");
	    }
	    FileUtils.saveStringToFile(autoHomeString, Settings.SHARED_PATH
		    + File.separator + "jsonAutoHome");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void createCloudCodeJson() {
	try {
	    // Exports the cloud code rows of each sub IR device, with status, mode, temperature and
	    // wind settings as separate keys; the file name is "jsonCloudAc".
	    CloudCodeDataDao dao = new CloudCodeDataDao(mDatabaseHelper);
	    List<CloudCodeData> list = new ArrayList<CloudCodeData>();
	    list.addAll(dao.queryForAll());
	    JSONArray jsonArray = new JSONArray();
	    for (int i = 0; i < list.size(); i++) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
		jsonObject.put(JsonFileUnit.SUB_IR_ID, list.get(i)
			.getSubIRId());
		jsonObject.put(JsonFileUnit.STATUS, list.get(i).getStatus());
		jsonObject.put(JsonFileUnit.MODE, list.get(i).getMode());
		jsonObject.put(JsonFileUnit.TEM, list.get(i).getTem());
		jsonObject.put(JsonFileUnit.WIND_IRECT, list.get(i)
			.getWindIrect());
		jsonObject.put(JsonFileUnit.WIND_SPEED, list.get(i)
			.getWindSpeed());
		jsonObject.put(JsonFileUnit.WIND_SWEEPER, list.get(i)
			.getWindSweeper());
		jsonObject.put(JsonFileUnit.CODE_NAME, list.get(i)
			.getCodeName());

		jsonArray.put(jsonObject);
	    }
	    String cloudCodeString = jsonArray.toString();
	    if (RmtApplaction.INFO) {
		Log.i("json", cloudCodeString + "");
	    }
	    FileUtils.saveStringToFile(cloudCodeString, Settings.SHARED_PATH
		    + File.separator + "jsonCloudAc");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseDeviceJsonToDB() {
	// A null result means no file was read, and the if below then leaves the device table
	// untouched.
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonDevice");
	try {
	    if (joson != null) {
		ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
		// The table is cleared before the loop, so after a parse failure part way through only the
		// rows before the failing entry remain.
		manageDeviceDao.clearTable(mContext);

		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    ManageDevice manageDevice = new ManageDevice();
		    manageDevice.setId(jsonObject.getLong(JsonFileUnit.ID));
		    manageDevice.setDeviceMac(jsonObject
			    .getString(JsonFileUnit.MAC));
		    // The type is read as text and parsed, so it accepts both a JSON number and a numeric
		    // string; a value outside the short range throws and ends the import.
		    manageDevice.setDeviceType(Short.parseShort(jsonObject
			    .getString(JsonFileUnit.TYPE)));
		    manageDevice.setDeviceName(jsonObject
			    .getString(JsonFileUnit.NAME));
		    manageDevice.setDevicePassword(jsonObject
			    .getInt(JsonFileUnit.PASSWORD));
		    manageDevice
			    .setDeviceLock(jsonObject.getInt(JsonFileUnit.LOCK));
		    // Only 1 maps to true, mirroring the 1 or 0 written by createDeviceJsonFile.
		    manageDevice.setNews((jsonObject.getInt(JsonFileUnit.NEW) == 1) ? true
			    : false);
		    manageDevice.setLatitude(jsonObject
			    .getDouble(JsonFileUnit.LATITUDE));
		    manageDevice.setLongitude(jsonObject
			    .getDouble(JsonFileUnit.LONGITUDE));
		    manageDevice.setSubDevice(jsonObject
			    .getInt(JsonFileUnit.SUB_DEDICE));
		    manageDevice.setTerminalId(jsonObject
			    .getInt(JsonFileUnit.TERMIANAL_ID));
		    JSONArray jsonArray = jsonObject
			    .getJSONArray(JsonFileUnit.PUBLIC_KEY);
		    // The array length sets the key length, so a key of any size round-trips; each
		    // element's text is parsed as an int and narrowed to a byte.
		    byte[] publicKey = new byte[jsonArray.length()];
		    for (int j = 0; j < jsonArray.length(); j++) {
			publicKey[j] = (byte) Integer.parseInt(jsonArray.get(j)
				.toString());
		    }
		    manageDevice.setPublicKey(publicKey);
		    // The id taken from the file is kept, so rows keep the ids that other tables such as
		    // scene contents and shortcuts refer to.
		    manageDeviceDao.createOrUpdate(manageDevice);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseSceneJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonScene");
	try {
	    if (joson != null) {
		SceneDataDao dao = new SceneDataDao(mDatabaseHelper);
		// Cleared before inserting, so the scene table ends up holding only the scenes from the
		// file.
		dao.clearTable();
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    SceneData sceneData = new SceneData();
		    sceneData.setId(jsonObject.getLong(JsonFileUnit.ID));
		    sceneData.setName(jsonObject.getString(JsonFileUnit.NAME));
		    sceneData.setBackground(jsonObject
			    .getString(JsonFileUnit.BACK_GROUND));
		    sceneData.setOrder(jsonObject.getLong(JsonFileUnit.ORDER));
		    sceneData.setFolderId(jsonObject
			    .getLong(JsonFileUnit.FOLDER_ID));
		    dao.createOrUpdate(sceneData);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseSceneContentJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonSceneContent");
	try {
	    if (joson != null) {
		// No clearTable call here, so existing rows whose ids are not in the file stay alongside
		// the imported ones.
		SceneContentDataDao dao = new SceneContentDataDao(mDatabaseHelper);
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    SceneContentData data = new SceneContentData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setSceneId(jsonObject.getLong(JsonFileUnit.SCENE_ID));
		    data.setDeviceId(jsonObject.getLong(JsonFileUnit.DEVICE_ID));
		    data.setAction(jsonObject.getLong(JsonFileUnit.ACTION));
		    data.setName(jsonObject.getString(JsonFileUnit.NAME));
		    data.setDelay(jsonObject.getInt(JsonFileUnit.DELAY));
		    data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseShortcutJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonShortcut");
	try {
	    if (joson != null) {
		// Like the scene content importer, this one does not clear the table first.
		ShortcutDataDao dao = new ShortcutDataDao(mDatabaseHelper);
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    ShortcutData data = new ShortcutData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setDeviceId(jsonObject.getLong(JsonFileUnit.DEVICE_ID));
		    data.setAction(jsonObject.getLong(JsonFileUnit.ACTION));
		    data.setFolderId(jsonObject.getLong(JsonFileUnit.FOLDER_ID));
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseSubIrJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonSubIr");
	try {
	    if (joson != null) {
		// Does not clear the table first; ids from the file are kept so buttons and cloud codes
		// still match their sub IR device.
		SubIRTableDataDao dao = new SubIRTableDataDao(mDatabaseHelper);
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    SubIRTableData data = new SubIRTableData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setDeviceId(jsonObject.getLong(JsonFileUnit.DEVICE_ID));
		    data.setName(jsonObject.getString(JsonFileUnit.NAME));
		    data.setType(jsonObject.getInt(JsonFileUnit.TYPE));
		    data.setIcon(jsonObject.getString(JsonFileUnit.ICON));
		    data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseButtonJsonToDB() {
        String mString = Settings.CACHE_PATH + SHARE_FILE_NAME + File.separator + "phone_dpi";
        String json = FileUtils.getStringByFile(mString);
        // The sender's screen size; both stay 0 when phone_dpi is absent or has no entry.
        int dpi_height = 0;
        int dpi_width = 0;
        try {
            // A missing file is treated as an empty array, so the loop below does nothing and the
            // parse does not throw.
            JSONArray jsonArray = new JSONArray(json == null ? "[]" : json);
            // If the array held several entries, the last one wins; creatPhoneDPI writes exactly
            // one.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                dpi_height = jsonObject.getInt("window_h");
                dpi_width = jsonObject.getInt("window_w");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

	// The button file is read only after the screen size, because each position is scaled by it.
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonButton");
	
	if (joson != null) {
	    try {
		ButtonDataDao dao = new ButtonDataDao(mDatabaseHelper);
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    ButtonData data = new ButtonData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setSubIRId(jsonObject.getLong(JsonFileUnit.SUB_IR_ID));
		    data.setIndex(jsonObject.getInt(JsonFileUnit.INDEX));
		    data.setName(jsonObject.getString(JsonFileUnit.NAME));
		    // scale button positions from the sharing phone's screen to this one
		    data.setX(Float.parseFloat(jsonObject.getString(JsonFileUnit.X)) * ((float)Settings.P_WIDTH/dpi_width));
		    // Scaling example: a sender height of 1280 and a local height of 1920 give a factor of
		    // 1.5, so a Y of 400 becomes 600; X is scaled the same way with the widths.
		    data.setY(Float.parseFloat(jsonObject.getString(JsonFileUnit.Y)) * ((float)Settings.P_HEIGHT/dpi_height));
		    data.setType(jsonObject.getInt(JsonFileUnit.TYPE));
		    data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
		    data.setBackground(jsonObject
			    .getString(JsonFileUnit.BACK_GROUND));
		    dao.createOrUpdate(data);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    public void parseIrCodeJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonIrCode");
	try {
	    if (joson != null) {
		// Restores IR codes without clearing the table first, keyed by the ids in the file so they
		// stay attached to their button ids.
		CodeDataDao dao = new CodeDataDao(mDatabaseHelper);
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    CodeData data = new CodeData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setName(jsonObject.getString(JsonFileUnit.NAME));
		    data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
		    data.setDelay(jsonObject.getInt(JsonFileUnit.DELAY));
		    data.setButtonId(jsonObject.getLong(JsonFileUnit.BUTTON_ID));
		    JSONArray jsonArray = jsonObject
			    .getJSONArray(JsonFileUnit.CODE);
		    byte[] codes = new byte[jsonArray.length()];
		    // Each number in the code array is parsed from its text form and narrowed to a byte,
		    // reversing the encoding written by createCodeJson.
		    for (int j = 0; j < jsonArray.length(); j++) {
			codes[j] = (byte) Integer.parseInt(jsonArray.get(j)
				.toString());
		    }
		    data.setIrCode(codes);
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseAutoAwayJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonAutoAway");
	try {
	    if (joson != null) {
		// Clears the leave-home table, then inserts one row per entry, so the table matches the
		// file exactly when every entry parses.
		OutHomeDataDao dao = new OutHomeDataDao(mDatabaseHelper);
		dao.clearTable();
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    OutHomeData data = new OutHomeData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setSceneId(jsonObject.getLong(JsonFileUnit.SCENE_ID));
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseAutoHomeJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonAutoHome");
	try {
	    if (joson != null) {
		// Same clear-then-insert pattern as the leave-home importer, for the go-home list.
		GoHomeDataDao dao = new GoHomeDataDao(mDatabaseHelper);
		dao.clearTable();
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    GoHomeData data = new GoHomeData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setSceneId(jsonObject.getLong(JsonFileUnit.SCENE_ID));
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseCloudCodeJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonCloudAc");
	try {
	    if (joson != null) {
		// Clears the cloud code table, then restores each row with its integer settings and code
		// name.
		CloudCodeDataDao dao = new CloudCodeDataDao(mDatabaseHelper);
		dao.clearTable();
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    CloudCodeData data = new CloudCodeData();
		    data.setId(jsonObject.getLong(JsonFileUnit.ID));
		    data.setSubIRId(jsonObject.getLong(JsonFileUnit.SUB_IR_ID));
		    data.setStatus(jsonObject.getInt(JsonFileUnit.STATUS));
		    data.setMode(jsonObject.getInt(JsonFileUnit.MODE));
		    data.setTem(jsonObject.getInt(JsonFileUnit.TEM));
		    data.setWindIrect(jsonObject.getInt(JsonFileUnit.WIND_IRECT));
		    data.setWindSpeed(jsonObject.getInt(JsonFileUnit.WIND_SPEED));
		    data.setWindSweeper(jsonObject
			    .getInt(JsonFileUnit.WIND_SWEEPER));
		    data.setCodeName(jsonObject.getString(JsonFileUnit.CODE_NAME));
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void parseDeviceRadiusJsonToDB() {
	String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonRadius");
	try {
	    if (joson != null) {
		DeviceRelateDao dao = new DeviceRelateDao(mDatabaseHelper);
		dao.clearTable();
		JSONArray array = new JSONArray(joson);
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.getJSONObject(i);
		    DeviceRelateData data = new DeviceRelateData();
		    // The file's ID key holds the device id, as written by createDeviceRadiusFile, not a
		    // row id of its own.
		    data.setDeviceId(jsonObject.getLong(JsonFileUnit.ID));
		    // The radius is stored as a JSON double and narrowed back to float.
		    data.setRadius((float) jsonObject
			    .getDouble("radius"));
		    data.setData1(jsonObject.getString("data1"));
		    data.setData2(jsonObject.getString("data2"));
		    data.setData3(jsonObject.getString("data3"));
		    data.setData4(jsonObject.getString("data4"));
		    data.setData5(jsonObject.getString("data5"));
		    data.setData6(jsonObject.getString("data6"));
		    data.setData7(jsonObject.getString("data7"));
		    data.setData8(jsonObject.getString("data8"));
		    data.setData9(jsonObject.getString("data9"));
		    dao.createOrUpdate(data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void resetDB() {
	// Each importer reads its own file and catches its own errors, so a missing or broken file
	// skips only that table and the rest still run in this sequence.
	parseDeviceJsonToDB();
	parseDeviceRadiusJsonToDB();
	parseSubIrJsonToDB();
	parseSceneJsonToDB();
	parseSceneContentJsonToDB();
	parseButtonJsonToDB();
	parseCloudCodeJsonToDB();
	parseIrCodeJsonToDB();
	parseAutoAwayJsonToDB();
	parseAutoHomeJsonToDB();
	parseShortcutJsonToDB();

	// The copy runs on a new thread, so resetDB returns before the files reach BASE_PATH and the
	// caller is not blocked by the directory copy.
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try {
		    FileUtils.copyDirectiory(Settings.CACHE_PATH + File.separator + "SharedData", Settings.BASE_PATH + File.separator + "SharedData");
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}).start();
    }
    
    public void resetApplactionData() {

	    // Devices are removed from the network unit by MAC while the old list is still intact,
	    // since the list is cleared and refilled from the database below.
	    for (int i = 0; i < RmtApplaction.allDeviceList.size(); i++) {
		RmtApplaction.mBlNetworkUnit.removeDevice(RmtApplaction.allDeviceList.get(i).getDeviceMac());
	    }

	    try {
		ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
		// If the query throws, the list has already been cleared and stays empty until a later
		// successful call.
		RmtApplaction.allDeviceList.clear();
		RmtApplaction.allDeviceList.addAll(manageDeviceDao.queryForAll());

		// Each reloaded device is rebuilt as a ScanDevice and registered again, so the network
		// unit sees the imported set rather than the old one.
		for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
		    ScanDevice scanDevice = new ScanDevice();
		    scanDevice.deviceName = manageDevice.getDeviceName();
		    scanDevice.deviceType = manageDevice.getDeviceType();
		    // The ScanDevice id is taken from the terminal id, not from the database row id.
		    scanDevice.id = manageDevice.getTerminalId();
		    scanDevice.lock = manageDevice.getDeviceLock();
		    scanDevice.mac = manageDevice.getDeviceMac();
		    scanDevice.password = manageDevice.getDevicePassword();
		    scanDevice.publicKey = manageDevice.getPublicKey();
		    // The sub device value is narrowed to short to fit the ScanDevice field.
		    scanDevice.subDevice = (short) manageDevice.getSubDevice();
		    RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
		}

	    } catch (SQLException e) {
		e.printStackTrace();
	    }
    }

}
