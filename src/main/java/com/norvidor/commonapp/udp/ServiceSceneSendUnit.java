/*
 * Runs a list of scene steps on a background AsyncTask, sending each step's command to its device
 * through the shared network unit on RmtApplaction and reporting one result code to a callback.
 * executeScene starts a task. onPreExecute takes a partial wake lock on the UI thread.
 * doInBackground polls checkInitSuccess until no listed device reports a net state of 0, then
 * walks the steps in order: it sleeps for each step's delay, looks up the device row and builds
 * the payload by device type. onPostExecute passes the result to the callback and then releases
 * the lock.
 */
package com.norvidor.commonapp.udp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.data.DooyaCurtainContants;
import com.norvidor.commonapp.data.M1Constat;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.db.data.SceneTimerData;
import com.norvidor.commonapp.net.data.M1KeyParam;
import com.norvidor.commonapp.net.data.M1PlaySourceParam;
import com.example.bljnitest.BLHoneyWellDataParse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ServiceSceneSendUnit {

    /**
     * Result codes handed to SceneSendCallBack.end: doInBackground returns FAIL_DEVICE_RESET when
     * a step's device row is gone, FAIL_IR_CODE when the code query for the 10002 branch returns
     * null, and FAIL when devices never come online or any send is recorded as failed.
     */
    public final static int SUCCESS          = 0;

    public final static int FAIL             = 1;

    public final static int FAIL_DEVICE_RESET = 2;

    public final static int FAIL_IR_CODE     = 3;
    
    public final static int NULL_DEVICE     = 4;
    
    /**
     * The 10001/10009/10010/10016 and 10002 branches pass these three fields as the timing and
     * retry arguments of sendData, and the other branches pass literal 1, 3, 2 in the same
     * positions.
     */
    private int repeatCount = 4;
    
    private int sec1 =1;
    
    private int sec2 =3;
    

    /**
     * Builds the JSON payloads for device type 10015, the only branch that uses it.
     */
    private JSONScoketAccessor mJsonScoketAccessor ;

    private Context mContext;

    private DatabaseHelper mHelper;
    
    /**
     * Created lazily by checkInitSuccess on first use and kept for later calls; doInBackground
     * makes its own DAOs instead.
     */
    private ManageDeviceDao mManageDeviceDao;

    private BLNetworkDataParse mBlNetworkDataParse;

    /**
     * One instance is made per executeScene call, so each scene run has its own inputs, failure
     * list and wake lock.
     */
    class ExecuteSceneTask extends AsyncTask<Void, Void, Integer> {

        private SceneTimerData sceneTimerData;

        /**
         * Steps whose send or authentication failed. A step can be added more than once when
         * several of its IR codes fail; only whether the list is empty decides the result.
         */
        private ArrayList<SceneContentData> unExecuteContntList = new ArrayList<SceneContentData>();

        private SceneData mSceneData;

        private SceneSendCallBack mCallBack;

        private List<SceneContentData> sceneContentList = new ArrayList<SceneContentData>();

        /**
         * Held from onPreExecute to onPostExecute so the CPU keeps running through the step delays
         * and network waits.
         */
        PowerManager.WakeLock wakeLock = null;

        public ExecuteSceneTask(SceneTimerData sceneTimerData,SceneData sceneData,SceneSendCallBack callBack,List<SceneContentData> sceneContentList) {
            super();
            this.sceneTimerData = sceneTimerData;
            mSceneData = sceneData;
            mCallBack = callBack;
            this.sceneContentList = sceneContentList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Must acquire wakeLock
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Scene Lock");
            wakeLock.acquire();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                CodeDataDao codeDataDao = new CodeDataDao(mHelper);
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mHelper);
                boolean allIsDown = false;
                // Waits up to about ten seconds for devices to come online: a pass that finds
                // every device online breaks out at once, otherwise the loop sleeps one second.
                // Devices online at 2.5 s fail passes 0, 1 and 2 and pass on the fourth check at
                // about 3 s.
                for(int i=0;i< 10;i++){
                	allIsDown = checkInitSuccess(sceneContentList);
                	if(allIsDown){
                		break;
                	}else{
                		try {
    						Thread.sleep(1000);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
                	}
                }
            	// If no pass succeeded, no step is sent at all.
            	if(!allIsDown){
            		return FAIL;
            	}
                for (SceneContentData sceneContentData : sceneContentList) {
                    Log.i("----------scene content  item -------------", sceneContentData.getName() + "");
                    try {
                        // Each step waits its own delay in milliseconds after the previous step
                        // finished, so delays add up: 0, 500 and 2000 send at roughly 0 s, 0.5 s
                        // and 2.5 s, plus the send times.
                        Thread.sleep(sceneContentData.getDelay());
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // A missing device row aborts the whole scene; steps already sent stay sent
                    // and later steps are skipped.
                    ManageDevice manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceId());
                    if (manageDevice == null) {
                        return FAIL_DEVICE_RESET;
                    }
                    // For these types the action value is cast to int and turned into a switch
                    // command by the parser.
                    if (manageDevice.getDeviceType() == 10001
                            || manageDevice.getDeviceType() == 10009
                            || manageDevice.getDeviceType() == 10010
                            || manageDevice.getDeviceType() == 10016) {
                        byte[] data = mBlNetworkDataParse.BLSP2SwitchControlBytes((int) sceneContentData.getAction());
                        // When the shared network unit is null nothing is sent, and the step is
                        // not recorded as failed.
                        if (RmtApplaction.mBlNetworkUnit != null) {
                            SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), data,sec1,sec2,repeatCount);
                            if (resultInfo == null || resultInfo.resultCode != 0) {
                                unExecuteContntList.add(sceneContentData);
                            }
                        }
                    } else if (manageDevice.getDeviceType() == 10002) {
                        // The action holds a button id. Its stored codes are sent one by one, each
                        // after its own delay; an empty list sends nothing and counts as done.
                        List<CodeData> codeList = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
                        if (codeList == null) {
                            return FAIL_IR_CODE;
                        }
                        for (int j = 0; j < codeList.size(); j++) {
                            try {
                                Thread.sleep(codeList.get(j).getDelay());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            byte[] codeByte = codeList.get(j).getIrCode();
                            // A null code stops the remaining codes of this step without recording
                            // a failure.
                            if (codeByte == null)
                                break;
                            // The raw code is wrapped so the parser can build the send packet
                            // around it.
                            BLRM2Irda blrm2Irda = new BLRM2Irda();
                            blrm2Irda.irda = codeByte;
                            if (RmtApplaction.mBlNetworkUnit != null) {
                                SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(),mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda),sec1,sec2,repeatCount);
                                if (result == null || result.resultCode != 0) {
                                    unExecuteContntList.add(sceneContentData);
                                }
                            }
                        }
                    } else if (manageDevice.getDeviceType() == 0) {// SP1
                        // These devices are authenticated with the stored password before each
                        // command, and a failed authentication records the step as failed without
                        // sending.
                        SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(),
                                manageDevice.getDevicePassword(), 1,3, 2);
                        if (resultData != null && resultData.resultCode == 0) {
                            byte[] sendData = mBlNetworkDataParse.BLSP1SwitchControlBytes((int) sceneContentData.getAction());
                            SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), sendData,
                                    (short) 0x66,1,3, 2);
                            if (result == null || result.resultCode != 0) {
                                unExecuteContntList.add(sceneContentData);
                            }
                        } else {
                            unExecuteContntList.add(sceneContentData);
                        }
                    } else if (manageDevice.getDeviceType() == 10000) {//RM
                        SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(),
                                manageDevice.getDevicePassword(), 1, 3,2);
                        if (resultData != null && resultData.resultCode == 0) {
                            // Unlike the 10002 branch, the raw code bytes are sent directly with
                            // oldSendData rather than through BLRM2Irda.
                            List<CodeData> codeList = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
                            for (int j = 0; j < codeList.size(); j++) {
                                try {
                                    Thread.sleep(codeList.get(j).getDelay());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                byte[] codeByte = codeList.get(j).getIrCode();
                                if (codeByte == null)
                                    break;
                                if (RmtApplaction.mBlNetworkUnit != null) {
                                    SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(),
                                            codeByte, (short) 0x65, 1, 3,2);
                                    if (result == null || result.resultCode != 0) {
                                        unExecuteContntList.add(sceneContentData);
                                    }
                                }
                            }
                        } else {
                            unExecuteContntList.add(sceneContentData);
                        }
                    } else if (manageDevice.getDeviceType() == 45) {
                        byte[] sendData = null;
                        // Action 1 selects CONTROL_UP and any other value selects CONTROL_DOWN;
                        // the hex constant is converted to bytes.
                        if (sceneContentData.getAction() == 1) {
                            sendData = CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_UP);
                        } else {
                            sendData = CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_DOWN);
                        }
                        SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), sendData,
                                (short) 0x65, 1, 3,2);
                        if (result == null || result.resultCode != 0) {
                            unExecuteContntList.add(sceneContentData);
                        }
                    } else if (manageDevice.getDeviceType() == 10011
                            || manageDevice.getDeviceType() == 10012) {
                        BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
                        byte[] sendData = null;
                        if (sceneContentData.getAction() == SwitchState.ACTION_HY_ONE_OFF) {
                            sendData = blHoneyWellDataParse.honyWellSwitchControl(0, 0);
                        } else if (sceneContentData.getAction() == SwitchState.ACTION_HY_ONE_ON) {
                            sendData = blHoneyWellDataParse.honyWellSwitchControl(0, 1);
                        } else if (sceneContentData.getAction() == SwitchState.ACTION_HY_TWO_OFF) {
                            sendData = blHoneyWellDataParse.honyWellSwitchControl(1, 0);
                        } else if (sceneContentData.getAction() == SwitchState.ACTION_HY_TWO_ON) {
                            sendData = blHoneyWellDataParse.honyWellSwitchControl(1, 1);
                        } else if (sceneContentData.getAction() == SwitchState.ACTION_HY_ALL_OFF) {
                            sendData = blHoneyWellDataParse.honyWellSwitchControl(2, 0);
                        } else {
                            sendData = blHoneyWellDataParse.honyWellSwitchControl(2, 1);
                        }
                        SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), sendData,1,3,2);
                        if (result == null || result.resultCode != 0) {
                            unExecuteContntList.add(sceneContentData);
                        }
                    } else if(manageDevice.getDeviceType() == 10015){
						byte[] data;
						// A non-negative action is sent as a play-source value and a negative one
						// sends the PAUSE key.
						if(sceneContentData.getAction() >= 0) {
							M1PlaySourceParam m1PlaySourceParam = new M1PlaySourceParam();
							m1PlaySourceParam.setValue((int)sceneContentData.getAction());
							data = mJsonScoketAccessor.getSendByte(m1PlaySourceParam);
						}
						else {
							M1KeyParam m1KeyParam = new M1KeyParam();
							m1KeyParam.setValue(M1Constat.KEY.PAUSE);
							data = mJsonScoketAccessor.getSendByte(m1KeyParam);
						}
						if (RmtApplaction.mBlNetworkUnit != null) {
							SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), data,1, 3, 2);
							if (result == null || result.resultCode != 0) {
								unExecuteContntList.add(sceneContentData);

							}
						}
					}
					
				}
			} catch (SQLException e) {
				// A database error ends the loop early. The check below looks only at failures
				// already recorded, so steps that never ran do not count against the result.
				e.printStackTrace();
			}
			if (unExecuteContntList.isEmpty()) {
                return SUCCESS;
            }
            return FAIL;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the UI thread with the original timer and scene objects; the wake lock is
            // released only after the callback returns.
            mCallBack.end(sceneTimerData, mSceneData, result);
            if (wakeLock != null) {
                wakeLock.release();
            }
        }

    }

    public ServiceSceneSendUnit(Context context, DatabaseHelper helper) {
        super();
        mJsonScoketAccessor = new JSONScoketAccessor(context);
        mContext = context;
        mHelper = helper;
        mBlNetworkDataParse = new BLNetworkDataParse();
    }

    /**
     * Each call creates and starts a new task; synchronized covers only that start, not the
     * scene's run.
     */
    public synchronized void executeScene(SceneTimerData sceneTimerData,SceneData sceneData, List<SceneContentData> sceneContentList, SceneSendCallBack callBack) {
        new ExecuteSceneTask(sceneTimerData,sceneData, callBack, sceneContentList).execute();
    }
    /**
     * Returns false at the first device whose net state is 0. An empty list, or any exception
     * thrown on the way, such as a missing row or a null network unit, yields true.
     */
    private boolean checkInitSuccess(List<SceneContentData> sceneContents){
    	try {
			if(mManageDeviceDao == null){
				mManageDeviceDao =new ManageDeviceDao(mHelper);
			}
			for(SceneContentData sceneContentData:sceneContents){
	    		ManageDevice manageDevice =  mManageDeviceDao.queryForId(sceneContentData.getDeviceId());
	    		int sate = RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac());
	    		if(sate == 0){
	    			return false;
	    		}
	    	}
		} catch (Exception e) {
		}
    	return true;
    }

    /**
     * Receives the outcome of one scene run, with result set to one of the codes above.
     */
    public interface SceneSendCallBack {
        public void end(SceneTimerData sceneTimerData, SceneData sceneData, int result);
    }
}
