/*
 * Holds a cloud reply listing scenes: the inherited status code and message, plus one
 * CloudSceneInfo per scene that pairs the local scene ID with its name.
 */
package com.norvidor.commonapp.net.data;

import java.util.ArrayList;
import java.util.List;

public class GetCloudSceneResult extends HttpBaseResult {

    /**
     * Starts empty rather than null, so getList returns null only after setList(null).
     */
    private List<CloudSceneInfo> list = new ArrayList<CloudSceneInfo>();

    public List<CloudSceneInfo> getList() {
        return list;
    }

    public void setList(List<CloudSceneInfo> list) {
        this.list = list;
    }

    public static class CloudSceneInfo {

        /**
         * 本地场景ID
         */
        private String sceneID;

        private String sceneName;

        public String getSceneID() {
            return sceneID;
        }

        public void setSceneID(String sceneID) {
            this.sceneID = sceneID;
        }

        public String getSceneName() {
            return sceneName;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }
    }
}
