package com.prisavo.wae.jsobject;

import android.util.Log;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.IOException;

public class Process extends WaeAbstractJsObject {

	@Override
	protected void init() { }

	/**
	 * Sends a "start" message followed by a "process not found!" error message.
	 * 
	 * @param path the complete path for the executable
	 */
	public void start(String path){
		MessageManager.sendMessage(view,objectId, "start");
		
		MessageManager.sendMessage(view,objectId, "error", "process not found!");
	}

	/**
	 * 运行指定路径的程序
	 * 
	 * Run the given executable
	 * 
	 * @param path the complete path for the executable, run as it is with no arguments
	 */
	public void system(String path){
		Runtime runtime = Runtime.getRuntime();
		try { 
			runtime.exec(new String[] { path }); 
		} catch (IOException e){ 
			Log.e("wae", "Does not exist effective the executable");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param processId
	 */
	public void daemon(String processId){
	}
	
}
