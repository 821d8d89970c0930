/*
 * Shared compile-time settings: debug switch, screen size, colors, service identifiers, heart and
 * review counts, and distance thresholds for game actions.
 */
package com.peldara.system;

public class Define {
	public static final boolean		DEBUG_MODE					= false;

	public static final float		kScreenWidth				= 960.0f;
	public static final float		kScreenHeight				= 640.0f;
	/**
	 * Derived halves: 960 / 2 = 480 wide and 640 / 2 = 320 high.
	 */
	public static final float		kScreenWidthHalf			= kScreenWidth / 2.0f;
	public static final float		kScreenHeightHalf			= kScreenHeight / 2.0f;

	/**
	 * Packed ints with alpha in the top byte, so both are fully opaque.
	 */
	public static final int			COLOR_WHITE					= 0xFFFFFFFF;
	public static final int			COLOR_BLACK					= 0xFF000000;

	public static final String		URL							= "https://play.google.com/store/apps/details?id=com.peldara.mrrocketsrun";
	public static final String		SHORT_URL					= "https://goo.gl/yrGBua";
	public static final String		ADCOLONY_APPID				= "YOUR_ADCOLONY_APP_ID";
	public static final String		ADCOLONY_ZONEID				= "YOUR_ADCOLONY_ZONE_ID";
	public static final String		LeaderBoardId				= "YOUR_LEADERBOARD_ID";
	public static final String		LeaderBoardId_debug			= "YOUR_LEADERBOARD_ID_DEBUG";

	public static final int			REVIEW_GAME_COUNT			= 7;

	public static final int			kActionSpDonutsPlus			= 100;

	public static final int			kReviewGameCount			= 7;

	public static final int			kHeartMax					= 3;
	public static final int			HEART_REVIVE_TIME			= 18000;
	/**
	 * Evaluates to 300 seconds.
	 */
	public static final int			HEART_REVIVE_TIME_SEC		= 5 * 60;

	public static final int			kActionBackChangeLength		= 200;
	public static final int			kActionChipChangeLength		= 500;

	public static final int			kActionSlidingStartLength	= 200;
	public static final int			kActionTogeStartLength		= 400;
	public static final int			kActionForkStartLength		= 800;
	public static final int			kActionDossunStartLength	= 900;
	public static final int			kActionMoveFloorStartLength	= 600;
	public static final int			kActionFishStartLength		= 1000;
	public static final int			kActionBallStartLength		= 1100;

	public static final int			kActionInvincibleStockMax	= 3;
	public static final int			kActionInvincibleAddTime	= 2;
	public static final int			kActionInvincibleSpAddTime	= 20;
	public static final int			kActionReviveInvTime		= 120;		// 復活時無敵時間

	public static final int			kActionSwipeLength			= 150;

	public static final int			kActionDonutsMax			= 200;

	public static final int			kActionDonutsModeRandom		= 1;
	public static final int			kActionDonutsAreaRandom		= 2;
	public static final int			kActionDonutsRandom			= 3;
	public static final int			kActionDonutsScore			= 100;
	public static final int			kActionSpDonutsScore		= 500;
	public static final int			kActionStairAreaRandom		= 2;

	/**
	 * Nine ascending entries, from 100 up to 1000000. The final keyword fixes only the array
	 * reference.
	 */
	public static final int[] gLevelLength = new int[]{
			100,
			5000,
			10000,
			20000,
			50000,
			100000,
			200000,
			500000,
			1000000,
	};


}
