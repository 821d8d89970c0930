/*
 * Collects static helpers for the game: clamping and random numbers, sine and cosine from a table
 * by whole degree, screen-scale conversion, touch hit tests, string measuring and hashing, colour
 * packing, text lookup by language, and gameplay values that depend on level. Several methods read
 * or write shared state in Global, mainly the heart count, its revive timer and the save data, and
 * store changes through Global.gSave.saveExec(). Dialogs, sharing, opening the store and garbage
 * collection are passed to MainActivity: the alert button flag is cleared on the calling thread,
 * then a short-lived thread posts the call to MainActivity.mHandler. RandomInit must run before
 * the random helpers. setNotification relies on the heart values that HeartMinus and
 * HeartReviveTimeCheck keep current.
 */
package com.peldara.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.peldara.mrrocketsrun.AlarmBroadcastReceiver;
import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.system.Define;
import com.peldara.system.Global;
import com.peldara.system.Scene;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Utl {

	// Sin 0.....359 Data
	private static final double sinData[] = {
		0.0, 0.01745240643728351, 0.03489949670250097, 0.052335956242943835,
		0.0697564737441253, 0.08715574274765817, 0.10452846326765347, 0.12186934340514748, 0.13917310096006544,
		0.15643446504023087, 0.17364817766693033, 0.1908089953765448, 0.20791169081775934, 0.224951054343865,
		0.24192189559966773, 0.25881904510252074, 0.27563735581699916, 0.29237170472273677, 0.3090169943749474,
		0.3255681544571567, 0.3420201433256687, 0.35836794954530027, 0.374606593415912, 0.39073112848927377,
		0.4067366430758002, 0.42261826174069944, 0.4383711467890774, 0.45399049973954675, 0.4694715627858908,
		0.48480962024633706, 0.49999999999999994, 0.5150380749100542, 0.5299192642332049, 0.5446390350150271,
		0.5591929034707469, 0.573576436351046, 0.5877852522924731, 0.6018150231520483, 0.6156614753256583,
		0.6293203910498374, 0.6427876096865393, 0.6560590289905073, 0.6691306063588582, 0.6819983600624985,
		0.6946583704589973, 0.7071067811865475, 0.7193398003386512, 0.7313537016191705, 0.7431448254773942,
		0.754709580222772, 0.766044443118978, 0.7771459614569709, 0.788010753606722, 0.7986355100472928,
		0.8090169943749475, 0.8191520442889918, 0.8290375725550417, 0.838670567945424, 0.8480480961564261,
		0.8571673007021123, 0.8660254037844386, 0.8746197071393957, 0.8829475928589269, 0.8910065241883678,
		0.898794046299167, 0.9063077870366499, 0.9135454576426009, 0.9205048534524404, 0.9271838545667874,
		0.9335804264972017, 0.9396926207859083, 0.9455185755993167, 0.9510565162951535, 0.9563047559630354,
		0.9612616959383189, 0.9659258262890683, 0.9702957262759965, 0.9743700647852352, 0.9781476007338056,
		0.981627183447664, 0.984807753012208, 0.9876883405951378, 0.9902680687415704, 0.992546151641322,
		0.9945218953682733, 0.9961946980917455, 0.9975640502598242, 0.9986295347545738, 0.9993908270190958,
		0.9998476951563913, 1.0, 0.9998476951563913, 0.9993908270190958, 0.9986295347545738, 0.9975640502598242,
		0.9961946980917455, 0.9945218953682733, 0.9925461516413221, 0.9902680687415704, 0.9876883405951378,
		0.984807753012208, 0.981627183447664, 0.9781476007338057, 0.9743700647852352, 0.9702957262759965,
		0.9659258262890683, 0.9612616959383189, 0.9563047559630355, 0.9510565162951536, 0.9455185755993168,
		0.9396926207859084, 0.9335804264972017, 0.9271838545667874, 0.9205048534524403, 0.9135454576426009,
		0.90630778703665, 0.8987940462991669, 0.8910065241883679, 0.8829475928589269, 0.8746197071393959,
		0.8660254037844387, 0.8571673007021123, 0.8480480961564261, 0.838670567945424, 0.8290375725550417,
		0.8191520442889917, 0.8090169943749475, 0.7986355100472927, 0.788010753606722, 0.777145961456971,
		0.766044443118978, 0.7547095802227721, 0.7431448254773942, 0.7313537016191706, 0.7193398003386511,
		0.7071067811865476, 0.6946583704589971, 0.6819983600624986, 0.6691306063588583, 0.6560590289905073,
		0.6427876096865395, 0.6293203910498374, 0.6156614753256584, 0.6018150231520482, 0.5877852522924732,
		0.5735764363510459, 0.5591929034707469, 0.5446390350150273, 0.5299192642332049, 0.5150380749100544,
		0.49999999999999994, 0.48480962024633717, 0.4694715627858907, 0.45399049973954686, 0.4383711467890773,
		0.4226182617406995, 0.40673664307580043, 0.39073112848927377, 0.37460659341591224, 0.3583679495453002,
		0.3420201433256689, 0.3255681544571566, 0.3090169943749475, 0.2923717047227366, 0.2756373558169992,
		0.258819045102521, 0.24192189559966773, 0.2249510543438652, 0.20791169081775931, 0.19080899537654497,
		0.17364817766693028, 0.15643446504023098, 0.13917310096006533, 0.12186934340514755, 0.10452846326765373,
		0.0871557427476582, 0.06975647374412552, 0.05233595624294381, 0.03489949670250114, 0.01745240643728344, 0.0,
		-0.017452406437283637, -0.0348994967025009, -0.052335956242943564, -0.06975647374412527,
		-0.08715574274765794, -0.1045284632676535, -0.12186934340514731, -0.13917310096006552, -0.15643446504023073,
		-0.17364817766693047, -0.19080899537654472, -0.2079116908177595, -0.22495105434386498, -0.2419218955996675,
		-0.2588190451025208, -0.275637355816999, -0.29237170472273677, -0.3090169943749473, -0.32556815445715676,
		-0.34202014332566866, -0.35836794954530043, -0.374606593415912, -0.39073112848927355, -0.4067366430758002,
		-0.4226182617406993, -0.43837114678907746, -0.4539904997395467, -0.46947156278589086, -0.48480962024633695,
		-0.5000000000000001, -0.5150380749100542, -0.5299192642332048, -0.5446390350150271, -0.5591929034707467,
		-0.5735764363510462, -0.587785252292473, -0.6018150231520484, -0.6156614753256582, -0.6293203910498376,
		-0.6427876096865393, -0.656059028990507, -0.6691306063588582, -0.6819983600624984, -0.6946583704589974,
		-0.7071067811865475, -0.7193398003386512, -0.7313537016191705, -0.7431448254773944, -0.754709580222772,
		-0.7660444431189779, -0.7771459614569706, -0.7880107536067221, -0.7986355100472928, -0.8090169943749473,
		-0.8191520442889916, -0.8290375725550418, -0.838670567945424, -0.848048096156426, -0.8571673007021121,
		-0.8660254037844385, -0.8746197071393959, -0.882947592858927, -0.8910065241883678, -0.8987940462991668,
		-0.9063077870366502, -0.913545457642601, -0.9205048534524403, -0.9271838545667873, -0.9335804264972016,
		-0.9396926207859084, -0.9455185755993168, -0.9510565162951535, -0.9563047559630353, -0.961261695938319,
		-0.9659258262890683, -0.9702957262759965, -0.9743700647852351, -0.9781476007338056, -0.981627183447664,
		-0.984807753012208, -0.9876883405951377, -0.9902680687415703, -0.9925461516413221, -0.9945218953682734,
		-0.9961946980917455, -0.9975640502598242, -0.9986295347545738, -0.9993908270190958, -0.9998476951563913,
		-1.0, -0.9998476951563913, -0.9993908270190958, -0.9986295347545738, -0.9975640502598243,
		-0.9961946980917455, -0.9945218953682734, -0.992546151641322, -0.9902680687415704, -0.9876883405951378,
		-0.9848077530122081, -0.9816271834476639, -0.9781476007338056, -0.9743700647852352, -0.9702957262759966,
		-0.9659258262890684, -0.9612616959383188, -0.9563047559630354, -0.9510565162951536, -0.945518575599317,
		-0.9396926207859083, -0.9335804264972017, -0.9271838545667874, -0.9205048534524405, -0.9135454576426011,
		-0.9063077870366498, -0.898794046299167, -0.891006524188368, -0.8829475928589271, -0.8746197071393956,
		-0.8660254037844386, -0.8571673007021123, -0.8480480961564261, -0.8386705679454243, -0.8290375725550416,
		-0.8191520442889918, -0.8090169943749476, -0.798635510047293, -0.7880107536067218, -0.7771459614569708,
		-0.7660444431189781, -0.7547095802227722, -0.7431448254773946, -0.7313537016191703, -0.7193398003386511,
		-0.7071067811865477, -0.6946583704589976, -0.6819983600624983, -0.6691306063588581, -0.6560590289905074,
		-0.6427876096865396, -0.6293203910498378, -0.6156614753256582, -0.6018150231520483, -0.5877852522924734,
		-0.5735764363510465, -0.5591929034707466, -0.544639035015027, -0.529919264233205, -0.5150380749100545,
		-0.5000000000000004, -0.4848096202463369, -0.4694715627858908, -0.45399049973954697, -0.4383711467890778,
		-0.4226182617406992, -0.40673664307580015, -0.3907311284892739, -0.37460659341591235, -0.35836794954530077,
		-0.3420201433256686, -0.3255681544571567, -0.3090169943749476, -0.29237170472273716, -0.27563735581699894,
		-0.2588190451025207, -0.24192189559966787, -0.22495105434386534, -0.20791169081775987, -0.19080899537654467,
		-0.1736481776669304, -0.15643446504023112, -0.13917310096006588, -0.12186934340514723, -0.10452846326765342,
		-0.08715574274765832, -0.06975647374412564, -0.05233595624294437, -0.034899496702500823,
		-0.01745240643728356
	};

	/**
	 * Shared generator for GetRand and GetRandRange. It stays null until RandomInit runs, so
	 * neither of those may be called before it.
	 */
	private static Random mRand = null;
	
	/**
	 * Each call replaces the generator with a new one, seeded by java.util.Random's default.
	 */
	public static void RandomInit(){
		mRand = new Random();
	}
	
	// 値を制限
	public static int LimitInt( int iVal, int iMin, int iMax ){
		// The min check runs before the max check, so when iMin > iMax the result is iMax. For
		// example, LimitInt(5, 10, 3) becomes 10 and then 3.
		int ret = iVal;
		if ( ret < iMin ) ret = iMin;
		if ( ret > iMax ) ret = iMax;
		return ret;
	}
	/**
	 * Same clamping for floats, in the same order. NaN fails both comparisons and comes back
	 * unchanged.
	 */
	public static float LimitFloat( float iVal, float iMin, float iMax ){
		float ret = iVal;
		if ( ret < iMin ) ret = iMin;
		if ( ret > iMax ) ret = iMax;
		return ret;
	}
	// ランダム取得
	public static int GetRand(int iRange){
		// Returns 0 to iRange-1. A zero or negative range returns 0 at once and never reaches
		// nextInt, which rejects bounds that are not positive.
		if ( iRange <= 0 ) return 0;
		return mRand.nextInt(iRange);
	}
	// 範囲指定ランダム取得
	public static int GetRandRange(int iMin, int iMax){
		// Both ends are inclusive. For (3, 5) the range is 3, nextInt gives 0 to 2, and adding
		// iMin yields 3 to 5. Equal bounds return iMin without using the generator. Callers must
		// pass iMin <= iMax, because a smaller iMax makes a range that is not positive, and
		// nextInt rejects it.
		int ret = iMin;
		if ( iMin != iMax ){
			int range = iMax - iMin + 1;
			ret = mRand.nextInt(range);
			ret += iMin;
		}
		return ret;
	}
	public static void SRLog( String iStr ){
	}
	public static void SRLogTag( String iTag, String iStr ){
	}
	/**
	 * The new thread only posts the request, so this returns at once. System.gc() runs later on
	 * the handler's thread, and the runtime may treat it only as a hint.
	 */
	public static void GarbageCollection(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						System.gc();
					}
				});
			}
		}).start();
	}

	/**
	 * The quotient is truncated toward zero, so the result keeps iVal1's sign. fModf(7.5f, 2f) has
	 * q = 3 and returns 1.5; fModf(-7.5f, 2f) has q = -3 and returns -1.5.
	 */
	public static float fModf( float iVal1, float iVal2 ){
		int q = (int)(iVal1/iVal2);
		return ( iVal1 - (float)q * iVal2 );
	}

	/**
	 * sinData is indexed by whole degrees, so only integer angles are supported. iVal % 360 wraps
	 * 370 to 10, but a negative iVal leaves a negative remainder and an index out of range, so
	 * angles must be non-negative. SinFloat(30) reads sinData[30], about 0.5.
	 */
	public static float SinFloat( int iVal ){
		return (float)sinData[iVal%360];
	}
	public static double SinDouble( int iVal ){
		return sinData[iVal%360];
	}
	/**
	 * Cosine reuses the sine table shifted by 90 degrees. CosFloat(0) reads sinData[90] = 1.0, and
	 * CosFloat(300) reads index 390 % 360 = 30, about 0.5. Angles must be non-negative here too.
	 */
	public static float CosFloat( int iVal ){
		return (float)sinData[(90+iVal)%360];
	}
	public static double CosDouble( int iVal ){
		return sinData[(90+iVal)%360];
	}
	/**
	 * A null array returns null, which callers can tell apart from the empty-string fallback.
	 */
	public static String Byte2String(byte[] iStr) {
		String  ret = "";
		if ( iStr == null) return( null );

		// UTF-8指定で文字列に変換する
		try {
			ret = new String(iStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// UTF-8指定できない場合は空文字を返す
		return ret;
	}
	/**
	 * Hit test with 10 pixels of slack on every side and inclusive edges. For iX = 100 and iW =
	 * 50, any iTx from 90 to 160 passes the horizontal check.
	 */
	public static boolean TouchCheck( int iTx, int iTy, int iX, int iY, int iW, int iH ){
		int detect = 10;
		return ( (iX-detect <= iTx && iTx <= iX+detect+iW) && (iY-detect <= iTy && iTy <= iY+detect+iH) );
	}

	// 変換処理
	public static int MulRate( int num ) {
		// Scales a base value by Global.gScreenRate and truncates toward zero. With a rate of 1.5,
		// MulRate(101) gives 151 (from 151.5).
		return (int)(num * Global.gScreenRate);
	}

	public static int DivRate( int num ) {
		// Also truncated, so the int pair does not round-trip exactly. With a rate of 1.5,
		// DivRate(151) gives 100, and MulRate(100) then gives 150.
		return (int)(num / Global.gScreenRate);
	}

	/**
	 * The float versions skip truncation, so MulRateF and DivRateF invert each other apart from
	 * float rounding.
	 */
	public static float MulRateF( float num ) {
		return num * Global.gScreenRate;
	}

	public static float DivRateF( float num ) {
		return num / Global.gScreenRate;
	}

	// 文字数取得.半角は1文字
	public static int getStringLength(String str) {
		// Counts display width. Each char outside printable ASCII (space to tilde) and outside the
		// half-width katakana range counts 2; every other char counts 1, so "aあ" measures 3. The
		// count is per char, so a character outside the BMP becomes two surrogate chars and counts
		// 4.
		int num = 0;
		char chs[] = new char[1];
		for (char ch : str.toCharArray()) {
			chs[0] = ch;
			// The class is negated, so a match means the char lies outside both half-width ranges.
			// The * still lets the one-char string match as a whole.
			if (new String(chs).matches("[^ -~｡-ﾟ]*")) {
				num += 2;
			} else {
				num += 1;
			}
		}

		return num;
	}

	// 全角半角空白文字の削除
	public static String zenTrim( String str ) {
		// 半角
		String ret = str;
		ret.trim();
		// 全角
		return ret.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
	}

	// マーク確認
	public static boolean markOnlyCheck( String str ){
		// True when every char is ASCII punctuation from the four ranges below, which together
		// cover all printable non-space ASCII except digits and letters. "!?" returns true. A
		// space, digit, letter or non-ASCII char makes the result false. An empty string has max
		// == num == 0 and returns true.
		int max = str.length();
		int num = 0;
		for ( int idx=0; idx<max; idx++ ){
			char c = str.charAt( idx );
			if ( ('!' <= c && c <= '/') ){
				num++;
			} else if ( (':' <= c && c <= '@') ){
				num++;
			} else if ( ('[' <= c && c <= '`') ){
				num++;
			} else if ( ('{' <= c && c <= '~') ){
				num++;
			}
		}
		return ( max == num );
	}

	// MD5を取得する
	public static String getMD5( String str ) {
		// The string is hashed in the platform's default charset, so non-ASCII input can give
		// different digests where that charset differs. The result is 32 lowercase hex digits.
		try {
			MessageDigest digest = MessageDigest.getInstance( "MD5" );
			digest.update( str.getBytes() );
			byte[] md = digest.digest();
			StringBuffer hex = new StringBuffer();
			int max = md.length;
			for ( int idx=0; idx<max; idx++ ){
				// Masking with 0xff undoes sign extension: byte -1 becomes 255 and prints as "ff"
				// rather than "ffffffff".
				hex.append( String.format("%02x", (int) md[idx] & 0xff) );
			}
			return hex.toString();
		}
		catch( NoSuchAlgorithmException e ) {
			e.printStackTrace();
			// A real digest is never empty, so callers can test for this empty result.
			return "";
		}
	}

	// タッチトリガを取得する
	public static boolean isTouchTrig( Scene scene, int x, int y, int w, int h ){
		// Width and height become inclusive right and bottom edges, so a box of width w accepts w
		// + 1 pixel columns, x through x + w.
		return isTouchTrig4p( scene, x, y, x+w, y+h );
	}

	// タッチトリガを取得する( 四頂点 )
	public static boolean isTouchTrig4p( Scene scene, int left, int top, int right, int bottom ){
		// A hit is possible only on a frame where scene.mTouchTrig is set. The touch position is
		// truncated to ints, and the bounds test has no slack, unlike TouchCheck.
		if ( scene.mTouchTrig ){
			int tx = (int)(scene.mTouchPos.x);
			int ty = (int)(scene.mTouchPos.y);
			return ( left<=tx && tx<=right &&  top<=ty && ty<=bottom );
		}
		return ( false );
	}

	public static int getStockStarNum(){
		// Tiers: below level 2 gives 1, levels 2 to 4 give 2, 5 to 7 give 3, and 8 and up give 4.
		// Some branch always overwrites the initial 2. The texts getLevelUpDesc returns for levels
		// 2, 5 and 8 announce these steps.
		int num = 2;
		if ( Global.gSave.saveData.level >= 8 ){
			num = 4;
		}
		else if ( Global.gSave.saveData.level >= 5 ){
			num = 3;
		}
		else if( Global.gSave.saveData.level >= 2 ){
			num = 2;
		}
		else {
			num = 1;
		}
		return( num );
	}

	public static int getInvicibleTime(){
		// Returns 60 times 5, 10, 15 or 20 for levels below 3, 3 to 5, 6 to 8, and 9 and up, which
		// is 300, 600, 900 or 1200. The texts for levels 3, 6 and 9 describe these as 10, 15 and
		// 20 seconds.
		int count = 60 * 5;
		if ( Global.gSave.saveData.level >= 9 ){
			count = 60 * 20;
		}
		else if ( Global.gSave.saveData.level >= 6 ){
			count = 60 * 15;
		}
		else if( Global.gSave.saveData.level >= 3 ){
			count = 60 * 10;
		}
		return( count );
	}

	public static int getContinueNum(){
		// Level 0 and below gives 0, levels 1 to 3 give 1, 4 to 6 give 2, and 7 and up give 3. The
		// texts for levels 1, 4 and 7 announce these counts.
		int num = 1;
		if ( Global.gSave.saveData.level >= 7 ){
			num = 3;
		}
		else if ( Global.gSave.saveData.level >= 4 ){
			num = 2;
		}
		else if( Global.gSave.saveData.level >= 1 ){
			num = 1;
		}
		else {
			num = 0;
		}
		return( num );
	}

	/**
	 * Alpha goes in the top byte, then blue and green, with red in the low byte. Inputs are not
	 * masked, so each must be 0 to 255 or it spills into the next channel. COLOR_RGBA(255, 0, 0,
	 * 255) gives 0xFF0000FF.
	 */
	public static int COLOR_RGBA( int r, int g, int b, int a )
	{
		return( ( a<<24 | b<<16 | g<<8 | r )&0xffffffff );
	}

	public static int COLOR_PA( int col, int a )
	{
		// ORs alpha into col's top byte, so that byte of col should be zero. col 0x000000FF with a
		// = 128 gives 0x800000FF.
		return( ( a<<24 | col )&0xffffffff );
	}

	public static  void HeartMinus() {
		// Spending a heart from a full stock starts the revive countdown: the timer resets to a
		// full period and the wall-clock stamp is taken now. Below the maximum the stamp is left
		// alone, so a countdown already running keeps its progress.
		if ( Global.gHeart >= Define.kHeartMax ){
			Global.gHeartReviveTime = Define.HEART_REVIVE_TIME;
			Global.gSave.saveData.heartReviveTime = System.currentTimeMillis();
		}
		// The count stops at zero, and it is saved even when it was already zero.
		if ( Global.gHeart > 0 ) Global.gHeart--;
		// ハート保存
		Global.gSave.saveData.heart = Global.gHeart;
		Global.gSave.saveExec();
	}

	public static  void HeartReviveTimeCheck() {
		// While full, the count is clamped and the stamp renewed, so time spent full never counts
		// toward recovery.
		if ( Global.gHeart >= Define.kHeartMax ){
			SRLog("HeartReviveTimeCheck:HeartMax");
			Global.gHeart = Define.kHeartMax;
			Global.gHeartReviveTime = Define.HEART_REVIVE_TIME;
			Global.gSave.saveData.heartReviveTime = System.currentTimeMillis();
			// ハート保存
			Global.gSave.saveData.heart = Global.gHeart;
			Global.gSave.saveExec();
		}
		else {
			// Measures whole seconds since the stamp. A negative difference, as after the device
			// clock moves back, counts as zero, so no hearts are lost.
			long now = System.currentTimeMillis();
			long old = Global.gSave.saveData.heartReviveTime;
			long dif = now - old;
			if ( dif < 0 ) dif = 0;
			dif /= 1000;
			// 300秒ごとに1つ回復
			int addHeart = (int)(dif / Define.HEART_REVIVE_TIME_SEC);
			// Each full period adds one heart. With a 300-second period and 750 seconds elapsed,
			// addHeart is 2 and 150 seconds are left over.
			Global.gHeart += addHeart;
			SRLog("HeartReviveTimeCheck:addHeart + "+addHeart);
			// On reaching the maximum the leftover seconds are dropped and the stamp is renewed,
			// because no countdown runs while full.
			if ( Global.gHeart >= Define.kHeartMax ){
				Global.gHeart = Define.kHeartMax;
				Global.gSave.saveData.heartReviveTime = System.currentTimeMillis();
				Global.gHeartReviveTime = Define.HEART_REVIVE_TIME;
			}
			else {
				// Below the maximum the leftover is kept. The display timer counts down from a
				// full period at 60 units per leftover second, and the stamp moves back by those
				// seconds so the next check resumes partway through the period. With 150 seconds
				// left over, the stamp becomes now minus 150000 ms and the timer HEART_REVIVE_TIME
				// - 9000.
				Global.gHeartReviveTime = Define.HEART_REVIVE_TIME - 60L * ( dif % Define.HEART_REVIVE_TIME_SEC );
				Global.gSave.saveData.heartReviveTime = System.currentTimeMillis() - ( dif % Define.HEART_REVIVE_TIME_SEC )*1000L;
			}
			// ハート保存
			Global.gSave.saveData.heart = Global.gHeart;
			Global.gSave.saveExec();
		}
	}

	/**
	 * Picks the Japanese or English table by Global.gLangJp. Keys must match exactly, both tables
	 * hold the same keys, and an unknown key gives the empty string.
	 */
	public static String LS_TEXT( String iKey ){
		String ret = "";
		if ( Global.gLangJp ){
			if( iKey.compareTo("CM_TEXT") == 0 ){
				ret = "「Mr.Rockets 走」 絶賛プレイ中！いくぜ！世界レコード！ #MrRockets走 https://game.example/share";
			} else if( iKey.compareTo("TW_TITLE") == 0 ){
				ret = "みんなに自慢するかい？";
			} else if( iKey.compareTo("TW_TEXT") == 0 ){
				ret = "dist(糖)走ったぜ！グッシュガー！ #MrRockets走 ";
			} else if( iKey.compareTo("LV2_INFO") == 0 ){
				ret = "残機が1つになった！";
			} else if( iKey.compareTo("LV3_INFO") == 0 ){
				ret = "フライングスターが2個になった！";
			} else if( iKey.compareTo("LV4_INFO") == 0 ){
				ret = "フライングモードが10秒になった！";
			} else if( iKey.compareTo("LV5_INFO") == 0 ){
				ret = "残機が2つになった！";
			} else if( iKey.compareTo("LV6_INFO") == 0 ){
				ret = "フライングスターが3個になった！";
			} else if( iKey.compareTo("LV7_INFO") == 0 ){
				ret = "フライングモードが15秒になった！";
			} else if( iKey.compareTo("LV8_INFO") == 0 ){
				ret = "残機が3つになった！";
			} else if( iKey.compareTo("LV9_INFO") == 0 ){
				ret = "フライングスターが4個になった！";
			} else if( iKey.compareTo("LV10_INFO") == 0 ){
				ret = "フライングモードが20秒になった！";
			} else if( iKey.compareTo("POPUP_INFO") == 0 ){
				ret = "コインが全回復したぜ！グッシュガー！";
			} else if( iKey.compareTo("GET_COIN") == 0 ){
				ret = "コインを1枚ゲットしたぜ！";
			} else if( iKey.compareTo("YES") == 0 ){
				ret = "はい";
			} else if( iKey.compareTo("NO") == 0 ){
				ret = "いいえ";
			} else if( iKey.compareTo("Content") == 0 ){
				ret = "楽しんでますか？\nよかったら評価してあげてください！\nミスターロケッツも喜びます！";
			} else if( iKey.compareTo("Title") == 0 ){
				ret = "Mr.Rockets 走の評価";
			} else if( iKey.compareTo("Rate") == 0 ){
				ret = "ラジャー！";
			} else if( iKey.compareTo("No, Thanks") == 0 ){
				ret = "断る！";
			} else if( iKey.compareTo("Remind me later") == 0 ){
				ret = "もう少し待って！";
			} else if( iKey.compareTo("QuitTitle") == 0 ){
				ret = "Mr.Rockets 走";
			} else if( iKey.compareTo("QuitMsg") == 0 ){
				ret = "ゲームを終了してよろしいですか？";
			} else if( iKey.compareTo("QuitOK") == 0 ){
				ret = "OK";
			} else if( iKey.compareTo("QuitCancel") == 0 ){
				ret = "Cancel";
			}
		}
		else {
			if( iKey.compareTo("CM_TEXT") == 0 ){
				ret = "[Mr.Rockets Run] I'm playing happily. Bring it on! A World Record! #GalraNorRun https://game.example/share";
			} else if( iKey.compareTo("TW_TITLE") == 0 ){
				ret = "Do you inform everyone?";
			} else if( iKey.compareTo("TW_TEXT") == 0 ){
				ret = "I ran dist sugar! Good Sugar! #GalraNorRun ";
			} else if( iKey.compareTo("LV2_INFO") == 0 ){
				ret = "Remaining Lives was 1!";
			} else if( iKey.compareTo("LV3_INFO") == 0 ){
				ret = "Flying Star was 2!";
			} else if( iKey.compareTo("LV4_INFO") == 0 ){
				ret = "Flying Mode was 10 seconds.";
			} else if( iKey.compareTo("LV5_INFO") == 0 ){
				ret = "Remaining Lives was 2!";
			} else if( iKey.compareTo("LV6_INFO") == 0 ){
				ret = "Flying Star was 3!";
			} else if( iKey.compareTo("LV7_INFO") == 0 ){
				ret = "Flying Mode was 15 seconds.";
			} else if( iKey.compareTo("LV8_INFO") == 0 ){
				ret = "Remaining Lives was 3!";
			} else if( iKey.compareTo("LV9_INFO") == 0 ){
				ret = "Flying Star was 4!";
			} else if( iKey.compareTo("LV10_INFO") == 0 ){
				ret = "Flying Mode was 20 seconds.";
			} else if( iKey.compareTo("POPUP_INFO") == 0 ){
				ret = "A coin did a recovery! Good Sugar!";
			} else if( iKey.compareTo("GET_COIN") == 0 ){
				ret = "I got 1 coin! Good sugar!";
			} else if( iKey.compareTo("YES") == 0 ){
				ret = "Yes";
			} else if( iKey.compareTo("NO") == 0 ){
				ret = "No";
			} else if( iKey.compareTo("Content") == 0 ){
				ret = "Are you enjoying it?\nPlease review if you like.\nMr.Rockets is happily, too.";
			} else if( iKey.compareTo("Title") == 0 ){
				ret = "Mr.Rockets Run's Review";
			} else if( iKey.compareTo("Rate") == 0 ){
				ret = "I got it!";
			} else if( iKey.compareTo("No, Thanks") == 0 ){
				ret = "Turn down.";
			} else if( iKey.compareTo("Remind me later") == 0 ){
				ret = "Hold on a sec.";
			} else if( iKey.compareTo("QuitTitle") == 0 ){
				ret = "Mr.Rockets Run";
			} else if( iKey.compareTo("QuitMsg") == 0 ){
				ret = "Do you quit the game?";
			} else if( iKey.compareTo("QuitOK") == 0 ){
				ret = "OK";
			} else if( iKey.compareTo("QuitCancel") == 0 ){
				ret = "Cancel";
			}
		}
		return( ret );
	}

	/**
	 * Maps the level just reached to the next key, so level 1 gives LV2_INFO. Levels outside 1 to
	 * 9 give the empty string.
	 */
	public static String getLevelUpDesc( int iLv ){
		String desc = "";
		if ( iLv == 1 ) desc = Utl.LS_TEXT("LV2_INFO");
		else if ( iLv == 2 ) desc = Utl.LS_TEXT("LV3_INFO");
		else if ( iLv == 3 ) desc = Utl.LS_TEXT("LV4_INFO");
		else if ( iLv == 4 ) desc = Utl.LS_TEXT("LV5_INFO");
		else if ( iLv == 5 ) desc = Utl.LS_TEXT("LV6_INFO");
		else if ( iLv == 6 ) desc = Utl.LS_TEXT("LV7_INFO");
		else if ( iLv == 7 ) desc = Utl.LS_TEXT("LV8_INFO");
		else if ( iLv == 8 ) desc = Utl.LS_TEXT("LV9_INFO");
		else if ( iLv == 9 ) desc = Utl.LS_TEXT("LV10_INFO");
		return ( desc );
	}

	/**
	 * ClearAlertButtonFlag runs at once on the caller's thread. The dialog call is posted to
	 * MainActivity.mHandler from a new thread, so it runs later on the handler's thread and is not
	 * yet shown when this returns.
	 */
	public static void showDialog( final String iTitle, final String iMessage, final String iButton ){
		MainActivity.ClearAlertButtonFlag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						MainActivity.showDialog( iTitle, iMessage, iButton );
					}
				});
			}
		}).start();
	}

	/**
	 * Same order of steps as showDialog; both button labels are passed through unchanged.
	 */
	public static void show2ButtonDialog( final String iTitle, final String iMessage, final String iOK, final String iCancel ){
		MainActivity.ClearAlertButtonFlag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						MainActivity.show2ButtonDialog( iTitle, iMessage, iOK, iCancel );
					}
				});
			}
		}).start();
	}

	/**
	 * Same order of steps for three buttons; iNeutral is the third label.
	 */
	public static void show3ButtonDialog( final String iTitle, final String iMessage, final String iOK, final String iCancel, final String iNeutral ){
		MainActivity.ClearAlertButtonFlag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						MainActivity.show3ButtonDialog( iTitle, iMessage, iOK, iCancel, iNeutral );
					}
				});
			}
		}).start();
	}

	// Google Play 起動
	public static void OpenGooglePlay() {
		// Like the dialog helpers, this clears the flag first and then queues the store launch on
		// the handler's thread.
		MainActivity.ClearAlertButtonFlag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						MainActivity.OpenGooglePlay();
					}
				});
			}
		}).start();
	}

	// 共有送信
	public static void actionSend(final String mes, final Bitmap bmp) {
		// The posted call captures bmp by reference, so the bitmap must remain usable until that
		// call runs on the handler's thread.
		MainActivity.ClearAlertButtonFlag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						MainActivity.actionSend(mes, bmp);
					}
				});
			}
		}).start();
	}

	// Twitter 送信
	public static void twitterSend(final String mes) {
		// Same order of steps as the other helpers; only mes is forwarded.
		MainActivity.ClearAlertButtonFlag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						MainActivity.twitterSend(mes);
					}
				});
			}
		}).start();
	}

	// Facebook 送信
	public static void facebookSend(final String url) {
		// Same order of steps as the other helpers, forwarding url.
		MainActivity.ClearAlertButtonFlag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mHandler.post( new Runnable() {
					@Override
					public void run() {
						MainActivity.facebookSend(url);
					}
				});
			}
		}).start();
	}

	// 通知設定
    public static void setNotification( boolean fire ){
    	// Schedules or cancels the heart-refill alarm. A fire request while hearts are full does
    	// nothing and leaves any earlier alarm and notification in place.
    	Intent intent;
    	intent = new Intent( MainActivity.mActivity, AlarmBroadcastReceiver.class);

    	if ( fire && Global.gHeart >= Define.kHeartMax ){
    		// 3つ溜まった いまのうちは通知しない
    	}
    	else {
    		int notificationId = 0;
       	 	// Both branches target the same receiver with request code 0, so the cancel branch
       	 	// matches the PendingIntent that the fire branch registered. Intent matching ignores
       	 	// extras.
       	 	intent.putExtra("notificationId", notificationId);
    		AlarmManager alarm = (AlarmManager) MainActivity.mActivity.getSystemService( Context.ALARM_SERVICE );
    		if( fire ){
    			// FLAG_CANCEL_CURRENT replaces any pending broadcast with the same intent and
    			// request code, so only one refill alarm exists at a time.
    			PendingIntent pending = PendingIntent.getBroadcast( MainActivity.mActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
    			int h = Define.kHeartMax - (Global.gHeart + 1);	// 次の1つ溜まるまでのタイマー用
    			// The delay lasts until the stock is full: whole periods for the hearts after the
    			// next one, plus the next heart's remaining time, converted from 60 units per
    			// second to ms. With a maximum of 3, one heart, a 300-second period and 6000 units
    			// left, h is 1 and the delay is 300000 + 100000 = 400000 ms.
    			long timer = h*Define.HEART_REVIVE_TIME_SEC*1000L;
    			timer += (Global.gHeartReviveTime / 60L)*1000L;
    			SRLog( "setNotification : " + timer + "ms after" );
    			// RTC_WAKEUP takes an absolute wall-clock time, so the delay is added to the
    			// current time.
    			timer += System.currentTimeMillis();
    			alarm.set( AlarmManager.RTC_WAKEUP, timer, pending );
    		}
    		else{
    			PendingIntent pending = PendingIntent.getBroadcast( MainActivity.mActivity, 0, intent, 0 );
    			// After cancelling the alarm, this clears every notification the app has posted,
    			// not only the refill one.
    			alarm.cancel(pending);
    			// Notificationキャンセル
                NotificationManager nm = (NotificationManager)MainActivity.mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
    		}
    	}
    }
}
