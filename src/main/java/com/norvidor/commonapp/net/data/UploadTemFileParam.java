/*
 * Carries the remote-code XML File for upload; it only stores the reference, which is null until
 * setmTemlFile is called.
 */
package com.norvidor.commonapp.net.data;

import java.io.File;

public class UploadTemFileParam {
    
    /**
     * 上传的遥控码 XML文件
     */
    private File  mTemlFile;

    public File getmTemlFile() {
        return mTemlFile;
    }

    public void setmTemlFile(File mTemlFile) {
        this.mTemlFile = mTemlFile;
    }
   

}
