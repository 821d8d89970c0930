/*
 * Title-screen Scene. execInit disables multitouch, clears the resume flag and resets the
 * sequencer to loading. The first execMain call made while the SceneManager is not paused installs
 * a TitleCtrl and enters the main sequence, after which every unpaused frame goes to the base
 * Scene.
 */
package com.GalraNor.scene;

import com.GalraNor.action.TitleCtrl;
import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.system.Global;
import com.peldara.system.Scene;
import com.peldara.system.SceneManager;

public class SceneTitle extends Scene {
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
		if(SceneManager.getInstance().isPause() == false)
		{
			if(mSeq == kSceneSeqLoading){
				// Checked every frame, but mSeq is main afterward, so the TitleCtrl is created
				// once per init.
				mActManager.setAction(new TitleCtrl());
				mSeq = kSceneSeqMain;
				mStep = 0;
			}
			super.execMain();
		}
	}
}
