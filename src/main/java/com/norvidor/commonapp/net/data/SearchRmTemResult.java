/*
 * Holds a cloud search reply for shared remote templates: the inherited code and message, plus one
 * CloudRmTempInfo per hit. Each hit carries the factory, model and type, the sharer, a download
 * count, a template kind and a download path, all kept as text.
 */
package com.norvidor.commonapp.net.data;

import java.util.ArrayList;
import java.util.List;

public class SearchRmTemResult extends HttpBaseResult {

    /**
     * Starts empty rather than null, so getList returns null only after setList(null).
     */
    private List<CloudRmTempInfo> list = new ArrayList<CloudRmTempInfo>();

    public List<CloudRmTempInfo> getList() {
        return list;
    }

    public void setList(List<CloudRmTempInfo> list) {
        this.list = list;
    }

    public static class CloudRmTempInfo {

        private String factory;

        private String model;

        private String type;

        /**
         * 分享者
         */
        private String user;

        /**
         * 下载次数
         */
        private String num_download;

        /**
         * "0" 为空调码(.gz), 其他为遥控器模版(.zip)
         */
        private String template;

        /**
         * 下载路径
         */
        private String path;

        public String getFactory() {
            return factory;
        }

        public void setFactory(String factory) {
            this.factory = factory;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        /**
         * The count is text, so parse it before comparing counts: as strings, "10" sorts before
         * "9".
         */
        public String getNum_download() {
            return num_download;
        }

        public void setNum_download(String num_download) {
            this.num_download = num_download;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        /**
         * The path is kept as received, with no check or encoding here.
         */
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
