/*
 * Holds a cloud reply listing backup files: the status code and message inherited from
 * HttpBaseResult, plus one BackUpInfo per file that keeps the file's path and size as text.
 */
package com.norvidor.commonapp.net.data;

import java.util.ArrayList;
import java.util.List;

public class GetAppDataBackupResult extends HttpBaseResult {

    /**
     * Starts empty rather than null, so getList returns null only after setList(null).
     */
    private List<BackUpInfo> list = new ArrayList<BackUpInfo>();

    public List<BackUpInfo> getList() {
        return list;
    }

    public void setList(List<BackUpInfo> list) {
        this.list = list;
    }

    public static class BackUpInfo {

        /**
         * 备份文件路径, 如 /backup/<id>/<name>.zip
         */
        private String pathname;

        /**
         * 文件大小, 如 "12KB"
         */
        private String size;

        public String getPathname() {
            return pathname;
        }

        public void setPathname(String pathname) {
            this.pathname = pathname;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
