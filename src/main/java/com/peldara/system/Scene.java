/*
 * Base for a game scene. It owns an ActionManager, and execMain runs all of its actions. It also
 * turns MotionEvents into touch state scaled by Global.gScreenRate. In single-touch mode it keeps
 * trigger, press and release flags. In multi-touch mode it keeps up to three slots indexed by
 * pointer index. Setting mTouchIgnore clears the flags on every event until the next end event
 * resets it.
 */
package com.peldara.system;

import android.view.MotionEvent;

import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.util.FPoint;

/**
 * Scene Base
 */
public class Scene {

	public static final int		kSceneSeqLoading	= 0;
	public static final int		kSceneSeqMain		= 1;
	
	public int		mSeq;					// 状態
	public int		mStep;
	// アクションマネージャー
	public ActionManager	mActManager = null;
	
	// タッチ情報
	public FPoint	mTouchPos = new FPoint();
	public boolean	mTouchTrig = false;
	public boolean	mTouchPress = false;
	public boolean	mTouchRelease = false;

	/**
	 * Cleared only by touchEnd, so setting it swallows the rest of the current gesture.
	 */
	public boolean	mTouchIgnore = false;

	public int		mMTouchNum;
	public FPoint	mMTouchPos[] = new FPoint[]{
			new FPoint(),
			new FPoint(),
			new FPoint()
	};
	public boolean	mMTouch[] = new boolean[3];
	public boolean	mMTouchTrig[] = new boolean[3];

	public boolean	mTouchGet = false;


	/**
	 * The back-reference lets every action added here get this scene.
	 */
	public Scene(){
		mActManager = new ActionManager();
		mActManager.setScene(this);
	}

	public void execInit(){
	}

	public void execMain(){
		mActManager.exec();
	}
	
	/**
	 * Each action is destroyed before the manager is dropped; the scene must not be run or touched
	 * after this.
	 */
	public void destroy(){
		mActManager.clearAllAction();
		mActManager.destroy();
		mActManager = null;

		mMTouchPos = null;
		mMTouch = null;
	}

	public void	resume(){
	}

	private void _setTouchPos(float iX, float iY){
		mTouchPos.set(iX, iY);
		// With gScreenRate 1.5, a raw touch at (100, 200) is stored as (150, 300).
		mTouchPos.x *= Global.gScreenRate;
		mTouchPos.y *= Global.gScreenRate;
	}

	/**
	 * The same scaling for one multi-touch slot.
	 */
	private void _setMTouchPos(int index, float iX, float iY){
		mMTouchPos[index].set(iX * Global.gScreenRate, iY * Global.gScreenRate);
	}

	public void touchBegin(MotionEvent event){		
		// The position is not updated while touches are ignored.
		if(mTouchIgnore){
			mTouchTrig = false;
			mTouchPress = false;
			mTouchRelease = false;
			mTouchGet = false;
		}else{
			// シングルタッチ
			int index = event.getActionIndex();
			_setTouchPos(event.getX(index), event.getY(index));
			if(!MainActivity.mMultiTouch){
				mTouchTrig = true;
				mTouchPress = true;
				mTouchRelease = false;
				mTouchGet = false;
			}else{
				// マルチタッチ
				mMTouchNum = event.getPointerCount();
				// The slot arrays hold 3 entries; a fourth finger or more is not tracked.
				if(index >= mMTouchPos.length) return;
				_setMTouchPos(index, event.getX(index), event.getY(index));
				mMTouchTrig[index] = true;
				mMTouch[index] = true;
			}
		}
	}

	public void touchMove(MotionEvent event){

		if(mTouchIgnore){
			mTouchTrig = false;
			mTouchPress = false;
			mTouchRelease = false;
			mTouchGet = false;
		}else{
			// シングルタッチ
			int index = event.getActionIndex();
			_setTouchPos(event.getX(index), event.getY(index));
			if(!MainActivity.mMultiTouch){
				// The trigger set by touchBegin is cleared by a move only while mTouchGet is set.
				if(mTouchGet){
					mTouchTrig = false;
					mTouchGet = false;
				}
				mTouchPress = true;
				mTouchRelease = false;
			}else{
				// マルチタッチ
				mMTouchNum = event.getPointerCount();
				// A move carries every finger at action index 0, so each tracked slot is updated.
				for(index = 0; index < mMTouchNum && index < mMTouchPos.length; index++) {
					_setMTouchPos(index, event.getX(index), event.getY(index));
					mMTouch[index] = true;
				}
			}
		}
	}

	public void touchEnd(MotionEvent event){

		if(mTouchIgnore){
			mTouchTrig = false;
			mTouchPress = false;
			mTouchRelease = false;
			// The end event is where ignoring stops; the next touchBegin is handled normally.
			mTouchIgnore = false;
			mTouchGet = false;
		}else{
			// シングルタッチ
			int index = event.getActionIndex();
			_setTouchPos(event.getX(index), event.getY(index));
			if(!MainActivity.mMultiTouch){
				mTouchTrig = false;
				mTouchPress = false;
				mTouchRelease = true;
				mTouchGet = false;
			}else{
				// マルチタッチ
				mMTouchNum = event.getPointerCount();
				// Pointer indexes 3 and above are dropped, as in touchBegin.
				if(index >= mMTouchPos.length) return;
				_setMTouchPos(index, event.getX(index), event.getY(index));
				mMTouchTrig[index] = false;
				mMTouch[index] = false;
			}
		}
	}

	/**
	 * Returns the lowest slot whose finger is down, so {false, true, true} gives 1. It returns -1
	 * in single-touch mode, when no pointers were reported, or when no slot is down.
	 */
	public int getTouchPosIndex(){
		if(!MainActivity.mMultiTouch){
			return -1;
		}else{
			if(mMTouchNum > 0){
				for(int i = 0; i < mMTouch.length; i++){
					if(mMTouch[i]){
						return i;
					}
				}
			}
		}
		return  -1;
	}

	public void touchClearEx(){
	}
}
