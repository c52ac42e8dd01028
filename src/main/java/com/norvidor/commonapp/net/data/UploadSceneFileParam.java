/*
 * Carries the scene File to upload; it only stores the reference, which is null until set.
 */
package com.norvidor.commonapp.net.data;

import java.io.File;

public class UploadSceneFileParam {
	
	private File sceneFile;

	public File getSceneFile() {
		return sceneFile;
	}

	public void setSceneFile(File sceneFile) {
		this.sceneFile = sceneFile;
	}
	

}
