/*
 * Lets page JavaScript create Java objects from the com.prisavo.wae.jsobject package by name and
 * call their public methods through reflection. _createobj goes through _create, which checks
 * permission, reuses pooled persistent or singleton instances, gives the object this helper's view
 * and caches the class's companion script. _call and its typed wrappers then find an object by id
 * and convert the string arguments to the method's parameter types. Per-page objects are kept by
 * id in objectPool, and persistent and singleton objects by name. onPageInitialized clears the
 * singletons and notifies persistent objects, and destory tears down all three pools.
 */
package com.prisavo.wae;

import android.util.Log;

import com.prisavo.wae.jsobject.WAE.Permission;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 此类主要是是实现：注册jsObject，创建，销毁Java对象。
 */
public class WaeJsObjectHelper {
	
	/**
	 * Caches the method-list text built by _methodList, keyed by full class name. It is static, so
	 * all helpers share it, and entries are only added, so each class is reflected at most once
	 * per process.
	 */
	private static HashMap<String, String> classInfo = new HashMap<String, String>();
	/**
	 * Holds every object that _createobj returns, keyed by its objectId. A pooled persistent or
	 * singleton instance keeps its objectId, so creating it again puts under the same key.
	 */
	HashMap<Integer, WaeAbstractJsObject> objectPool = new HashMap<Integer, WaeAbstractJsObject>();
	public HashMap<String,WaeAbstractJsObject> persistentObjectPool;
	public HashMap<String,WaeAbstractJsObject> singletonObjectPool;
	
	private WaeWebView view;
	private Permission permissionObject;
	/**
	 * This class only ever sets START here and READY in _initialized.
	 */
	int state = START;
	
    static final int START = 0;
    static final int LOADING = 1;
    static final int LOADING2 = 2;
    static final int INITIALIZING = 3;
    static final int READY = 4;
	
	public WaeJsObjectHelper(WaeWebView view) {
		super();
		this.view = view;
		
		persistentObjectPool = new HashMap<String,WaeAbstractJsObject>();
		singletonObjectPool  = new HashMap<String,WaeAbstractJsObject>();
		
		// The permission object is also stored in the persistent pool under its script name, so
		// destory releases it with the other persistent objects.
		permissionObject = new Permission(this.view);
		persistentObjectPool.put("WAE.Permission", permissionObject);
		
		System.out.println("------------------------------------------"+this);
		System.out.println("------------------------------------------"+this.state);
	}


	/**
	 * 页面初始化完成时的处理。
	 */
	protected void onPageInitialized(){	
		// 1 通知各个常驻对象页面已经初始化完成。
		// 2 单例清空
		Iterator<WaeAbstractJsObject> itr = persistentObjectPool.values().iterator();  
        // Only entries that are WaePersistentJsObject are notified. Other objects in this pool are
        // skipped.
        while(itr.hasNext()){  
        	
            WaeAbstractJsObject obj = itr.next();  
            if(obj instanceof WaePersistentJsObject){
            	((WaePersistentJsObject)obj).onPageInitialized();
            }
              
        }
        
        // Clearing makes the next _create of a singleton class build a fresh instance. objectPool
        // is left untouched.
        this.singletonObjectPool.clear();
	}

	public void _log(String s) {
		Log.d("wae", s);
	}
	
	/**
	 * 通过反射获得类的所有方法，返回的是一个json对象
	 */
	public String _methodList(String name) {
		// Stays empty when the class cannot be found. That result is not cached, so a later call
		// tries again.
		String res = "";

		final String fullClassName = "com.prisavo.wae.jsobject." + name;
		Class<?> rootClass = null;
		if(classInfo.containsKey(fullClassName)){
			res = classInfo.get(fullClassName);
		}else{
			try {
				rootClass = Class.forName(fullClassName);
				res = "[  ";
				HashMap<String, ReturnFunction> methods = new HashMap<String, ReturnFunction>(30);
				// getMethods already includes inherited public methods, among them those of
				// WaeAbstractJsObject and Object, so superclasses add only repeats. The loop stops
				// at WaeAbstractJsObject, so the named class must extend it.
				while (rootClass != WaeAbstractJsObject.class) {// 向上遍历父类，直到 WaeAbstractJsObject
					System.out.println(rootClass);
					Method[] m = rootClass.getMethods();
	
					for (int i = 0; i < m.length; i++) {
						String methodName = m[i].getName();
						Integer paramCount = m[i].getParameterTypes().length;
	
						ReturnFunction functionObject = new ReturnFunction();
	
						// When a name has overloads, the one with the most parameters is kept, and
						// on a tie the first one seen stays. For example, foo() and
						// foo(String,int) give a single entry with paramsLength 2.
						if (!methods.containsKey(methodName)) {
	
							functionObject.name = methodName;
							functionObject.paramsLength = paramCount;
							functionObject.returnClassType = m[i].getReturnType().getName();
							
							methods.put(methodName, functionObject);
	
						} else if (methods.get(methodName).paramsLength < paramCount) {
	
							functionObject.name = methodName;
							functionObject.paramsLength = paramCount;
							functionObject.returnClassType = m[i].getReturnType().getName();
							methods.put(methodName, functionObject);
						}
					}
	
					rootClass = rootClass.getSuperclass();
				}
				
				// 此处主要是转换成json格式
				Entry<String, ReturnFunction> entry = null;
				// Writes a flat array of name, parameter count and return type triples, ordered as
				// the HashMap iterates them. One entry yields `[  "foo" , 2,"void"  ]` once the
				// trailing comma is removed. An empty map yields `[  ]`, because the removed
				// character is then a space.
				for (Iterator<Entry<String, ReturnFunction>> it = methods.entrySet().iterator(); it.hasNext();) {
					entry = it.next();
					res += "\"" + entry.getKey() + "\" , ";
					res += entry.getValue().paramsLength;
					res += ",";
					res += "\"" + entry.getValue().returnClassType + "\" ,";
				}
				res = res.substring(0, res.length() - 1);
	
				res += " ]";
				Log.w("wae", res);
				classInfo.put(fullClassName, res);
			} catch (ClassNotFoundException e) {
				res = "";
				
			}
		}

		return res;
	}
	
	/**
	 * js层创建一个object，可能是单例的，可能是常驻的，可能是页面的。
	 */
	public int _createobj(String name) {
		
		// The method returns -1 when _create gives null, which happens on denied permission or a
		// failed class load or instantiation.
		int id = -1;
		
		WaeAbstractJsObject obj = _create(name);
		
		if(obj==null){
			return id;
		}
		// The id registered here is the only way _call can reach the object.
		objectPool.put(obj.objectId, obj);
		return obj.objectId;
	}
	
	/**
	 * Each typed wrapper maps a null result or a result of the wrong type to a sentinel value:
	 * -1.0f, false, -1 or "". _callS instead returns the result's toString().
	 */
	public float _callF(int id, String mid, String[] args) {
		Object returnObject = _call(id, mid, args);
		
		if(returnObject instanceof Float){
			return (Float)returnObject;
		}else{
			return -1.0f;
		}
	}	
	public boolean _callB(int id, String mid, String[] args) {
		Object returnObject = _call(id, mid, args);
		
		if(returnObject instanceof Boolean){
			return (Boolean)returnObject;
		}
		else{
			return false;
		}	
	}
	
	public void _callV(int id, String mid, String[] args) {		
		_call(id, mid, args);		
	}
	
	public int _callI(int id, String mid, String[] args) {
		Object returnObject = _call(id, mid, args);
		if(returnObject instanceof Integer) {
			return (Integer)returnObject;
		}
		
		return -1;
	}	
	public String _callS(int id, String mid, String[] args) {
		System.out.println("_callS");
		Object returnObject = _call(id, mid, args);
		if(returnObject==null){
			return "";
		}else{
			return returnObject.toString();
		}
	}
	
	/**
	 * 通过反射调用方法，注意用反射调用方法，解码和参数判断是必不可少的。但是做了一些转换。
	 */
	public Object _call(int id, String mid, String[] args) {
		// Null is returned when the id is unknown, permission is denied, no method matches, or the
		// invocation throws.
		Object returnObject = null;
		ArrayList<String> argsList = new ArrayList<String>(4);
		String[] argsTemp;
		if(args==null || args.length<=0){
			 // 没有参数，argsList 保持为空
		}else{
			argsTemp = args;
			
			// Arguments equal to "undefined" are dropped before arity matching.
			// ["a","undefined","3"] therefore keeps two arguments and matches a two-parameter
			// method.
			for (int i = 0, sz=argsTemp.length; i < sz; i++) {
				if (!argsTemp[i].equals("undefined")) {
					argsList.add(argsTemp[i]);
				}
			}		
		}
		
		// an object kept from an earlier page answers only a page that may create it
		if(objectPool.containsKey(id) && permissionObject.can(objectPool.get(id).getJsInterfaceName())){
			
			WaeAbstractJsObject obj = objectPool.get(id);			

			// 反射调用目标函数
			Class<?> rootClass = obj.getClass();
			boolean hasCalled = false;
			while (rootClass != WaeAbstractJsObject.class) {
				System.out.println(rootClass);
				Method[] methods = rootClass.getMethods();
				for (int i = 0; i < methods.length; i++) {
					// The search matches on name and exact argument count only. Among overloads
					// with the same count, the first one in getMethods order is tried first.
					if (methods[i].getName().equals(mid) && methods[i].getParameterTypes().length == argsList.size()) {
						hasCalled = true;
						String name;
						Object[] callArgs = null;
						if (argsList.size() > 0) {
							callArgs = new Object[argsList.size()];
							for (int j = 0; j < callArgs.length; j++) {
								Class<?> paramType = methods[i].getParameterTypes()[j];
								name = paramType.getName();

								// Conversion depends on the parameter type's name. String types
								// are URL-decoded as UTF-8, and int, float and boolean (boxed or
								// not) are parsed. Any other type gets null. A non-numeric value
								// for an int or float throws NumberFormatException out of _call.
								if (name.contains("String")) {
									try {
										callArgs[j] = URLDecoder.decode(argsList.get(j), "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else if (name.equals("int") || name.contains("Integer")) {
									callArgs[j] = Integer.parseInt(argsList.get(j));
								} else if (name.equals("float") || name.contains("Float")) {
									callArgs[j] = Float.parseFloat(argsList.get(j));
								} else if (name.equals("boolean") || name.contains("Boolean")) {
									callArgs[j] = Boolean.parseBoolean(argsList.get(j));
								} else {
									callArgs[j] = null;
									Log.w("wae", "args[j] is null"+ paramType.getName());
								}
							}
						}
						
						// On success the result is returned at once. IllegalArgumentException and
						// IllegalAccessException are logged and the search moves on to the next
						// candidate. A thrown InvocationTargetException returns the still-null
						// returnObject.
						try {
							Log.d("wae", this + "Will call Method Name :" + mid
									+ ", Agrument Size is " + argsList.size());

							returnObject = methods[i].invoke(obj, callArgs);
							return returnObject;

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							// the method ran and threw: the caller gets the error value
							e.printStackTrace();
							return returnObject;
						}
					}
				}
				rootClass = rootClass.getSuperclass();
			}
			
			// hasCalled is set on any name-and-count match, even one whose invocation failed, so
			// this warning fires only when no candidate matched at all.
			if(hasCalled==false){
				Log.w("wae","Method Name :" + mid + ", Agrument Size is " + argsList.size() + " ,This Function isn't exits ");
			}
		}
		
		return returnObject;
	}
	
	public WaeAbstractJsObject _create(String objectName) {
		
		// Permission is checked on the short script name, before any class loading.
		if(!permissionObject.can(objectName)){
			Log.v("wae", "permission deny for " + objectName);
			return null;
		}
		
		Log.v("wae","Obj Name----> " + objectName);

		Class<?> persistentClass = WaePersistentJsObject.class;

		WaeAbstractJsObject inf = null;
		
		final String fullClassName = "com.prisavo.wae.jsobject." + objectName;
		
		try {
			Class<?> theClass = Class.forName(fullClassName);
		
			// The persistent check runs first, so a class that is both persistent and singleton is
			// pooled as persistent. Classes of neither kind get a new instance on every call.
			if (persistentClass.isAssignableFrom(theClass)) {
				
				Log.v("wae",objectName + " is WaePersistentJsObject!");
				
				if (persistentObjectPool.containsKey(objectName) == false) {
					inf = (WaeAbstractJsObject) theClass.newInstance();
					persistentObjectPool.put(objectName, inf);
					System.out.println("this object isn't in the WaePersistentJsObject pool, will new one");
				} else {
					System.out.println("this object is in the WaePersistentJsObject pool");
					inf = persistentObjectPool.get(objectName);
				}
				
			} else if( WaeSingletonJsObject.class.isAssignableFrom(theClass) ) {
				
				Log.v("wae", objectName + " is WaeSingletonJsObject!");
				
				if (singletonObjectPool.containsKey(objectName) == false) {
					inf = (WaeAbstractJsObject) theClass.newInstance();
					singletonObjectPool.put(objectName, inf);
				} else {
					inf = singletonObjectPool.get(objectName);
				}
				
			} else {
				inf = (WaeAbstractJsObject) theClass.newInstance();
			}
			
			// 把View赋值给对象
			inf.setWebView(view);
			
			// The script cache lives in WaeSettings, is keyed by the short name and is shared
			// across helpers. For "WAE.Window" the resource path is
			// "/com/prisavo/wae/jsobject/WAE/Window.js". An empty string is stored when the
			// resource is missing or reading fails, so loading is not retried.
			boolean classHasInitialized = WaeSettings.s().preloadScripts.containsKey(objectName);
			if(classHasInitialized==false) {			
				String jsPath ="/" + fullClassName.replace(".", "/") + ".js";
				String jstxt = "";
				
				InputStream jsStream = inf.getClass().getResourceAsStream(jsPath);
				if(jsStream!=null){
					try {
						// The reader decodes with the platform default charset.
						InputStreamReader inputReader = new InputStreamReader(jsStream);
						BufferedReader bufReader = new BufferedReader(inputReader);
						String line = "";
						while ((line = bufReader.readLine()) != null) {
							jstxt += line + "\n";
						}
						
						bufReader.close();
						inputReader.close();
						jsStream.close();
					} catch (Exception e) {
						// 读取失败时忽略
					}							
				}
				
				WaeSettings.s().preloadScripts.put(objectName, jstxt);
			}
			return inf;
		} catch (IllegalArgumentException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * wae_init.js也在这里返回的
	 */
	public String _scripts(String objectName) {
		// Also serves the "_encoded_pageinit" entry that WaeSettings stores. Unknown names give
		// "".
		String scriptTxt = WaeSettings.s().preloadScripts.get(objectName);
		if(scriptTxt==null){
			scriptTxt = "";
		}
		return scriptTxt;
	}
	
	/**
	 * 是否还拥有权限
	 */
	public boolean can(String functionName) {
		return permissionObject.can(functionName);
	}
	
	/**
	 * 返回初始化状态
	 */
	public int state() {
		return this.state;
	}
	
	protected void _initialized(){
		this.state = READY;
	}
	
	public void go(int i) {
		// Passes the step count straight to the view's history navigation.
		view.goBackOrForward(i);

	}
	
	public void destory(){
		// The persistent pool is destroyed first, then singletons, then per-page objects, and each
		// pool is cleared after its objects are destroyed.
		Log.d("wae",this + "will destory ");
		
		HashMap<String,WaeAbstractJsObject> persistentObjectPool = this.persistentObjectPool;
		for(String objectName : persistentObjectPool.keySet()){
	    	WaeAbstractJsObject tempWaeAbstractJsObject = persistentObjectPool.get(objectName);
	    	tempWaeAbstractJsObject.destory();
	    }
		persistentObjectPool.clear();
		
		HashMap<String,WaeAbstractJsObject> singletonObjectPool = this.singletonObjectPool;
		for(String objectName : singletonObjectPool.keySet()){
	    	WaeAbstractJsObject tempWaeAbstractJsObject = singletonObjectPool.get(objectName);
	    	tempWaeAbstractJsObject.destory();
	    }
		singletonObjectPool.clear();

		for (Entry<Integer, WaeAbstractJsObject> tempEntry : objectPool.entrySet()) {
			WaeAbstractJsObject obj = tempEntry.getValue();
			obj.destory();
		}
		objectPool.clear();
			
	}
	
	/**
	 * One entry per method name in _methodList. The output text takes the name from the map key,
	 * not from the name field.
	 */
	class ReturnFunction {
		public String name;
		public int paramsLength;
		public String returnClassType;
	}
}
