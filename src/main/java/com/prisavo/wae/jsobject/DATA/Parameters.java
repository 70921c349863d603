package com.prisavo.wae.jsobject.DATA;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.prisavo.tools.InnerFlashSharedPeference;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;

/**
 * 参数设置和获取类，参数保存在静态的Bundle中，为所有对象共享,
 * 持久化数据的存放采用轻量级的数据存储方式(commit方式)，不推荐存放大量数据。
 * 
 * 		Parameters set and get class. The parameters are kept in a static Bundle shared by all instances;
 * persistent data uses the lightweight way of data storage (commit), is not recommended for a
 * large amount of data. 
 */
public class Parameters extends WaePersistentJsObject {
	private static final String SP_TAG = "JS_CONFIG";
	public static final String CONFIGURATION_FILE_NAME = "TVATA_CONFIGURATION";
	private static SharedPreferences jsConfig_SP;
	private static Bundle params = new Bundle();
	
	/**
	 * Constructor
	 */
	public Parameters(){ }
	public Parameters(WaeWebView view) {
		super(view);
	}
	private SharedPreferences getJsSharedPreferences(Context context) {
		if (jsConfig_SP == null)
			jsConfig_SP = context.getSharedPreferences(SP_TAG,Context.MODE_PRIVATE);
		return jsConfig_SP;
	}
	
	private InnerFlashSharedPeference innerPrivateFlashSharedPeference= null;
	private InnerFlashSharedPeference innerSharedFlashSharedPeference= null;
	
	@Override
	protected void init() { }
	
	private InnerFlashSharedPeference getInnerPrivateFlashSharedPeference(){
		if(innerPrivateFlashSharedPeference == null)
			innerPrivateFlashSharedPeference = InnerFlashSharedPeference.getInnerFlashSharedPeference(view.activity, CONFIGURATION_FILE_NAME, 1);
		return innerPrivateFlashSharedPeference;
	}	
	private InnerFlashSharedPeference getInnerSharedFlashSharedPeference(){
		if(innerSharedFlashSharedPeference == null)
			innerSharedFlashSharedPeference = InnerFlashSharedPeference.getInnerFlashSharedPeference(view.activity, CONFIGURATION_FILE_NAME, 2);
		return innerSharedFlashSharedPeference;
	}
	
	public static void setBundle(Bundle bundle){
		params = bundle;
	}
	public static void addBundle(Bundle bundle){
		if(bundle != null)
			params.putAll(bundle);
	}
	
	/**
	 * 增加参数, 如果key已经存在，将会覆盖原值 <br/>
	 * Add the parameter, if key has been exist, its value will be overwritten  
	 * @param key <br/>
	 * 			  'key' value pair the key value
	 * @param content <br/>
	 * 			 'key' value pair corresponding value 
	 * @return The operation result
	 */
	public static boolean add_static(String key, String content) {
		params.putString(key, content);
		return true;
	}
	
	/**
	 * 获取参数指定的值<br/>
	 * Get the value according to the key
	 * @param key <p>The parameter name</p>
	 * 			
	 * @return The specific value.If it can not find the parameter by the given 'key', this method will return an empty string
	 */
	public static String get_static(String key) {
		return get_static(key,"");
	}
	
	/**
	 * 获取参数指定的值<br/>
	 * @param key <p>The parameter name <br/></p>
	 * @param default_value <p>If can not find the key value in collection, it will return this value</p>
	 * @return The specific value.If it can not find the parameter by the given 'key', this method will return the 'default_value'
	 */
	public static String get_static(String key, String default_value){
		String temp = params.getString(key);
		return temp != null ? temp : default_value;
	}
	
	/**
	 * 删除参数
	 * @param key
	 */
	public static void remove_static(String key) {
		if (key != null)
			params.remove(key);
	}
	
	/**
	 * 清空所有参数
	 */
	public static void clear_static() {
		params.clear();
	}
	
	/**
	 * 增加参数<br/>
	 * Add the parameter
	 * @param key <br/>
	 * 			  'key' value pair the key value
	 * @param content <br/>
	 * 			 'key' value pair corresponding value 
	 * @return The operation result
	 */
	public boolean add(String key, String content) {
		return add_static(key,content);
	}
	/**
	 * 获取参数指定的值<br/>
	 * @param key <p>The parameter name</p>
	 * 			
	 * @return The specific value.If it can not find the key value in collection ,it will return an empty string
	 */
	public String get(String key) {
		return get_static(key);
	}
	
	/**
	 * 获取参数指定的值<br/>
	 * @param key <p>The parameter name</p>
	 * @param default_value <p>If can not find the key value in collection, it will return this value</p>
	 * @return The specific value.If it can not find the parameter by the given 'key', this method will return the 'default_value' 
	 */
	public String get(String key, String default_value){
		return get_static(key, default_value);
	}
	
	/**
	 * 删除参数
	 * @param key
	 */
	public void remove(String key) {
		remove_static(key);
	}
	
	/**
	 * 清空所有参数
	 */
	public void clear() {
		clear_static();
	}
	
	/**
	 * 持久性的key-value对，设置时自动提交到系统存储<br/>
	 * The 'key' value will be fixed in system flash, when it is setting, it will automatic to submit to system flash(So it is slowly)
	 * @param key 
	 * @return The specific value.If it can not find the parameter by the given 'key', this method will return an empty string 
	 */
	public String getPersistence(String key) {
		return getJsSharedPreferences(view.activity).getString(key, "");
	}
	
	/**
	 * The special version for getPersistence<br/>
	 * @param key <p>The 'key' value pair</p>
	 * @param default_value <p>If can not find the key in persistence collection, it will return the default_value</p>
	 * @return The specific value.If it can not find the parameter by the given 'key', this method will return the 'default_value' 
	 * @see Parameters#getPersistence(String)
	 * 
	 */
	public String getPersistence(String key, String default_value) {
		return getJsSharedPreferences(view.activity).getString(key, default_value);
	}

	public void addPersistence(String key, String value) {
		getJsSharedPreferences(view.activity).edit().putString(key, value).commit();
	}

	public void removePersistence(String key) {
		getJsSharedPreferences(view.activity).edit().remove(key).commit();
	}
	
	public void clearPersistence() {
		getJsSharedPreferences(view.activity).edit().clear().commit();
	}
	
	/**
	 * 持久性的key-value对，即存储信息(commit之前的东西)在内部Flash中 <br/>
	 * 
	 * 快速将Key-Value存储在内部Falsh存储区,需要手动提交到系统                      <br/>
	 * 仅仅在本应用内部可读写
	 * @param key
	 * @param value
	 */
	public void addPrivateInnerFlashPersistence(String key, String value){
		getInnerPrivateFlashSharedPeference().editor.putString(key, value);
	}
	
	/**
	 * 持久性的key-value对，即存储信息(commit之前的东西)在内部Flash中 <br/>
	 * 
	 * 快速将Key-Value存储在内部Falsh存储区,自动提交到系统                      <br/>
	 * 仅仅在本应用内部可读写
	 * @param key
	 * @param value
	 */
	public void addPrivateInnerFlashPersistenceWithAutoCommit(String key, String value){
		getInnerPrivateFlashSharedPeference().editor.putString(key, value).commit();
	}
	
	/**
	 * 获取Key对应的Value，存储在内部Flash中<br/>
	 * 仅仅在本应用内部可读写
	 * 
	 * 
	 * @param key
	 */
	public String getPrivateInnerFlashPersistence(String key){
		return getPrivateInnerFlashPersistence(key, "");
	}
	
	/**
	 * 获取Key对应的Value，存储在内部Flash中<br/>
	 * 仅仅在本应用内部可读写
	 * 
	 * 
	 * @param key
	 * @param default_value
	 */
	public String getPrivateInnerFlashPersistence(String key, String default_value){
		return getInnerPrivateFlashSharedPeference().getString(key, default_value);
	}
	
	/**
	 * 清除Key-Value存储在(仅仅是进程占有的)内部Falsh存储区的数据，需要手动提交到系统<br/>
	 * 仅仅在本应用内部可读写
	 * @param key
	 */
	public void removePrivateInnerFlashPersistence(String key){	
		getInnerPrivateFlashSharedPeference().editor.remove(key);
	}
	
	/**
	 * 清理(仅仅是进程占有的)数据，需要手动提交到系统<br/>
	 * 仅仅在本应用内部可读写
	 */
	public void clearPrivateInnerFlashPersistence(){
		getInnerPrivateFlashSharedPeference().editor.clear();
	}
	
	/**
	 * 立即提交(仅仅是进程占有的)数据到Flash(硬盘中)<br/>
	 */
	public void commitPrivateInnerFlashPersistence(){
		getInnerPrivateFlashSharedPeference().editor.commit();
	}
	/**
	 * 授权 共享持久性存储区 写功能<br/>
	 */
	public void letSharedInnerFlashPersistenceCanbeWritedEveryone(){
		innerSharedFlashSharedPeference = InnerFlashSharedPeference.getInnerFlashSharedPeference(view.activity, CONFIGURATION_FILE_NAME, 3);
	}
	
	/**
	 * 持久性的key-value对，即存储信息(commit之前的东西)在内部Flash中 <br/>
	 * 
	 * 快速将Key-Value存储在内部Falsh存储区,需要手动提交到系统                      <br/>
	 * 
	 * <p>可读可写在本机同一系统中</p>
	 * @param key
	 * @param value
	 */
	public void addSharedInnerFlashPersistence(String key, String value){
		getInnerSharedFlashSharedPeference().editor.putString(key, value);
	}
	
	/**
	 * 持久性的key-value对，即存储信息(commit之前的东西)在内部Flash中 <br/>
	 * 
	 * 快速将Key-Value存储在内部Falsh存储区,自动提交到系统                      <br/>
	 * 
	 * <p>可读可写在本机同一系统中</p>
	 * @param key
	 * @param value
	 */
	public void addSharedInnerFlashPersistenceWithAutoCommit(String key, String value){
		getInnerSharedFlashSharedPeference().editor.putString(key, value).commit();
	}
	
	/**
	 * 获取Key对应的Value，存储在内部Flash中<br/>
	 * 可读可写在本机同一系统中
	 * 
	 * 
	 * @param key
	 */
	public String getSharedInnerFlashPersistence(String key){
		return getSharedInnerFlashPersistence(key, "");
	}
	
	/**
	 * 获取Key对应的Value，存储在内部Flash中<br/>
	 * 可读可写在本机同一系统中
	 * 
	 * 
	 * @param key
	 * @param default_value
	 */
	public String getSharedInnerFlashPersistence(String key, String default_value){
		return getInnerSharedFlashSharedPeference().getString(key, default_value);
	}
	
	/**
	 * 清除Key-Value存储在(同一系统)内部Falsh存储区的数据，需要手动提交到系统<br/>
	 * 可读可写在本机同一系统中
	 * @param key
	 */
	public void removeSharedInnerFlashPersistence(String key){	
		getInnerSharedFlashSharedPeference().editor.remove(key);
	}
	
	/**
	 * 清理(同一系统)数据，需要手动提交到系统<br/>
	 * 可读可写在本机同一系统中
	 */
	public void clearSharedInnerFlashPersistence(){
		getInnerSharedFlashSharedPeference().editor.clear();
	}
	
	/**
	 * 立即提交(同一系统)数据到Flash(硬盘中)<br/>
	 */
	public void commitSharedInnerFlashPersistence(){
		getInnerSharedFlashSharedPeference().editor.commit();
	}
}
