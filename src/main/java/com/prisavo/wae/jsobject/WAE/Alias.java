/*
 * Lets script in one WaeWebView reach another WaeWebView by name. setAlias records a view in the
 * static WaeWebView.aliases map. find looks a name up and gets that view's object under the same
 * interface name, and fireEvent, exec and monitorSpecifixWebView route their work through it.
 * Events and results travel back as script calls built by MessageManager.sendMessage, addressed to
 * a view and an object id. exec with a name sets _sourceAlias on the target before running the
 * code, so _setReturn on the target can answer the caller.
 */
package com.prisavo.wae.jsobject.WAE;

import android.util.Log;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;

public class Alias extends  WaePersistentJsObject{
	@Override
	protected void init() {
		
	}


	/**
	 * Putting this object into the view's persistent pool under its interface name lets it be
	 * found later. aliases is a map, so a second setAlias with the same name replaces the earlier
	 * view.
	 */
	public  void setAlias(String name){
		Log.d("wae","setAlias "+name+" --- "+this.view);
		this.view.jsObjectHelper.persistentObjectPool.put(this.JsInterfaceName, this);
		WaeWebView.aliases.put(name, this.view);
	}	
	
	
	public boolean isExist(String name){
		Log.d("wae","setAlias "+name);
		return WaeWebView.aliases.containsKey(name);
	}
	
	/**
	 * Set only by exec(name, jscode) on the target instance; _setReturn dereferences it, so
	 * _setReturn must run only after such an exec.
	 */
	Alias _sourceAlias;
	
	public Alias find(String name){
		Log.d("wae","find " + this.view);
		WaeWebView theview = WaeWebView.aliases.get(name);
		if(theview == null){
			Log.v("wae","can not send event to another alias object, since the view is not exist!");
			return null;			
		}else{
			// Asks the named view's helper for an object under this object's interface name; the
			// result is accepted only if it is an Alias bound to that same view, otherwise null is
			// returned.
			WaeAbstractJsObject jsObject = theview.jsObjectHelper._create(this.JsInterfaceName);
			if (jsObject instanceof Alias){
				Alias theAlias = (Alias)jsObject;
				if(theAlias.view != theview){
					Log.v("wae", "the dest object can not get the correct view object!");
					return null;	
				}
					
				return (Alias)jsObject;
			}else{
				return null;
			}
	
		}			
	}	
	
	
	/**
	 * Runs wae[objectId].on<type> in this object's own view with eventstr as the single argument;
	 * it returns true without waiting for the script.
	 */
	public boolean fireEvent(String type,String eventstr){
		MessageManager.sendMessage(this.view,this.objectId,type,eventstr);
		return true;
	}
	
	/**
	 * Returns false only when find yields null; otherwise the event is fired on the target object
	 * in the other view.
	 */
	public boolean fireEvent(String name,String type, String eventstr){
		Alias theAlias = this.find(name);
		if(theAlias == null){
			return false;
		}else{
			theAlias.fireEvent(type, eventstr);
			return true;
		}
	}	
	
	String _savedJscode;
	/**
	 * The code is kept in _savedJscode so the page can read it back through _getjscode; true is
	 * returned without waiting for the script's outcome.
	 */
	public boolean  exec(String jscode){
		_savedJscode = jscode;
		Log.v("wae","Js Code"+jscode);
		Log.v("wae",this.objectId+"-->"+this);
		view.execScriptLineAsync(_savedJscode);
		return true;
	}

	public boolean  exec(String name,String jscode){
		Alias theAlias = this.find(name);
		if(theAlias == null){
			return false;
		}else{
			theAlias._sourceAlias = this;
			theAlias.exec(jscode);
			return true;
		}
	}
	
	public String _getjscode(){
		return _savedJscode;
	}
	
	public void _setReturn(String returnValue){
		MessageManager.sendMessage(this._sourceAlias.view,this._sourceAlias.objectId,"return", returnValue);
	}
	
	public boolean isCanbeMonitored(){
		return view.isCanbeMonitored();
	}
	public void setCanbeMonitored(boolean canbeMonitored){
		view.setCanbeMonitored(canbeMonitored);
	}
	
	/**
	 * Returns true only when the named view exists and allows monitoring. This view is then added
	 * to that view's monitored list and given a broadcaster that forwards PageStarted,
	 * PageFinished and ProgressChanged as same-named events to this object; any other status is
	 * dropped.
	 */
	public boolean monitorSpecifixWebView(String aliasname){
		System.out.println("monitorSpecifixWebView"+ aliasname );
		WaeWebView otherWebView=  WaeWebView.aliases.get(aliasname); 
		boolean beCanceled= false;
		if(otherWebView!=null){//若没有指定的WaeWebView对象，则不做任何事情
			if(otherWebView.isCanbeMonitored()==false){
				Log.w("wae","The name of " + aliasname  +"  waeWebView does allow to be monitored ");
			}else{
				//waeWebView注册自己 ，记录自己这个对象
				otherWebView.addWeaWebView2MonitoredList(this.view);	
				//注册自己，设置状态广播函数
				this.view.initWebViewStatusBroadcast(new WaeWebView.IStatusInfoBroadcast() {
					
					@Override
					public void send(WaeWebView.WebViewStatus webViewStatus,String  info) {
						switch (webViewStatus) {
						case PageStarted:
							MessageManager.sendMessage(view,objectId,"PageStarted",info);
							break;
						case PageFinished:
							MessageManager.sendMessage(view,objectId,"PageFinished",info);
							break;
						case ProgressChanged:
							MessageManager.sendMessage(view,objectId,"ProgressChanged",info);
							break;							
						default:
							break;
						}
						
					}
				});
				beCanceled = true;
			}
		}else{
			Log.w("wae","The alias:" + aliasname  +" designated WebView does not exist ");
		}
		return  beCanceled;
	}
}
