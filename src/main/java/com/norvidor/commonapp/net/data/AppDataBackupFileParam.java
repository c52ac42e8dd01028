/*
 * Carries the single File sent as the client configuration backup; it only stores the reference.
 */
package com.norvidor.commonapp.net.data;

import java.io.File;

public class AppDataBackupFileParam {

    /**
     * 上传的客户端配置文件
     */
    private File appData;

    public File getAppData() {
        return appData;
    }

    public void setAppData(File appData) {
        this.appData = appData;
    }
}
