/*
 * Turns Java-side events into JavaScript calls run in a WaeWebView. sendMessage builds a call to
 * wae[id].on<type> and runs it at once. postMessage and castMessage instead append the event to a
 * queue kept by the MessageManager in the view's persistent pool, then ask the page to run
 * checkMessage, which pulls queued strings through getMessage. onPageInitialized empties the queue
 * and resets hasExceJs, so the next post reaches the script side through wae.create again.
 */
package com.prisavo.wae.jsobject.WAE;

import android.util.Log;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeWebView;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class MessageManager extends WaePersistentJsObject {

	/**
	 * Serialized event objects in arrival order; getMessage takes from the front.
	 */
	public  LinkedList<String> messageQueue = new LinkedList<String>();
	/**
	 * False until the first post after creation or page init; while false the page is reached
	 * through wae.create, afterwards through wae[objectId].
	 */
	boolean hasExceJs = false;

	@Override
	protected void init() {
	}

	@Override
	protected void onPageInitialized() {
		this.messageQueue.clear();
		this.hasExceJs = false;
	}
	

	
	/**
	 * Builds a JavaScript array literal rather than strict JSON. Numbers and booleans are written
	 * as text, and strings are quoted, or wrapped in decodeURIComponent when URI encoding changes
	 * them. Script objects become wae[id] and anything else becomes null. Example: {1, 2.5, null}
	 * gives [1,2.5,null].
	 */
	public static String toJson(Object[] args){
		String jsonstr = "[";
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Integer || args[i] instanceof Double
					|| args[i] instanceof Boolean) {
				jsonstr += args[i].toString();
			} else {
				if (args[i] instanceof String) {
					String estr = WaeSettings.encodeURIComponent(args[i]
															   .toString());
					// Equal means encoding changed nothing, so the plain string can be quoted
					// directly; otherwise the page decodes it, so special characters never break
					// the literal.
					if (estr.compareTo(args[i].toString()) == 0)
						jsonstr += "\"" + estr + "\"";
					else
						jsonstr += "decodeURIComponent(\"" + estr + "\")";
				} else {
					if (args[i] instanceof WaeAbstractJsObject) {
						WaeAbstractJsObject o = (WaeAbstractJsObject) args[i];
						jsonstr += "wae["+o.getObjectId()+"]";
					} else {
						jsonstr += "null";
					
					}
						
				}
			}
			if (i != args.length - 1)
				jsonstr += ",";
		}
		jsonstr += "]";
		
		return jsonstr;
	}
	
	public static void sendMessage(WaeWebView view,int id,
			String eventType, Object... args) {

			if(view !=null){
				String jsonstr = "{ arguments : ";
				jsonstr += MessageManager.toJson(args);
				// eventType is spliced into a method name and a single-quoted string, so it must
				// not contain quotes or characters that are invalid in an identifier.
				jsonstr += ", type : '" + eventType + "', id : " + id + " }";
				// Example: id 3, type Close and no args give wae[3].onClose( { arguments : [],
				// type : 'Close', id : 3 } );
				String jscode = "wae[" + id + "].on"
						+ eventType + "( " + jsonstr + " );";

				Log.v("wae", "jscode: " + jscode);
				view.execScriptLineAsync(jscode);
				
			}
	}
	
	
	public static void postMessage(WaeWebView view, int id,
			String eventType, Object... args) {
		if (view != null) {
			// Strips the package prefix, leaving WAE.MessageManager, the key used in the pool and
			// in wae.create.
			String classname = MessageManager.class.getName().replaceAll(
					"com.prisavo.wae.jsobject.", "");
			Object obj = view.jsObjectHelper.persistentObjectPool
					.get(classname);
			MessageManager emanager;
			if (obj != null && obj instanceof MessageManager)
				emanager = (MessageManager) obj;
			else {
				// This view's pool has no manager yet, so one is made, bound to the view and
				// stored, and later posts share its queue.
				emanager = new MessageManager();
				emanager.setWebView(view);
				view.jsObjectHelper.persistentObjectPool.put(classname, emanager);
			}

			String jsonstr = "{ arguments : ";
			jsonstr += MessageManager.toJson(args);
			jsonstr += ", type : '" + eventType + "', id : " + id + " }";

			emanager.messageQueue.addLast(jsonstr);

			if (!emanager.hasExceJs) {
				String jscode = "wae.create('" + classname + "').checkMessage();";
				view.execScriptLineAsync(jscode);
				emanager.hasExceJs = true;
			} else {
				String jscode = "wae[" + emanager.getObjectId()
						+ "].checkMessage();";
				view.execScriptLineAsync(jscode);
			}
		}
	}
	
	public static void castMessage(WaeWebView view, String className,
			String eventType, Object... args) {
		if (view != null) {
			String classname = MessageManager.class.getName().replaceAll(
					"com.prisavo.wae.jsobject.", "");
			Object obj = view.jsObjectHelper.persistentObjectPool
					.get(classname);
			MessageManager emanager;
			if (obj != null && obj instanceof MessageManager)
				emanager = (MessageManager) obj;
			else {
				emanager = new MessageManager();
				emanager.setWebView(view);
				view.jsObjectHelper.persistentObjectPool.put(classname, emanager);
			}

			String jsonstr = "{ arguments : ";
			jsonstr += MessageManager.toJson(args);
			// Unlike postMessage, the event carries id 0 and names the target class in dst instead
			// of an object id.
			jsonstr += ", type : '" + eventType + "', id: 0, dst : '"+className+"'" + " }";

			emanager.messageQueue.addLast(jsonstr);

			if (!emanager.hasExceJs) {
				String jscode = "wae.create('" + classname + "').checkMessage();";
				view.execScriptLineAsync(jscode);
				emanager.hasExceJs = true;
			} else {
				String jscode = "wae[" + emanager.getObjectId()
						+ "].checkMessage();";
				view.execScriptLineAsync(jscode);
			}
		}
	}	
	
	
	/**
	 * Returns one queued message per call, or the empty string when none remain, so the script
	 * side can keep calling until it gets an empty string.
	 */
	public String getMessage() {
		String message = "";
		if(this.messageQueue.size() ==0){
			message = "";// If don't do this, there  will be NoSuchElementException 
		}else{
			try {
				message = this.messageQueue.removeFirst();
			} catch (NoSuchElementException e) {
				Log.v("wae", "meet NoSuchElementException:"+ e.getMessage());
			}
	
		}
		return message;
	}
}
