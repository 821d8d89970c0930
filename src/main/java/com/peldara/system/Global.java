/*
 * Process-wide static game state: screen and viewport metrics, touch data, loaded sprite data,
 * heart and map values, and the save store. init builds the parts that others rely on, such as
 * gSave, the random seed and the box texture, and it runs once until destroy resets the guard.
 * setActivity must come after init, because it passes the activity to gSave. destroy clears only
 * the guard, activity, touch offset and save; the other fields keep their values.
 */
package com.peldara.system;

import android.graphics.Bitmap;

import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.util.BpaData;
import com.peldara.util.FPoint;
import com.peldara.util.Utl;

import java.util.Locale;

/**
 *	ゲーム設定
 */
public class Global {

	/**
	 * Guard so a repeated init does not recreate gSave or reload the box texture.
	 */
	private static boolean mInit = false;

	public static MainActivity	gActivity			= null;

	public static int			gScreenWidth		= 640;
	public static int			gScreenHeight		= 960;

	public static int			gScreenWidthHalf	= 320;
	public static int			gScreenHeightHalf	= 480;

	public static int			gHardwareWidth		= 640;
	public static int			gHardwareHeight		= 960;
	public static float			gScreenRate			= 1.0f;
	public static float			gScreenRateRev		= 1.0f;

	public static int			gTouchNum			= 0;
	public static FPoint		gTouchOffset		= null;

	public static Save			gSave				= null;

	public static int			gViewportX			= 0;
	public static int			gViewportY			= 0;
	public static int			gViewportW			= 0;
	public static int			gViewportH			= 0;

	public static boolean		gPauseFlag			= false;
	public static long			gPauseTime			= 0;

	public static int			gSyncCount			= 0;
	public static int			gAnimSync			= 0;

	public static boolean		gResumeFlag			= false;

	public static BpaData		gTitleData			= null;
	public static BpaData		gLoadingData		= null;

	public static BpaData		gActData			= null;
	public static BpaData		gStageStart			= null;
	public static BpaData		gStageEnd			= null;
	public static BpaData		gStageCommon		= null;
	public static BpaData		gWindowData			= null;
	public static BpaData		gInfoWindow			= null;
	public static BpaData		gBg					= null;
	public static BpaData		gHelp				= null;

	/**
	 * Starts at kHeartMax (3). Loading saved data overwrites it.
	 */
	public static int			gHeart				= Define.kHeartMax;
	public static boolean		gV4VCEndFlag		= false;
	public static boolean		gAdColonySuccess	= false;
	public static long			gHeartReviveTime	= 0;

	public static int			gActionScroll		= 0;
	public static int			gMapX				= 0;
	public static int			gMapY				= 0;
	public static int			gMapTargetY			= 0;
	public static int			gShakeX				= 0;
	public static int			gShakeY				= 0;
	public static int 			gStageDistance		= 0;
	public static boolean		gLangJp				= true;

	public static boolean		gTitleToHelp		= false;

	public static int			gCapTextureNo		= -1;
	public static Bitmap		gCaptureBitmap		= null;

	public static int			gFps				= 0;

	public static int			gDeadPosX			= 0;
	public static int			gDeadPosY			= 0;

	public static Bitmap		gSaveBitmap			= null;

	/**
	 * Runs once until destroy, which resets mInit so a later init sets everything up again.
	 */
	public static void init(){
		if(!mInit){
			mInit	= true;

			// Left null here; setActivity fills it.
			gActivity = null;

			gScreenRate = 1.0f;

			gTouchOffset = new FPoint();

			gSave = new Save();

			Utl.RandomInit();
			Sprite		spr		= Sprite.getInstance();
			// The texture number returned for box.png is stored as the box texture, and its
			// generation is requested at once.
			int			texNo	= spr.setTextureFile( "box.png" );
			spr.setBoxTexNo(texNo);
			spr.GenTextureRequest( texNo );

			// True only for the exact Japanese language-and-Japan locale; Japanese with another
			// country or none gives false.
			gLangJp = Locale.JAPAN.equals(Locale.getDefault());
		}
	}

	public static void setActivity(MainActivity  act){
		gActivity	= act;

		// Throws if init has not created gSave yet.
		gSave.setActivity(act);
	}

	public static void  destroy(){
		// gHeart, the BpaData references and the screen values are not reset here, so a later init
		// starts with their old values.
		mInit = false;
		gActivity = null;
		gTouchOffset = null;
		gSave = null;
	}
}
