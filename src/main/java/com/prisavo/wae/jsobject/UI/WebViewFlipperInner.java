/*
 * Drives a carousel of pages over three reusable web views held in the activity's
 * WebViewContainerList, exposed as a singleton JavaScript object. The URL list and both cursors
 * are static, so every instance sees one shared carousel, while each instance registers itself
 * against its own web view so the foreground page can be messaged. The views form a ring that
 * mirrors the URL list: the shown view holds the current URL, the next view holds the following
 * URL and the view before holds the previous one, each wrapping at the ends. showNext and
 * showPrevious need the list from init or add; they and show move the cursors, stop and reload the
 * view that rotates to the far side, and then animate a ViewFlipper on the UI thread.
 */
package com.prisavo.wae.jsobject.UI;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.prisavo.wae.WaeSingletonJsObject;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class WebViewFlipperInner extends WaeSingletonJsObject {
    /**
     * Ordered page URLs; null until init or add creates it, which isInited and count rely on.
     */
    private static ArrayList<String> mUrls = null;
    /**
     * Position of the shown page in mUrls.
     */
    private static int mCurIndex = 0;
    /**
     * Which of the three web views in WebViewContainerList is shown, kept in 0 to 2 by the ring
     * arithmetic.
     */
    private static int mCurWebViewIndex = 0;
    /**
     * Maps a web view's hash code to the instance bound to it, so notifyForegroundWebView can find
     * the object id to address.
     */
    private static HashMap<Integer,WaeSingletonJsObject> webviewFlipperObjects = new HashMap<Integer,WaeSingletonJsObject>(3);
    
    @Override
    protected void init(){
    }
    
    @Override
    protected void setWebView(WaeWebView webView) {
        System.out.println("set webview ");
        super.setWebView(webView);
        System.out.println(webView+" --- "+this);
        try{
            // Keyed by the inherited view field's hash code; the same key is looked up later for
            // the foreground view, so a view with no registered instance has no entry.
            webviewFlipperObjects.put(view.hashCode(), this);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInited(){
        return mUrls != null;
    }
    
    /**
     * Seeds the ring once: view 0 gets the first URL (reloaded only if it differs from what it
     * shows), view 1 gets the second as the next page, and view 2 gets the last as the previous
     * page. It needs at least two URLs and three web views; a second call returns false and
     * changes nothing. Both cursors stay at 0.
     */
    public boolean init(String[] urls){
        if (mUrls != null){
            Log.w("wae", "this function can only call one times");
            return false;
        }else {
            mUrls = new ArrayList<String>(urls.length);
            mUrls.addAll(Arrays.asList(urls));
            String firstWebViewUrl = view.activity.WebViewContainerList.get(0).getUrl();
            if (!(firstWebViewUrl.equals(mUrls.get(0)))){
                view.activity.WebViewContainerList.get(0).loadUrl(mUrls.get(0));
            }
            view.activity.WebViewContainerList.get(1).loadUrl(mUrls.get(1));
            view.activity.WebViewContainerList.get(2).loadUrl(mUrls.get(mUrls.size()-1));
            return true;
        }
    }
    
    /**
     * Inserts without touching the cursors or reloading any web view. A position of -1 appends and
     * returns the new last index; any other value goes to ArrayList.add, which throws outside
     * 0..size. With no list yet, one is made and the position is forced to 0, so that first add
     * lands at the front.
     */
    public int add(int position,String urlObj){
        if (mUrls == null){
            position = 0;
            mUrls = new ArrayList<String>(5);
        }
        if (position == -1){
            mUrls.add(urlObj);
            position = mUrls.size()-1;
        }else {
            mUrls.add(position, urlObj);
        }
        return position;
    }
    
    public int add(String urlObj){
        return add(-1,urlObj);
    }
    
    /**
     * Returns the removed URL, or an empty string with a warning for a bad index or a missing
     * list; cursors and loaded views are left as they were.
     */
    public String remove(int index){
        String url;
        if (mUrls == null || index < 0 || index >= mUrls.size()){
            url = "";
            Log.w("wae", "index is out of border ");
        }else {
            url = mUrls.remove(index);
        }
        return url;
    }
    
    /**
     * Advances both cursors and preloads on the calling thread first, then flips on the UI thread:
     * the incoming view slides from one width right (1f) to rest, and the outgoing one slides to
     * one width left.
     */
    public void showNext(){
        calculateLoadingUrls(1);
        view.activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                ViewFlipper vf = (ViewFlipper) view.activity.getWebViewAnimationContainer();
                vf.setInAnimation(getAnimation("PUSH_LEFT_IN",1f,0f));
                vf.setOutAnimation(getAnimation("PUSH_LEFT_OUT",0f, -1f));
                vf.showNext();
            }
        });
    }
    
    /**
     * Mirror of showNext: the incoming view enters from the left and the outgoing one leaves to
     * the right.
     */
    public void showPrevious(){
        calculateLoadingUrls(-1);
        view.activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                ViewFlipper vf = (ViewFlipper) view.activity.getWebViewAnimationContainer();
                vf.setInAnimation(getAnimation("PUSH_RIGHT_IN",-1f,0f));
                vf.setOutAnimation(getAnimation("PUSH_RIGHT_OUT",0f, 1f));
                vf.showPrevious();
            }
            
        });
    }
    
    public int getCurIndex(){
        return mCurIndex;
    }
    
    public int count(){
        return (mUrls == null) ? 0 : mUrls.size();
    }
    
    /**
     * Jumps to a page. With animation, a step of exactly one delegates to showNext or
     * showPrevious; a longer jump treats the neighbour in that direction as the new current view,
     * loads the target there at once, and loads the two neighbours inside the UI runnable after
     * flipping. An equal index loads nothing. Without animation the shown view stays put, and it
     * and both neighbours are reloaded. Every path, including the early returns and any caught
     * exception, ends in notifyForegroundWebView via finally.
     */
    public void show(final int index,final boolean useAnimation){
        System.out.println("--------------------------------------"+this);
        
        try {
            System.out.println("->"+System.currentTimeMillis());
            if (mUrls == null) return;
            if (useAnimation) {
            	Iterator<WaeWebView> iterator = view.activity.WebViewContainerList.iterator();
            	while(iterator.hasNext()){
            		WebView view = iterator.next();
            	}
                if (index > mCurIndex) {
                    if ((index - mCurIndex) == 1){
                        showNext();
                        return;
                    }else {
                        // Example with 8 URLs, shown view 0, jumping from 2 to 5: mCurWebViewIndex
                        // becomes 1, rightIndex 2 and leftIndex 0 are computed from that new
                        // value, view 1 loads URL 5 now, and after the flip view 2 loads URL 6 and
                        // view 0 loads URL 4.
                        mCurIndex = index;
                        mCurWebViewIndex = getWebViewIndexByOffset(1);
                        final int rightIndex = getWebViewIndexByOffset(1);
                        final int leftIndex = getWebViewIndexByOffset(-1);
                        // Only the new current view is flagged foreground, and the flags are set
                        // before its page starts loading.
                        view.activity.WebViewContainerList.get(mCurWebViewIndex).isForeground = true;
                        view.activity.WebViewContainerList.get(rightIndex).isForeground = false;
                        view.activity.WebViewContainerList.get(leftIndex).isForeground = false;
                        view.activity.WebViewContainerList.get(mCurWebViewIndex).loadUrl(mUrls.get(mCurIndex));
                        view.activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                ViewFlipper vf = (ViewFlipper) view.activity.getWebViewAnimationContainer();
                                vf.setInAnimation(getAnimation("PUSH_LEFT_IN",1f,0f));
                                vf.setOutAnimation(getAnimation("PUSH_LEFT_OUT",0f, -1f));
                                vf.showNext();
                                view.activity.WebViewContainerList.get(mCurWebViewIndex).requestFocus();
                                // getIndexByOffset reads mCurIndex when the runnable runs, not
                                // when it was posted.
                                view.activity.WebViewContainerList.get(rightIndex).loadUrl(mUrls.get(getIndexByOffset(1)));
                                view.activity.WebViewContainerList.get(leftIndex).loadUrl(mUrls.get(getIndexByOffset(-1)));
                            }
                            
                        });
                    }
                    
                }else if (index < mCurIndex){
                    if ((index - mCurIndex) == -1){
                        showPrevious();
                        return;
                    }else {
                        mCurIndex = index;
                        // Backward jump: the left neighbour becomes the current view, and the rest
                        // mirrors the forward case.
                        mCurWebViewIndex = getWebViewIndexByOffset(-1);
                        final int rightIndex = getWebViewIndexByOffset(1);
                        final int leftIndex = getWebViewIndexByOffset(-1);
                        view.activity.WebViewContainerList.get(mCurWebViewIndex).isForeground = true;
                        view.activity.WebViewContainerList.get(rightIndex).isForeground = false;
                        view.activity.WebViewContainerList.get(leftIndex).isForeground = false;
                        view.activity.WebViewContainerList.get(mCurWebViewIndex).loadUrl(mUrls.get(mCurIndex));
                        view.activity.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                ViewFlipper vf = (ViewFlipper) view.activity.getWebViewAnimationContainer();
                                vf.setInAnimation(getAnimation("PUSH_RIGHT_IN",-1f,0f));
                                vf.setOutAnimation(getAnimation("PUSH_RIGHT_OUT",0f, 1f));
                                vf.showPrevious();
                                view.activity.WebViewContainerList.get(mCurWebViewIndex).requestFocus();
                                view.activity.WebViewContainerList.get(rightIndex).loadUrl(mUrls.get(getIndexByOffset(1)));
                                view.activity.WebViewContainerList.get(leftIndex).loadUrl(mUrls.get(getIndexByOffset(-1)));
                            }
                            
                        });
                    }
                }
            }else {
                // mCurWebViewIndex is kept, so no flip happens; an index outside mUrls makes get
                // throw, which the catch below absorbs.
                mCurIndex = index;
                view.activity.WebViewContainerList.get(mCurWebViewIndex).loadUrl(mUrls.get(mCurIndex));
                view.activity.WebViewContainerList.get(getWebViewIndexByOffset(1)).loadUrl(mUrls.get(getIndexByOffset(1)));
                view.activity.WebViewContainerList.get(getWebViewIndexByOffset(-1)).loadUrl(mUrls.get(getIndexByOffset(-1)));
            }
            
            System.out.println("->"+System.currentTimeMillis());
            System.out.println("--------------");
        } catch (Exception e) {
            // Exceptions are only logged after a GC request; cursors changed before the throw stay
            // changed.
            System.gc();
            e.printStackTrace();
        }finally{
            notifyForegroundWebView();
        }
    }
    
    /**
     * Cache of translate animations by type name, shared by all instances.
     */
    private static HashMap<String,Animation> xAnimations = new HashMap<String,Animation>(4);
    /**
     * Returns the cached animation for type or builds one that moves along x by fractions of the
     * view's own width (1f is one width), with no y motion. The duration is fixed when an entry is
     * built, so a later setAnimation affects only types not yet cached, or types rebuilt after the
     * cache is cleared once it holds more than six entries.
     */
    private Animation getAnimation(String type,Float fromXDelta,float toXDelta){
        if (xAnimations.size() > 6){
            xAnimations.clear();
        }
        Animation animation = xAnimations.get(type);
        if (animation == null){
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta,Animation.RELATIVE_TO_SELF, toXDelta,
                    Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(mAnimationTime);
            xAnimations.put(type, animation);
        }
        return animation;
    }
    
    private static int mAnimationTime = 1100;
    /**
     * Sets the duration in milliseconds for animations built after this call; see getAnimation for
     * cached ones.
     */
    public void setAnimation(int animationMilliSecond){
        mAnimationTime = animationMilliSecond;
    }
    
    @Deprecated
    private void calculateIndex(int offset){
        int length = mUrls.size();
        int index = mCurIndex + offset;
        if(index >= length ){
            mCurIndex = index - length;
        }else if(index < 0 ){
            mCurIndex = length + index;
        }else{
            mCurIndex = index;
        }
    }
    
    /**
     * Wraps mCurIndex + offset into mUrls once, which is enough for the offsets of -1 and 1 used
     * here. Example: with 5 URLs, current 4 and offset 1 gives 5, which wraps to 0.
     */
    private int getIndexByOffset(int offset){
        int length = mUrls.size();
        int index = mCurIndex + offset;
        if(index >= length ){
            index -= length;
        }else if(index < 0 ){
            index += length;
        }
        return index;
    }
    
    @Deprecated
    private void calculateVisibleWebViewIndex(int offset){
        int length = 3;
        int index = mCurWebViewIndex + offset;
        if(index >= length ){
            mCurWebViewIndex = index - length;
        }else if(index < 0 ){
            mCurWebViewIndex = length + index;
        }else{
            mCurWebViewIndex = index;
        }
    }
    
    /**
     * Same single wrap over a fixed ring of three web views: current 2 with offset 1 gives 0, and
     * current 0 with offset -1 gives 2.
     */
    private int getWebViewIndexByOffset(int offset){
        int length = 3;
        int index = mCurWebViewIndex + offset;
        if(index >= length ){
           index -= length;
        }else if(index < 0 ){
            index += length;
        }
        return index;
    }
    
    /**
     * Rotates the ring one step: it moves both cursors first, then reuses the view now one more
     * step ahead (the old neighbour on the far side) for the page beyond the new current one.
     * Offsets other than 1 or -1 only move the cursors.
     */
    private void calculateLoadingUrls(int offset){
        {
            mCurIndex = getIndexByOffset(offset);
            mCurWebViewIndex = getWebViewIndexByOffset(offset);
        }
        
        switch(offset){
        case -1:
            {
                int index = 0;
                int loadingIndex = 0;
                
                // Page before the new current one, wrapping to the last URL.
                if (( mCurIndex + offset ) < 0){
                    index = mUrls.size()  - 1;
                }else {
                    index = mCurIndex + offset;
                }
                
                if (( mCurWebViewIndex + offset )< 0){
                    loadingIndex = 2;
                }else {
                    loadingIndex = mCurWebViewIndex + offset;
                }
                
                // The far-side view is stopped before reloading; the old current view, now at
                // -offset, has its memory freed and loses the foreground flag but keeps its page
                // as the neighbour to go back to.
                view.activity.WebViewContainerList.get(loadingIndex).stopLoading();
                view.activity.WebViewContainerList.get(getWebViewIndexByOffset(-offset)).freeMemory();
                view.activity.WebViewContainerList.get(getWebViewIndexByOffset(-offset)).isForeground = false;
                
                view.activity.WebViewContainerList.get(loadingIndex).loadUrl(mUrls.get(index));
                view.activity.WebViewContainerList.get(mCurWebViewIndex).requestFocus(android.view.View.FOCUS_DOWN);
                view.activity.WebViewContainerList.get(mCurWebViewIndex).isForeground = true;
            }
            break;
        case 1:
            {
                int index = 0;
                int loadingIndex = 0;
                // Example with 4 URLs, moving from URL 3 in view 2: the cursors become 0 and 0, so
                // view 1 (the old left) loads URL 1, view 2 keeps URL 3 as the new left, and view
                // 0 gets focus.
                if (( mCurIndex + offset) >= mUrls.size()){
                    index = 0;
                }else {
                    index =  mCurIndex + offset;
                }
                if (( mCurWebViewIndex + offset )>= 3){
                    loadingIndex = 0;
                }else {
                    loadingIndex = mCurWebViewIndex + offset;
                }
                
                view.activity.WebViewContainerList.get(loadingIndex).stopLoading();
                view.activity.WebViewContainerList.get(getWebViewIndexByOffset(-offset)).freeMemory();
                view.activity.WebViewContainerList.get(getWebViewIndexByOffset(-offset)).isForeground = false;
                view.activity.WebViewContainerList.get(loadingIndex).loadUrl(mUrls.get(index));
                view.activity.WebViewContainerList.get(mCurWebViewIndex).requestFocus(android.view.View.FOCUS_DOWN);
                view.activity.WebViewContainerList.get(mCurWebViewIndex).isForeground = true;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sends Foreground through MessageManager to the current web view, addressed with the object
     * id of the instance registered for it in setWebView; it expects such an entry, since a
     * missing one makes get return null.
     */
    private void notifyForegroundWebView(){
        System.out.println("notifyForegroundWebView");
        WaeWebView curView = view.activity.WebViewContainerList.get(mCurWebViewIndex);
        System.out.println(curView+" --- "+ webviewFlipperObjects.get(curView.hashCode()));
        MessageManager.sendMessage(curView, webviewFlipperObjects.get(curView.hashCode()).getObjectId(), "Foreground");
    }
}
