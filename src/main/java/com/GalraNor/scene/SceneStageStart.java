/*
 * Stage-start Scene. execInit turns multitouch off and puts the sequencer in loading. The first
 * execMain call installs a StageStartCtrl, moves to the main sequence and then runs the base
 * frame.
 */
package com.GalraNor.scene;

import com.GalraNor.action.StageStartCtrl;
import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.system.Global;
import com.peldara.system.Scene;
import com.peldara.system.SceneManager;

public class SceneStageStart extends Scene {
	/*
	===============================================
	overwrite
	===============================================
	*/
	public void destroy()
	{
		super.destroy();
	}
	
	/*
	===============================================
	public extend
	===============================================
	*/
	public void execInit()
	{
		SceneManager.getInstance().setDeviceRotation(1);

		//マルチタッチ
		MainActivity.mMultiTouch = false;
		Global.gResumeFlag = false;

		//シーケンサ
		mSeq = kSceneSeqLoading;
		mStep = 0;
	}

	public void execMain()
	{
		// Unlike the title scene, this runs without checking isPause, so it proceeds while the
		// SceneManager is paused.
		if(mSeq == kSceneSeqLoading){
			mSeq = kSceneSeqMain;
			mActManager.setAction(new StageStartCtrl());
			mStep = 0;
		}
		super.execMain();
	}
}
