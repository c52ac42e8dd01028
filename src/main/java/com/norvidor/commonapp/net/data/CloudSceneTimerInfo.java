/*
 * Holds one scene timer as listed by QuerySceneTimerResult: a name, an enable flag and a clock,
 * all kept as strings.
 */
package com.norvidor.commonapp.net.data;

import java.io.Serializable;

public class CloudSceneTimerInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = -3469336474301705831L;
	private String clockname;
	    private String enable;
	    private String clock;
	    
	    public String getClockname() {
	        return clockname;
	    }
	    public void setClockname(String clockname) {
	        this.clockname = clockname;
	    }
	    public String getEnable() {
	        return enable;
	    }
	    public void setEnable(String enable) {
	        this.enable = enable;
	    }
	    public String getClock() {
	        return clock;
	    }
	    public void setClock(String clock) {
	        this.clock = clock;
	    }
	    
}
