package com.prisavo.wae.jsobject.DATA;

import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.tools.file.SystemStorageUtil;
import com.prisavo.wae.WaePersistentJsObject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

/**
 * 简单系统管理类
 * 
 */
public class SimpleFile extends WaePersistentJsObject {

	@Override
	protected void init() { }
	
	/**
	 * 返回静态资源的根目录<br/>
	 * Return static resources root string. To access a file in assets, use e.g. getAssetsPath()+"/test.html"
	 * @return file root path string
	 */
	public String getAssetsPath(){
		return "file:///android_asset";
	}
	
	private static String rootPrivatePath = null;
	/**
	 * 返回私有的根目录<br/>
	 * Return private root string.
	 * @return file root path string
	 */
	public String getRootPrivateTvataPath(){
		if(rootPrivatePath == null)
			rootPrivatePath = FileOperateUtil.getFileOperateUtil(view.activity).getRootPath();
		return rootPrivatePath;
	}
	
	/**
	 * 返回私有文件数据的根目录<br/>
	 * Return private folders for root file data of application,such as :/data/data/%app_package_path%
	 * @return file root path string
	 */
	public String getPrivateRootPath(){
		return "/data/data/"+view.activity.getPackageName();
	}
	
	/**
	 * 返回应用对应的目录在内部Flash中<br/>
	 * Return the file path for this app in inner storage(Flash).
	 * 
	 * @return file root path string
	 */
	public String getAppRootPathInInnerFlash(){
		return SystemStorageUtil.getSystemStorageUtil(view.activity).getAppRootPath();
	}
	
	/**
	 * 返回内部Flash的根目录<br/>
	 * Return the root path in inner Flash.
	 * @return file root path string
	 */
	public String getRootPathInInnerFlash(){
		return SystemStorageUtil.getSystemStorageUtil(view.activity).getRootPath();
	}
	
	/**
	 * Write the content to a file under getAppRootPathInInnerFlash.
	 * 
	 * @param relativePath path relative to getAppRootPathInInnerFlash, with or without a leading '/'.
	 * @param content the content that will be setted for this file
	 * @param isCovered sign if the file exist, if covered the old file or not.
	 * @return whether the content was written
	 */
	public boolean writeToAppRootPath(String relativePath, String content, boolean isCovered){
		if(relativePath == null ||relativePath.trim().length() == 0) return false;
		String filePath = getAppRootPathInInnerFlash();
		if(relativePath.startsWith("/")){
			filePath += relativePath;
		}
		else{
			filePath += '/'+relativePath;
		}
		return isInside(getAppRootPathInInnerFlash(), filePath) && writeAll(filePath, content, isCovered);
	}

	/**
	 * Write the content to a file under getRootPathInInnerFlash.
	 * 
	 * @param relativePath path relative to getRootPathInInnerFlash, with or without a leading '/'.
	 * @param content the content that will be setted for this file
	 * @param isCovered sign if the file exist, if covered the old file or not.
	 * @return whether the content was written
	 */
	public boolean writeToRootPath(String relativePath, String content, boolean isCovered){
		if(relativePath == null ||relativePath.trim().length() == 0) return false;
		String filePath = getRootPathInInnerFlash();
		if(relativePath.startsWith("/")){
			filePath += relativePath;
		}
		else{
			filePath += '/'+relativePath;
		}
		return isInside(getRootPathInInnerFlash(), filePath) && writeAll(filePath, content, isCovered);
	}
	/**
	 * Return the content for the relative path file in AppRootPath of inner storage.
	 * 
	 * @param relativePath path relative to getAppRootPathInInnerFlash, with or without a leading '/'.
	 * @return file content
	 */
	public String readFromAppRootPath(String relativePath){
		if(relativePath == null ||relativePath.trim().length() == 0) return "";
		String filePath = getAppRootPathInInnerFlash();
		if(relativePath.startsWith("/")){
			filePath += relativePath;
		}
		else{
			filePath += '/'+relativePath;
		}
		return isInside(getAppRootPathInInnerFlash(), filePath) ? File.readAll(filePath) : "";
	}
	
	/**
	 * Return the content for the relative path file in RootPath of inner storage.
	 * 
	 * @param relativePath path relative to getRootPathInInnerFlash, with or without a leading '/'.
	 * @return file content
	 */
	public String readFromRootPath(String relativePath){
		if(relativePath == null ||relativePath.trim().length() == 0) return "";
		String filePath = getRootPathInInnerFlash();
		if(relativePath.startsWith("/")){
			filePath += relativePath;
		}
		else{
			filePath += '/'+relativePath;
		}
		return isInside(getRootPathInInnerFlash(), filePath) ? File.readAll(filePath) : "";
	}

	/** Whether path, with its ".." and links resolved, lies inside the folder root. */
	private static boolean isInside(String root, String path){
		try {
			return new java.io.File(path).getCanonicalPath().startsWith(new java.io.File(root).getCanonicalPath() + java.io.File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean writeAll(String strPath, String content, boolean isCovered){
		java.io.File f = new java.io.File(File.removeFilePrefix(strPath));
		boolean hasFileExist = f.exists();
		if(!hasFileExist && !File.createFile(strPath)){
			return false;
		}
		if(hasFileExist && !isCovered){
			return false;
		}

		Writer wt = null;
		try {
			wt = new FileWriter(strPath);
			BufferedWriter bw = new BufferedWriter(wt);

			bw.write(content);
	        bw.flush();
	        bw.close();
	        return true;
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			IOUtils.closeQuietly(wt);
		}
		return false;
	}
}
