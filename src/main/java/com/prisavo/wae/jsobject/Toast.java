package com.prisavo.wae.jsobject;

import com.prisavo.wae.WaePersistentJsObject;

/**
 * 显示消息
 * 
 * 		显示承载消息的气泡
 */
public class Toast extends WaePersistentJsObject {

	@Override
	protected void init() { }
	
	/**
	 * 显示Toast消息(默认持久时间), Show the specific message (default duration)
	 * 
	 * @param message 消息内容 
	 */
	public String showMessage(String message){
		android.widget.Toast.makeText(view.activity, message, android.widget.Toast.LENGTH_LONG).show();
		return message;
	}
	
	/**
	 * 显示Toast消息(短持久时间), Show the specific message (short duration)
	 * 
	 * @param message 消息内容 
	 */
	public void showMessageWithShortDuration(String message){
		android.widget.Toast.makeText(view.activity, message, android.widget.Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示Toast消息(长持久时间), Show the specific message (long duration)
	 * 
	 * @param message 消息内容 
	 */
	public void showMessageWithLongDuration(String message){
		android.widget.Toast.makeText(view.activity, message, android.widget.Toast.LENGTH_LONG).show();
	}

}
