/*
 * Base class for one unit of scene work, run each frame by ActionManager. Deletion is deferred:
 * sucide and delAction only set mDel, and the manager removes the action after its pass. mFlag is
 * a bitmask that the manager reads to skip updating or drawing.
 */
package com.peldara.system;

public class Action {
	protected int				mFuncState;							// 汎用

	protected Scene				mScene				= null;			// 所属しているシーンへのポインタ

	protected boolean			mDel				= false;
	protected int				mFlag				= 0;

	public Action(){
	}
	public void destroy(){
	}
	public final  void  setScene(Scene iScene){
		mScene = iScene;
	}

	public void  sucide(){
		mDel = true;
	}
	public void  delAction(){
		mDel = true;
	}
	public final boolean  isDelete(){
		return  mDel;
	}
	public final void flagOn(int iFlag){
		mFlag |= iFlag;
	}
	public final void flagOff(int iFlag){
		mFlag &= ~iFlag;
	}
	public final boolean flagCheck(int iFlag){
		// True only when every bit of iFlag is set. With mFlag 0x05, checking 0x01 gives true and
		// checking 0x03 gives false, and checking 0 is always true.
		if((mFlag & iFlag) == iFlag)	return  true;
		else							return  false;
	}

	public void	setFunc(int func){
		mFuncState			= func;		// 次状態
	}

	public void	execInit(){
	}
	public void	execMain(){
	}
	public void	draw(){
	}
	public void	setAction(Action act){
		// Needs mScene, which ActionManager.setAction assigns before execInit, so this works from
		// execInit onward.
		mScene.mActManager.setAction(act);
	}
}
