/*
 * Extends HttpBaseResult with the list of scene timers, one CloudSceneTimerInfo per timer.
 */
package com.norvidor.commonapp.net.data;

import java.util.ArrayList;
import java.util.List;

public class QuerySceneTimerResult extends HttpBaseResult {
    
    /**
     * Starts empty, so getList returns a non-null list unless setList(null) is called.
     */
    private List<CloudSceneTimerInfo> list = new ArrayList<CloudSceneTimerInfo>();

    public List<CloudSceneTimerInfo> getList() {
        return list;
    }

    public void setList(List<CloudSceneTimerInfo> list) {
        this.list = list;
    }
}
