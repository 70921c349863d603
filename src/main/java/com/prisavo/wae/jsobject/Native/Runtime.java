/*
 * Changes file permissions through CommandExecutor; chmodNativeProgramMode applies mode 755 to the
 * root native path that FileOperateUtil gives for the view's activity.
 */
package com.prisavo.wae.jsobject.Native;

import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.wae.WaeAbstractJsObject;

import java.io.File;

public class Runtime extends WaeAbstractJsObject {

	public void chmod(String path,String permissions){
		CommandExecutor.changeFilesModeQuicklyForAndroid(new File(path), permissions);
	}
	
	public void chmodNativeProgramMode(){
		FileOperateUtil fou=FileOperateUtil.getFileOperateUtil(view.activity);
		chmod(fou.getRootNativePath(), "755");
	}
	
	@Override
	protected void init() {
	}

}
