/*
 * Draws the shared screen shown at stage start and end: the background and mask, a panel with the
 * best score, total length and length needed for the next level, and the current level, heart
 * count and heart revive countdown. init must run first, since it requests both textures and
 * resets every animation. After that, draw is called each frame and reads its numbers straight
 * from the save data and the global heart state. setInAnim starts a slide-in in which the panel
 * animation plays once and the three number columns move in from the left, and getInAnim reports
 * when it has ended.
 */
package com.GalraNor.action;

import com.peldara.system.Define;
import com.peldara.system.Global;
import com.peldara.system.Sprite;

public class StageStartEndCommon
{
	/**
	 * Object index of digit 0 in the panel's length font; digit n is this plus n.
	 */
	public static final int	kStageCommonLengthNum0			= 0;

	/**
	 * Object index of digit 0 in the status font used for level, hearts and the countdown.
	 */
	public static final int	kStageCommonStatusNum0			= 10;

	public static final int	kStageCommonObjGo				= 23;

	public static final int	kStageCommonObjOneMore			= 24;

	public static final int	kStageCommonObjGetCoin			= 25;

	/**
	 * Animation indices into Global.gStageCommon.
	 */
	public static final int	kStageCommonAnimBg				= 0;

	public static final int	kStageCommonAnimRB				= 1;

	public static final int	kStageCommonAnimBack			= 2;

	public static final int	kStageCommonAnimLv				= 3;

	public static final int	kStageCommonAnimLvMax			= 4;

	public static final int	kStageCommonAnimTime			= 5;

	public static final int	kStageCommonAnimTimeMax			= 6;

	public static final int	kStageCommonAnimGo				= 7;

	public static final int	kStageCommonAnimOneMore			= 8;

	public static final int	kStageCommonAnimGetCoin			= 9;

	public static final int	kStageCommonAnimUp				= 10;

	public static final int	kStageCommonAnimIn				= 11;

	/**
	 * Animation indices into Global.gBg.
	 */
	public static final int	kBgAnimBg						= 0;

	public static final int	kBgAnimMask						= 1;

	private boolean				mBgOnly;

	/**
	 * Set by setInAnim and cleared in draw once the In animation finishes.
	 */
	private boolean				mInAnimFlag;

	/**
	 * Horizontal offset added to the x of the three number columns; negative while sliding in, 0
	 * at rest.
	 */
	private int					mInWork;

	private boolean				mMaskOnly;

	public void init()
	{
		mBgOnly = false;
		mMaskOnly = false;
		// ２つのアクションの使用テクスチャを確保して読み込む。
		Sprite spr = Sprite.getInstance();
		spr.GenTextureRequest(Global.gStageCommon.getTextureNo());
		spr.GenTextureRequest(Global.gBg.getTextureNo());

		Global.gStageCommon.InitAnim(kStageCommonAnimBg, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimRB, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimBack, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimLv, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimLvMax, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimTime, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimTimeMax, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimGo, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimOneMore, true);
		Global.gStageCommon.InitAnim(kStageCommonAnimGetCoin, true);
		// Up and In are the only ones initialised with false; In is the one draw polls with
		// isAnimFinished.
		Global.gStageCommon.InitAnim(kStageCommonAnimUp, false);
		Global.gStageCommon.InitAnim(kStageCommonAnimIn, false);

		Global.gBg.InitAnim(kBgAnimBg, true);
		Global.gBg.InitAnim(kBgAnimMask, true);
	}

	public void update()
	{

	}

	public void setInAnim()
	{
		mInAnimFlag = true;
		Global.gStageCommon.InitAnim(kStageCommonAnimIn, false);
		// Start 568 px left of rest; draw adds 56 each frame, so after ten frames it is -8 and the
		// eleventh clamps it to 0.
		mInWork = -568;
	}

	public boolean getInAnim()
	{
		return mInAnimFlag;
	}

	public void setBgOnly(boolean flag)
	{
		mBgOnly = flag;
	}

	public void setMaskOnly(boolean flag)
	{
		mMaskOnly = flag;
	}

	public void draw()
	{
		// Mask-only mode draws just the mask layer and skips everything else, including level and
		// hearts.
		if (mMaskOnly)
		{
			Global.gBg.drawAnim(kBgAnimMask, 0, 0, 10);
			return;
		}
		Global.gBg.drawAnim(kBgAnimBg, 0, 0, 0);
		Global.gBg.drawAnim(kBgAnimMask, 0, 0, 10);
		Global.gStageCommon.drawAnim(kStageCommonAnimBg, 0, 0, 1);
		// Background-only mode still falls through to the level and heart readouts below.
		if (!mBgOnly)
		{
			if (mInAnimFlag)
			{
				Global.gStageCommon.drawAnim(kStageCommonAnimIn, 0, 0, 2);
				mInWork += 56;
				// The offset stops at 0 even while the In animation is still playing.
				if (mInWork >= 0)
				{
					mInWork = 0;
				}
				// The flag clears only here, so getInAnim stays true until draw has run to the end
				// of the In animation; update does not advance it.
				if (Global.gStageCommon.isAnimFinished(kStageCommonAnimIn))
				{
					mInAnimFlag = false;
					mInWork = 0;
				}
			}
			else
			{
				Global.gStageCommon.drawAnim(kStageCommonAnimUp, 0, 0, 2);
				Global.gStageCommon.drawAnim(kStageCommonAnimRB, 0, 0, 4);
				Global.gStageCommon.drawAnim(kStageCommonAnimBack, 0, 0, 2);
			}
			drawBest();
			drawTotal();
			drawNextLv();
		}
		drawLv();
		drawHeartNum();
		drawHeartReviveRemain();
	}

	/**
	 * Draws the high score right-aligned in nine 25 px slots: leading zero digits are skipped but
	 * still advance x. For 4072 the slots for 10^8 down to 10^4 stay empty and 4, 0, 7, 2 fill the
	 * last four.
	 */
	private void drawBest()
	{
		long score = Global.gSave.saveData.highScore;

		int x = Global.gScreenWidthHalf - 100 - 225 + mInWork;
		int y = Global.gScreenHeightHalf - 285;

		boolean disp = false;
		for (int k = 100000000;;)
		{
			int no = (int) (score / k) % 10;
			// k == 1 forces the units digit, so a score of 0 shows a single 0. Because of % 10
			// only the low nine digits appear; 1234567890 draws as 234567890.
			if (!disp && no != 0 || k == 1)
			{
				disp = true;
			}
			if (disp)
			{
				Global.gStageCommon.drawObject(kStageCommonLengthNum0 + no, x, y, 2);
			}
			x += 25;
			if (k == 1)
			{
				break;
			}
			else
			{
				k /= 10;
			}
		}
	}

	/**
	 * Same nine-slot layout as drawBest, one row lower, for the saved total length.
	 */
	private void drawTotal()
	{
		long score = Global.gSave.saveData.totalLength;

		int x = Global.gScreenWidthHalf - 100 - 225 + mInWork;
		int y = Global.gScreenHeightHalf - 230;
		boolean disp = false;
		for (int k = 100000000;;)
		{
			int no = (int) (score / k) % 10;
			if (!disp && no != 0 || k == 1)
			{
				disp = true;
			}
			if (disp)
			{
				Global.gStageCommon.drawObject(kStageCommonLengthNum0 + no, x, y, 2);
			}
			x += 25;
			if (k == 1)
			{
				break;
			}
			else
			{
				k /= 10;
			}
		}
	}

	private void drawNextLv()
	{
		// From level 9 up no next-level target is drawn, and gLevelLength is only indexed below
		// that.
		if (Global.gSave.saveData.level < 9)
		{
			long score = Define.gLevelLength[Global.gSave.saveData.level];
			int x = Global.gScreenWidthHalf - 100 - 225 + mInWork;
			int y = Global.gScreenHeightHalf - 175;
			boolean disp = false;
			for (int k = 100000000;;)
			{
				int no = (int) (score / k) % 10;
				if (!disp && no != 0 || k == 1)
				{
					disp = true;
				}
				if (disp)
				{
					Global.gStageCommon.drawObject(kStageCommonLengthNum0 + no, x, y, 2);
				}
				x += 25;
				if (k == 1)
				{
					break;
				}
				else
				{
					k /= 10;
				}
			}
		}
	}

	private void drawLv()
	{
		if (Global.gSave.saveData.level >= 9)
		{
			Global.gStageCommon.drawAnim(kStageCommonAnimLvMax, 0, 0, 2);
		}
		else
		{
			Global.gStageCommon.drawAnim(kStageCommonAnimLv, 0, 0, 2);
			// The status digit shows level + 1, so saved level 0 reads as 1.
			Global.gStageCommon.drawObject(kStageCommonStatusNum0 + Global.gSave.saveData.level + 1, Global.gScreenWidthHalf + 440, Global.gScreenHeightHalf - 140, 2);
		}
	}

	private void drawHeartNum()
	{
		Global.gStageCommon.drawObject(kStageCommonStatusNum0 + Global.gHeart, Global.gScreenWidthHalf + 440, Global.gScreenHeightHalf - 65, 2);
	}

	private void drawHeartReviveRemain()
	{
		// At full hearts a fixed animation replaces the countdown.
		if (Global.gHeart >= Define.kHeartMax)
		{
			Global.gStageCommon.drawAnim(kStageCommonAnimTimeMax, 0, 0, 2);
		}
		else
		{
			int x = Global.gScreenWidthHalf + 339;
			int y = Global.gScreenHeightHalf + 5;
			// gHeartReviveTime is split as seconds into one hour digit and two minute digits, with
			// the time animation drawn between them. For 5025: 5025 / 3600 = 1, 5025 % 3600 =
			// 1425, 1425 / 60 = 23, giving 1, then 2 and 3.
			int no = (int) (Global.gHeartReviveTime / 3600) % 10;
			Global.gStageCommon.drawObject(kStageCommonStatusNum0 + no, x, y, 2);
			Global.gStageCommon.drawAnim(kStageCommonAnimTime, 0, 0, 2);
			x = Global.gScreenWidthHalf + 410;
			no = (int) ((Global.gHeartReviveTime % 3600 / 60 / 10) % 10);
			Global.gStageCommon.drawObject(kStageCommonStatusNum0 + no, x, y, 2);

			x = Global.gScreenWidthHalf + 440;
			no = (int) ((Global.gHeartReviveTime % 3600 / 60 % 10));
			Global.gStageCommon.drawObject(kStageCommonStatusNum0 + no, x, y, 2);
		}
	}
}
