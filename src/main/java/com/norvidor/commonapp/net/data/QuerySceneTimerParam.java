/*
 * Adds to BaseParam's fields the id of the scene whose timers are queried.
 */
package com.norvidor.commonapp.net.data;

public class QuerySceneTimerParam extends BaseParam {
	
    private String sceneid;

	public String getSceneid() {
		return sceneid;
	}

	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}
    
}
