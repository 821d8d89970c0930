/*
 * Runs the screen shown before a run with the same per-frame state machine as the result screen,
 * without its level-up, record and review branches. Loading fades in with only the common
 * backdrop, In fades the body in and plays the comment animation, and Main polls the close and
 * play buttons. Play spends a heart and starts SceneAction; with no hearts it starts a rewarded ad
 * and, on success, shows the coin message. mStep and mWork are shared between handlers, and mStep
 * is set back to 0 before each setFunc.
 */
package com.GalraNor.action;

import com.GalraNor.scene.SceneAction;
import com.GalraNor.scene.SceneTitle;
import com.peldara.system.Action;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.Utl;

public class StageStartCtrl extends Action{

	private static final int	kFuncLoading					= 0;
	private static final int	kFuncIn							= 1;
	private static final int	kFuncMain						= 2;
	
	private static final int	kStageStartAnimNormal			= 0;
	private static final int 	kStageStartAnimBodyIn			= 1;
	private static final int 	kStageStartAnimCommentIn		= 2;
	
	/**
	 * Sub-step inside the current function state; Main uses 0 to 3 and 5 to 8.
	 */
	private int					mStep;
	private int					mWork;
	private boolean				mDisp;
	private int					mBodyAlpha;
	private boolean				mBodyIn;
	private boolean				mCommentIn;
	/**
	 * Created in Loading; draw only uses it after Loading has set mDisp.
	 */
	private StageStartEndCommon	mCommon = null;
	private int					mButtonAnim;
	private boolean				mInAnimFlag;
	private MsgWindow			mWindow = null;
	
	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void execInit() {
		mDisp = false;
		mStep = 0;
		mWork = 0;
		mCommon = null;
		setFunc(kFuncLoading);
	}

	@Override
	public void execMain() {
		switch(mFuncState) {
		case kFuncLoading:
			Loading();
			break;
		case kFuncIn:
			In();
			break;
		case kFuncMain:
			Main();
			break;
		}
	}

	private void Loading() {
		if (mStep == 0) {
			mCommon = new StageStartEndCommon();
			mCommon.init();
			mCommon.setBgOnly(true);
			Sprite.getInstance().GenTextureRequest(Global.gStageStart.getTextureNo());
			Global.gStageStart.InitAnim(kStageStartAnimNormal, true);
			Global.gStageStart.InitAnim(kStageStartAnimBodyIn, false);
			Global.gStageStart.InitAnim(kStageStartAnimCommentIn, false);
			mInAnimFlag = true;
			mButtonAnim = StageStartEndCommon.kStageCommonAnimGo;
			mDisp = true;
			FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackIn, 32);
			mStep++;
		} else if (mStep == 1) {
			if (FadeManager.getInstance().isFadeNone()) {
				mCommon.setBgOnly(false);
				mCommon.setInAnim();
				// Puts the Go object in the common in-animation, where the result screen uses
				// OneMore or GetCoin.
				Global.gStageCommon.changeAnimObject(StageStartEndCommon.kStageCommonAnimIn, StageStartEndCommon.kStageCommonObjGo, StageStartEndCommon.kStageCommonObjGo);
				mBodyAlpha = 0;
				mStep = 0;
				setFunc(kFuncIn);
			}
		}
	}

	private void In() {
		if (mStep == 0) {
			// Counts two per frame, so the frame-10 sound plays on the fifth frame and the frame-16
			// one on the eighth.
			mWork++;
			mWork++;
			if(mWork == 10) {
				SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
			} else if(mWork == 16) {
				SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
			}
			if (!mCommon.getInAnim()) {
				SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
				mWork = 0;
				mStep++;
				mBodyIn = true;
				mBodyAlpha = 0;
			}
		} else if (mStep == 1) {
			// Rises 24 per frame and is clamped to 255 on the 11th frame.
			mBodyAlpha += 24;
			if (mBodyAlpha >= 255) {
				mBodyAlpha = 255;
				mCommentIn = true;
				mStep++;
			}
		} else if (mStep == 2) {
			// Unlike the result screen, this always waits on the single fixed comment animation.
			if (Global.gStageStart.isAnimFinished(kStageStartAnimCommentIn)) {
				mInAnimFlag = false;
				mStep = 0;
				setFunc(kFuncMain);
			}
		}
	}

	private void Main() {
		// Runs every frame of Main, so the common animations keep moving while buttons and windows
		// are active.
		mCommon.update();
		int centerX = Global.gScreenWidthHalf;
		int centerY = Global.gScreenHeightHalf;
		// メイン処理
		if(mStep == 0) {
			if(FadeManager.getInstance().isFadeNone() == true) {
				mStep++;
			}
		}else if(mStep == 1) {
			// HEARTの有無でボタン表示を切り替え
			if (Global.gHeart > 0) {
				mButtonAnim = StageStartEndCommon.kStageCommonAnimGo;
			} else {
				mButtonAnim = StageStartEndCommon.kStageCommonAnimGetCoin;
			}
			// 閉じるボタン＝タイトルへ戻る
			if (Utl.isTouchTrig(mScene, (centerX + 333), (centerY - 313), 135, 99)) {
				mScene.mTouchTrig = false;
				mWork = 0;
				mStep = 2;
				SoundManager.getInstance().playSe(SoundManager.kSound_se_cansel);
				FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut);
			}
			// PLAYボタン＝HEART消費・エリア開始、HEARTが無ければV4VC再生
			else if (Utl.isTouchTrig(mScene, (centerX + 122), (centerY + 139), 371, 181)) {
				mScene.mTouchTrig = false;
				if (Global.gHeart > 0) {
					mWork = 1;
					mStep = 2;
					FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut);
					SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
				} else {
					//v4vc
					mWork = 0;
					mStep = 3;
					SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
					Global.gActivity.playAdColony();
				}
			}
		} else if(mStep == 2) {
			// The heart is spent only once the fade-out is fully black, just before the scene
			// change.
			if(FadeManager.getInstance().isFadeLoop() == true) {
				if (mWork == 0) {
					SceneManager.getInstance().setScene(new SceneTitle());
				} else {
					Utl.HeartMinus();
					SceneManager.getInstance().setScene(new SceneAction());
				}
			}
		} else if(mStep == 3) {
			mWork++;
			// After 3600 updates with no end signal the ad wait is forced to finish, returning to
			// the buttons unless a success was recorded.
			if (mWork >= 60*60) {
				mWork = 0;
				Global.gV4VCEndFlag = true;
			}
			if (Global.gV4VCEndFlag) {
				if(Global.gAdColonySuccess == true) {
					Global.gAdColonySuccess = false;
					Global.gSave.saveExec();
					// The two increments move from step 3 straight to step 5, the coin message.
					mStep++;
					mStep++;
				} else {
					mStep = 1;
				}
			}
		} else if (mStep == 5) {
			mWindow = new MsgWindow();
			setAction(mWindow);
			mWindow.setInfomation(Utl.LS_TEXT("GET_COIN"));
			mStep++;
		} else if (mStep == 6) {
			if(mWindow.isOpenEnd()) {
				mStep = 7;
			}
		} else if (mStep == 7) {
			if(mScene.mTouchTrig) {
				mScene.mTouchTrig = false;
				mWindow.closeWindow();
				mStep = 8;
			}
		} else if (mStep == 8) {
			if(mWindow.isDelWait() == true) {
				mWindow.delAction();
				mWindow = null;
				mStep = 1;
			}
		}
	}

	@Override
	public void draw() {
		if(mDisp == true) {
			Global.gPauseFlag = false;
			mCommon.draw();
			Global.gStageStart.drawAnim(kStageStartAnimNormal, 0, 0, 3);
			if (mBodyIn) {
				// mBodyAlpha goes into the top byte of the colour; 255 gives 0xffffffff and 0
				// gives 0x00ffffff.
				Global.gStageStart.drawAnim(kStageStartAnimBodyIn, 0, 0, 3, (mBodyAlpha<<24) | 0xffffff);
			}
			if (mCommentIn) {
				Global.gStageStart.drawAnim(kStageStartAnimCommentIn, 0, 0, 3);
			}
			// The button appears once the in-sequence is over or the body has started fading in.
			if (!mInAnimFlag || mBodyIn) {
				Global.gStageCommon.drawAnim(mButtonAnim, 0, 0, 5);
			}
		}
	}
}
