/*
 * Runs the result screen shown after a run as a per-frame state machine: execMain dispatches on
 * the function state chosen by setFunc, and each handler moves mStep forward one sub-step at a
 * time. Loading picks the face, comment and button animations from the save data, the run distance
 * and the heart count, then fades in. In fades the body in and plays the comment animation. Main
 * then detours through the level-up window, the new-record post window or the review dialog before
 * polling the close and play buttons. mStep, mWork and mWindow are shared by all handlers, and
 * mStep is 0 whenever a new function state begins.
 */
package com.GalraNor.action;

import com.GalraNor.scene.SceneAction;
import com.GalraNor.scene.SceneTitle;
import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.system.Action;
import com.peldara.system.Define;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.Utl;

public class StageEndCtrl extends Action{

	private static final int	kFuncLoading			= 0;
	private static final int	kFuncIn					= 1;
	private static final int	kFuncMain				= 2;
	private static final int	kFuncLevelUp			= 3;
	private static final int	kFuncNewRecord			= 4;
	private static final int	kFuncReview				= 5;
	
	private static final int	kStageEndAnimBg			= 0;
	private static final int	kStageEndAnimLevelUp	= 1;
	private static final int	kStageEndAnimNewRecord	= 2;
	private static final int	kStageEndAnimDontThink	= 3;
	private static final int	kStageEndAnimJoyFace	= 4;
	private static final int	kStageEndAnimSadFace	= 5;
	
	/**
	 * Sub-step inside the current function state; Main uses 0 to 3 and 5 to 8, NewRecord also uses
	 * 10 to 12.
	 */
	private int					mStep;
	/**
	 * Frame counter in In and in Main step 3, and in Main step 2 the chosen destination (0 for
	 * title, 1 for another run).
	 */
	private int					mWork;
	private boolean				mDisp;
	private int					mBodyAlpha;
	private boolean				mBodyIn;
	private boolean				mCommentIn;
	StageStartEndCommon			mCommon;
	private int					mFaceAnim;
	private int					mCommentAnim;
	private int					mButtonAnim;
	private boolean				mInAnimFlag;
	MsgWindow					mWindow;
	/**
	 * Set once the new-record window has closed by either button, so Main step 0 does not open it
	 * again.
	 */
	private boolean				mPostCancel;
	
	@Override
	public void destroy() {
		mCommon = null;
		super.destroy();
	}

	@Override
	public void execInit() {
		mDisp = false;
		mStep = 0;
		mWork = 0;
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
		case kFuncLevelUp:
			LevelUp();
			break;
		case kFuncNewRecord:
			NewRecord();
			break;
		case kFuncReview:
			Review();
			break;
		}
	}

	private void Loading() {
		if (mStep == 0) {
			mCommon = new StageStartEndCommon();
			mCommon.setBgOnly(true);
			Sprite.getInstance().GenTextureRequest(Global.gStageEnd.getTextureNo());
			Global.gStageEnd.InitAnim(kStageEndAnimBg, true);
			Global.gStageEnd.InitAnim(kStageEndAnimLevelUp, false);
			Global.gStageEnd.InitAnim(kStageEndAnimNewRecord, false);
			Global.gStageEnd.InitAnim(kStageEndAnimDontThink, false);
			Global.gStageEnd.InitAnim(kStageEndAnimJoyFace, false);
			Global.gStageEnd.InitAnim(kStageEndAnimSadFace, false);
			// With no hearts left the button offers coins instead of another run; Main step 1
			// re-checks this every frame.
			if (Global.gHeart == 0) {
				mButtonAnim = StageStartEndCommon.kStageCommonAnimGetCoin;
			} else {
				mButtonAnim = StageStartEndCommon.kStageCommonAnimOneMore;
			}
			mFaceAnim		= kStageEndAnimSadFace;
			mCommentAnim	= kStageEndAnimDontThink;
			// The level < 9 guard keeps the gLevelLength index below 9; for example, at level 3
			// the check compares totalLength with gLevelLength[3].
			if (Global.gSave.saveData.level < 9 && Global.gSave.saveData.totalLength >= Define.gLevelLength[Global.gSave.saveData.level]){
				mFaceAnim		= kStageEndAnimJoyFace;
				mCommentAnim	= kStageEndAnimLevelUp;
			}
			// Only checked when no level-up was chosen, and a tie with the high score counts;
			// LevelUp step 3 repeats this check after its window closes.
			if (mCommentAnim == kStageEndAnimDontThink && Global.gStageDistance >= Global.gSave.saveData.highScore) {
				mFaceAnim		= kStageEndAnimJoyFace;
				mCommentAnim	= kStageEndAnimNewRecord;
			}
			if (mButtonAnim == StageStartEndCommon.kStageCommonAnimOneMore) {
				Global.gStageCommon.changeAnimObject(StageStartEndCommon.kStageCommonAnimIn, StageStartEndCommon.kStageCommonObjGo, StageStartEndCommon.kStageCommonObjOneMore);
			} else {
				Global.gStageCommon.changeAnimObject(StageStartEndCommon.kStageCommonAnimIn, StageStartEndCommon.kStageCommonObjGo, StageStartEndCommon.kStageCommonObjGetCoin);
			}
			mBodyAlpha = 0;
			mBodyIn = false;
			mCommentIn = false;
			mInAnimFlag = true;
			mStep++;
			mDisp = true;
			mPostCancel = false;
			// Loading step 1 waits for this fade to finish before starting the common
			// in-animation.
			FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackIn, 32);
		} else if (mStep == 1) {
			if (FadeManager.getInstance().isFadeNone()) {
				mCommon.setBgOnly(false);
				mCommon.setInAnim();
				mStep = 0;
				setFunc(kFuncIn);
			}
		}
	}

	private void In() {
		if (mStep == 0) {
			mWork++;
			// Wind sounds on the 10th and 15th frame of the in-animation, then once more when it
			// ends.
			if(mWork == 10) {
				SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
			} else if(mWork == 15) {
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
			// Rises 24 per frame, so it passes 255 on the 11th frame (264) and is clamped.
			mBodyAlpha += 24;
			if (mBodyAlpha >= 255) {
				mBodyAlpha = 255;
				mCommentIn = true;
				mStep++;
			}
		} else if (mStep == 2) {
			// Waits on whichever comment animation Loading picked (level up, new record or the
			// default).
			if (Global.gStageEnd.isAnimFinished(mCommentAnim)) {
				mInAnimFlag = false;
				mStep = 0;
				setFunc(kFuncMain);
			}
		}
	}

	private void Main() {
		if(mStep == 0) {
			if(FadeManager.getInstance().isFadeNone() == true) {
				// Re-evaluated after LevelUp returns with the incremented level, so a totalLength
				// that passes several thresholds triggers one level-up window per threshold.
				if (Global.gSave.saveData.level < 9 && Global.gSave.saveData.totalLength >= Define.gLevelLength[Global.gSave.saveData.level]){
					SoundManager.getInstance().playSe(SoundManager.kSound_v_level_up);
					setFunc(kFuncLevelUp);
				} else if (mCommentAnim == kStageEndAnimNewRecord && mPostCancel == false) {
					SoundManager.getInstance().playSeVol(SoundManager.kSound_v_new_record, 0.9f);
					setFunc(kFuncNewRecord);
				} else {
					// gameCount stops at 255. Returning from Review lands here again, so "Remind
					// me later" sets it to -1 and this line immediately makes it 0.
					if (Global.gSave.saveData.gameCount < 255) {
						Global.gSave.saveData.gameCount++;
						Global.gSave.saveExec();
					}
					// The review prompt needs enough games, the default comment (no level-up or
					// record this run), and neither the declined nor the completed flag.
					if (Global.gSave.saveData.gameCount >= Define.kReviewGameCount && mCommentAnim == kStageEndAnimDontThink && Global.gSave.saveData.noReview == false && Global.gSave.saveData.endReview == false) {
						setFunc(kFuncReview);
					} else {
						mStep++;
					}
				}
			}
		}else if(mStep == 1) {
			if (Global.gHeart == 0) {
				mButtonAnim = StageStartEndCommon.kStageCommonAnimGetCoin;
			} else {
				mButtonAnim = StageStartEndCommon.kStageCommonAnimOneMore;
			}
			// Cleared while idle so that step 3 only reacts to an end signal raised after the ad
			// starts.
			Global.gV4VCEndFlag = false;
			// Close button, placed relative to the screen centre; it leads to the title scene with
			// mWork 0.
			if (Utl.isTouchTrig(mScene, (Global.gScreenWidthHalf + 333), (Global.gScreenHeightHalf - 313), 135, 99)) {
				mScene.mTouchTrig = false;
				mWork = 0;
				mStep = 2;
				SoundManager.getInstance().playSe(SoundManager.kSound_se_cansel);
				FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut);
			}else if (Utl.isTouchTrig(mScene, (Global.gScreenWidthHalf + 123), (Global.gScreenHeightHalf + 140), 370, 180)) {
				mScene.mTouchTrig = false;
				if (Global.gHeart > 0) {
					mWork = 1;
					mStep = 2;
					SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
					FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut);
				} else {
					//v4vc
					Global.gAdColonySuccess = false;
					Global.gActivity.playAdColony();
					mWork = 0;
					mStep = 3;
				}
			}
		} else if(mStep == 2) {
			// The scene changes only once the fade-out is fully black, and the heart is spent at
			// that moment rather than on the tap.
			if(FadeManager.getInstance().isFadeLoop() == true) {
				if (mWork == 0) {
					SceneManager.getInstance().setScene(new SceneTitle());
				} else if (mWork == 1) {
					Utl.HeartMinus();
					SceneManager.getInstance().setScene(new SceneAction());
				}
			}
		} else if(mStep == 3) {
			mWork++;
			// After 3600 updates with no end signal the wait is forced to finish; without a
			// success flag it counts as cancelled and returns to the buttons.
			if (mWork >= 60*60) {
				mWork = 0;
				Global.gV4VCEndFlag = true;
			}
			if (Global.gV4VCEndFlag) {
				if(Global.gAdColonySuccess == true) {
					Global.gSave.saveExec();
					Global.gAdColonySuccess = false;
					// Success saves and jumps to step 5, which shows the coin message; steps 6 to
					// 8 wait for it to open, for a tap, and for its removal, then return to step
					// 1.
					mStep = 5;
				} else {
					SoundManager.getInstance().playSe(SoundManager.kSound_se_cansel);
					mStep = 1;
				}
			}
		} else if (mStep == 5) {
			mWindow = new MsgWindow();
			setAction(mWindow);
			mWindow.setInfomation(Utl.LS_TEXT("GET_COIN"));
			mStep = 6;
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

	private void LevelUp() {
		// Keeps the common animations running while the window is up.
		mCommon.update();
		if (mStep == 0) {
			mWindow = new MsgWindow();
			setAction(mWindow);
			// The description is fetched for level + 1 before the increment, so it describes the
			// level just reached, which is also the value sent with the achievement.
			mWindow.setLevelUp(Utl.getLevelUpDesc(Global.gSave.saveData.level + 1));
			Global.gSave.saveData.level++;
			Global.gSave.saveExec();
			Global.gActivity.sendAchivement(Global.gSave.saveData.level);
			mStep++;
		} else if (mStep == 1) {
			if(mWindow.isOpenEnd()) {
				mStep = 2;
			}
		} else if (mStep == 2) {
			if(mScene.mTouchTrig) {
				mScene.mTouchTrig = false;
				mWindow.closeWindow();
				mStep = 3;
			}
		} else if (mStep == 3) {
			if(mWindow.isDelWait() == true) {
				// Loading skipped the new-record comment when a level-up was due, so it is checked
				// again here before returning to Main.
				if (Global.gStageDistance >= Global.gSave.saveData.highScore) {
					mFaceAnim		= kStageEndAnimJoyFace;
					mCommentAnim	= kStageEndAnimNewRecord;
				}
				mWindow.delAction();
				mWindow = null;
				mStep = 0;
				setFunc(kFuncMain);
			}
		}
	}

	private void NewRecord() {
		mCommon.update();
		if (mStep == 0) {
			mWindow = new MsgWindow();
			setAction(mWindow);
			mWindow.setPostInfo(Utl.LS_TEXT("TW_TITLE"));
			mStep++;
		} else if (mStep == 1) {
			if(mWindow.isOpenEnd()) {
				mStep = 2;
			}
		} else if (mStep == 2) {
			if(mScene.mTouchTrig) {
				// The left button posts the record and the right one cancels; a tap anywhere else
				// is consumed and ignored.
				if (Utl.isTouchTrig(mScene, (Global.gScreenWidthHalf - 196), (Global.gScreenHeightHalf + 85), 192, 73)) {
					mScene.mTouchTrig = false;
					mWindow.setButtonAnim(MsgWindow.kInfoAnimLButtonSel);
					SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
					mStep = 10;
				} else if (Utl.isTouchTrig(mScene, (Global.gScreenWidthHalf + 6), (Global.gScreenHeightHalf + 80), 192, 73)) {
					mScene.mTouchTrig = false;
					mWindow.setButtonAnim(MsgWindow.kInfoAnimRButtonSel);
					SoundManager.getInstance().playSe(SoundManager.kSound_se_cansel);
					mStep = 3;
				} else {
					mScene.mTouchTrig = false;
				}
			}
		} else if (mStep == 3) {
			if(mWindow.isButtonAnimEnd()) {
				mWindow.closeWindow();
				mStep = 4;
			}
		} else if (mStep == 4) {
			if(mWindow.isDelWait() == true) {
				mPostCancel = true;
				mWindow.delAction();
				mWindow = null;
				mStep = 0;
				setFunc(kFuncMain);
			}
		} else if (mStep == 10) {
			if(mWindow.isButtonAnimEnd()) {
				mWindow.closeWindow();
				mStep = 11;
			}
		} else if (mStep == 11) {
			if(mWindow.isDelWait() == true) {
				mPostCancel = true;
				mWindow.delAction();
				mWindow = null;
				// replaceAll treats "dist" as a regex and swaps every occurrence for the distance,
				// e.g. 1234 becomes the text "1234".
				String text = Utl.LS_TEXT("TW_TEXT");
				String dist = String.valueOf(Global.gStageDistance);
				text = text.replaceAll("dist", dist);
				Utl.actionSend(text,Global.gSaveBitmap);
				mStep = 12;
			}
		} else if (mStep == 12) {
			// Waits one frame after handing off the share before returning to Main.
			mStep = 0;
			setFunc(kFuncMain);
		}
	}
	
	public void Review() {
	    if(mStep == 0) {
			// The dialog is opened once; step 1 then polls every frame for one of its three
			// answers.
			Utl.show3ButtonDialog(Utl.LS_TEXT("Title"), Utl.LS_TEXT("Content"), Utl.LS_TEXT("Rate"), Utl.LS_TEXT("No, Thanks"), Utl.LS_TEXT("Remind me later"));
	        mStep = 1;
	    } else if(mStep == 1) {
	        if(MainActivity.isAlertDialogOk()) {
	            Global.gSave.saveData.endReview = true;
	            Global.gSave.saveExec();
	            MainActivity.OpenGooglePlay();
	            mStep = 0;
	            setFunc(kFuncMain);
	        } else if(MainActivity.isAlertDialogCancel()) {
	        	Global.gSave.saveData.noReview = true;
	        	Global.gSave.saveExec();
	            mStep = 0;
	            setFunc(kFuncMain);
	        } else if(MainActivity.isAlertDialogNeutral()) {
	        	Global.gSave.saveData.gameCount = -1;
	        	Global.gSave.saveExec();
	            mStep = 0;
	            setFunc(kFuncMain);
	        }
	    }
	}

	@Override
	public void draw() {
		// mDisp stays false until Loading has created mCommon, which draw relies on.
		if(mDisp == true) {
			Global.gPauseFlag = false;
			mCommon.draw();
			drawStageScore();
			Global.gStageEnd.drawAnim(kStageEndAnimBg, 0, 0, 3);
			if (mBodyIn) {
				Global.gStageEnd.drawAnim(mFaceAnim, 0, 0, 3, Utl.COLOR_PA(0xffffff, mBodyAlpha));
			}
			if (mCommentIn) {
				Global.gStageEnd.drawAnim(mCommentAnim, 0, 0, 3);
			}
			// The button appears once the in-sequence is over or the body has started fading in.
			if (!mInAnimFlag || mBodyIn) {
				Global.gStageCommon.drawAnim(mButtonAnim, 0, 0, 5);
			}
		}
	}

	// Draws the distance digit by digit, skipping leading zeros
	private void drawStageScore() {
		// Each of the nine digit slots is 30 pixels wide, and skipped zeros still use their slot,
		// so the number stays right-aligned.
		int dispX = Global.gScreenWidthHalf + 195 - (270);
		int dispY = Global.gScreenHeightHalf - 140;
		// The divisor starts at 10^8, so at most nine digits are drawn; the % 10 drops anything
		// above that.
		int work = 100000000;
		boolean startFlag	= false;
		boolean loopFlag	= true;
		while(loopFlag) {
			int no = Global.gStageDistance / work;
			no = no % 10;
			// Once the first non-zero digit is found startFlag stays set, so inner zeros are
			// drawn; e.g. 1204 skips five slots and draws 1, 2, 0, 4.
			if(startFlag == false && no != 0) {
				startFlag = true;
			} else if(work == 1) {
				startFlag = true;
			}
			if(startFlag) {
				Global.gStageCommon.drawObject(StageStartEndCommon.kStageCommonStatusNum0 + no, dispX, dispY, 3);
			}
			dispX = dispX + 30;
			if(work == 1) {
				loopFlag = false;
			} else {
				work = work / 10;
			}
		}
	}
}
