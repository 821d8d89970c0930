/*
 * Wraps a native audio engine behind integer sound ids. Each constant indexes two arrays: mId
 * holds the handle from loading that asset, and mSeId holds the handle from its latest playback.
 * Until load runs every mId entry is -1, so play calls do nothing. Every play path returns early
 * when the saved sound setting is 1. The last started background track is kept in mBgmNo, so
 * pause, resume, stop and playing checks act on that track. SoundUpdate pumps the engine and is
 * called from SceneManager.exec each frame.
 */
package com.peldara.system;

import android.content.res.AssetManager;

public class SoundManager {
	/**
	 * Each constant is an index into mId and mSeId; a new sound needs an index below kSoundNumMax,
	 * a larger kSoundNumMax, and its own load line.
	 */
	public static final int kSound_jingle03 = 0;
	public static final int kSound_se_kettei = 1;
	public static final int kSound_se_cansel = 2;
	public static final int kSound_se_pause = 3;
	public static final int kSound_v_level_up = 4;
	public static final int kSound_v_new_record = 5;

	public static final int kSound_v_count3 = 6;
	public static final int kSound_v_count2 = 7;
	public static final int kSound_v_count1 = 8;
	public static final int kSound_v_count_go1 = 9;

	public static final int kSound_se_jump2 = 10;

	public static final int kSound_se_sryding = 11;
	public static final int kSound_v_damage1 = 12;
	public static final int kSound_v_damage2 = 13;
	public static final int kSound_v_damage3 = 14;
	public static final int kSound_v_dead1 = 15;
	public static final int kSound_v_dead2 = 16;
	public static final int kSound_v_dead3 = 17;
	public static final int kSound_se_hikou = 18;
	public static final int kSound_se_eat6 = 19;
	public static final int kSound_se_sp_eat = 20;
	public static final int kSound_se_geiji_max = 21;
	public static final int kSound_se_1up = 22;
	public static final int kSound_se_rakka_ueki = 23;
	public static final int kSound_se_rakka_niku = 24;
	public static final int kSound_se_rakka_ball = 25;
	public static final int kSound_se_obj_hakai = 26;
	public static final int kSound_v_rikimi4 = 27;
	public static final int kSound_v_rikimi6 = 28;
	public static final int kSound_v_rikimi9 = 29;
	public static final int kSound_v_yahoo1 = 30;
	public static final int kSound_v_yahoo2 = 31;
	public static final int kSound_v_yes = 32;

	public static final int kSound_wind_in = 33;
	public static final int kSound_v_sugar = 34;

	public static final int kSound_bgm_fly_mode = 35;
	public static final int kSound_bgm_main_intro = 36;
	public static final int kSound_bgm_main = 37;

	/**
	 * Sizes both handle arrays and is the count given to nativeSoundInit.
	 */
	public static final int kSoundNumMax = 38;

	/**
	 * Prefix for every asset path built in load.
	 */
	private static final String kSoundFolder = "a/";

	private static SoundManager mInstance = null;

	private boolean mLoad = false;
	private boolean mPause = false;

	/**
	 * -1 until the first playBgm or playBgmCombi; stopBgm does not reset it, so later checks still
	 * refer to the last track.
	 */
	private int mBgmNo = -1;

	/**
	 * Load handles per sound; an entry of -1 makes every play method skip that sound.
	 */
	private int[] mId = new int[kSoundNumMax];
	/**
	 * Only the latest playback handle per sound is kept, so stopSe stops just the most recent
	 * instance of a sound started more than once.
	 */
	private int[] mSeId = new int[kSoundNumMax];

	private SoundManager() {
		mLoad = false;
		mPause = false;
		mBgmNo = -1;
		for (int idx = 0; idx < kSoundNumMax; idx++) {
			mId[idx] = -1;
		}
		// The native side is sized before load can register any sound data.
		nativeSoundInit(kSoundNumMax);
	}

	public static SoundManager getInstance() {
		if (mInstance == null) {
			mInstance = new SoundManager();
		}
		return mInstance;
	}

	/**
	 * Releases the native engine before dropping the singleton; the next getInstance reinitialises
	 * it, and load must run again before sounds play.
	 */
	public static void deleteInstance() {
		if (mInstance != null) {
			mInstance.destroy();
		}
		mInstance = null;
	}

	public void destroy() {
		mLoad = false;
		nativeSoundDestroy();
	}

	/**
	 * mLoad is set before loading starts, so isLoad reports true as soon as this method begins.
	 */
	public void load() {
		mLoad = true;

		AssetManager am = Global.gActivity.getAssets();
		mId[kSound_jingle03] = loadSoundData(am, kSoundFolder + "jingle03.wav");

		mId[kSound_se_kettei] = loadSoundData(am, kSoundFolder + "se_kettei.wav");
		mId[kSound_se_cansel] = loadSoundData(am, kSoundFolder + "se_cansel.wav");
		mId[kSound_se_pause] = loadSoundData(am, kSoundFolder + "se_pause.wav");

		mId[kSound_v_level_up] = loadSoundData(am, kSoundFolder + "v_level_up.wav");
		mId[kSound_v_new_record] = loadSoundData(am, kSoundFolder + "v_new_record.wav");

		mId[kSound_v_count3] = loadSoundData(am, kSoundFolder + "v_count3.wav");
		mId[kSound_v_count2] = loadSoundData(am, kSoundFolder + "v_count2.wav");
		mId[kSound_v_count1] = loadSoundData(am, kSoundFolder + "v_count1.wav");
		mId[kSound_v_count_go1] = loadSoundData(am, kSoundFolder + "v_count_go1.wav");

		mId[kSound_se_jump2] = loadSoundData(am, kSoundFolder + "se_jump2.wav");

		mId[kSound_se_sryding] = loadSoundData(am, kSoundFolder + "se_sryding.wav");
		mId[kSound_v_damage1] = loadSoundData(am, kSoundFolder + "v_damage1.wav");
		mId[kSound_v_damage2] = loadSoundData(am, kSoundFolder + "v_damage2.wav");
		mId[kSound_v_damage3] = loadSoundData(am, kSoundFolder + "v_damage3.wav");
		mId[kSound_v_dead1] = loadSoundData(am, kSoundFolder + "v_dead1.wav");
		mId[kSound_v_dead2] = loadSoundData(am, kSoundFolder + "v_dead2.wav");
		mId[kSound_v_dead3] = loadSoundData(am, kSoundFolder + "v_dead3.wav");
		mId[kSound_se_hikou] = loadSoundData(am, kSoundFolder + "se_hikou.wav");
		mId[kSound_se_eat6] = loadSoundData(am, kSoundFolder + "se_eat6.wav");
		mId[kSound_se_sp_eat] = loadSoundData(am, kSoundFolder + "se_sp_eat.wav");
		mId[kSound_se_geiji_max] = loadSoundData(am, kSoundFolder + "se_geiji_max.wav");
		mId[kSound_se_1up] = loadSoundData(am, kSoundFolder + "se_1up.wav");
		mId[kSound_se_rakka_ueki] = loadSoundData(am, kSoundFolder + "se_rakka_ueki.wav");
		mId[kSound_se_rakka_niku] = loadSoundData(am, kSoundFolder + "se_rakka_niku.wav");
		mId[kSound_se_rakka_ball] = loadSoundData(am, kSoundFolder + "se_rakka_ball.wav");
		mId[kSound_se_obj_hakai] = loadSoundData(am, kSoundFolder + "se_obj_hakai.wav");
		mId[kSound_v_rikimi4] = loadSoundData(am, kSoundFolder + "v_rikimi4.wav");
		mId[kSound_v_rikimi6] = loadSoundData(am, kSoundFolder + "v_rikimi6.wav");
		mId[kSound_v_rikimi9] = loadSoundData(am, kSoundFolder + "v_rikimi9.wav");
		mId[kSound_v_yahoo1] = loadSoundData(am, kSoundFolder + "v_yahoo1.wav");
		mId[kSound_v_yahoo2] = loadSoundData(am, kSoundFolder + "v_yahoo2.wav");
		mId[kSound_v_yes] = loadSoundData(am, kSoundFolder + "v_yes.wav");

		mId[kSound_wind_in] = loadSoundData(am, kSoundFolder + "wind_in.wav");
		mId[kSound_v_sugar] = loadSoundData(am, kSoundFolder + "v_sugar.wav");

		mId[kSound_bgm_fly_mode] = loadSoundData(am, kSoundFolder + "bgm_fly_mode.wav");
		// The intro and main constants load bgm_main1 and bgm_main2 respectively; playBgmCombi
		// chains these two.
		mId[kSound_bgm_main_intro] = loadSoundData(am, kSoundFolder + "bgm_main1.wav");
		mId[kSound_bgm_main] = loadSoundData(am, kSoundFolder + "bgm_main2.wav");
	}

	public boolean isLoad() {
		return mLoad;
	}

	/**
	 * Guarded by mPause, so a second call before resume does not pause again.
	 */
	public void pause() {
		if (mPause == false) {
			pauseBgm();
		}
	}

	/**
	 * Undoes pause(). A game left paused keeps its music paused until the player unpauses it.
	 */
	public void resume() {
		// mPause is cleared even when the music stays paused, so a later pause() takes effect
		// again.
		if (mPause == true) {
			mPause = false;
			if (!Global.gPauseFlag) {
				resumeBgm();
			}
		}
	}

	/**
	 * Acts only as a mute gate: it returns 0 when the saved setting is 1, and the caller's vol
	 * argument, not this value, is what reaches the engine.
	 */
	private float getVolume() {
		float vol = 1.0f;

		if (Global.gSave.saveData.sound == 1) {
			vol = 0.0f;
		}
		return vol;
	}

	public void playSe(int no) {
		playSe(no, false, 1.0f, 0);
	}

	public void playSeLoop(int no, boolean loop) {
		playSe(no, loop, 1.0f, 0);
	}

	public void playSeVol(int no, float vol) {
		playSe(no, false, vol, 0);
	}

	public void playSePrio(int no, int prio) {
		playSe(no, false, 1.0f, prio);
	}

	public void playSeVolPrio(int no, float vol, int prio) {
		playSe(no, false, vol, prio);
	}

	/**
	 * no must be in 0..kSoundNumMax-1. When muted, the method returns before mSeId is written, so
	 * the previous handle is kept.
	 */
	public void playSe(int no, boolean loop, float vol, int prio) {
		if (getVolume() == 0.0f) {
			return;
		}

		if (mId[no] != -1) {
			mSeId[no] = playAudio(mId[no], vol, loop);
		}
	}

	public void stopSe(int no) {
		stopAudio(mSeId[no]);
	}

	public void playBgm(int no) {
		playBgm(no, 1.0f);
	}

	/**
	 * Always loops. mBgmNo is updated before playback and the previous track is not stopped here.
	 */
	public void playBgm(int no, float vol) {
		if (getVolume() == 0.0f) {
			return;
		}
		if (mId[no] != -1) {
			mBgmNo = no;
			mSeId[no] = playAudio(mId[no], vol, true);
		}
	}

	/**
	 * Only the intro id plays chained with the main loop, and that handle is stored under the
	 * intro index. For example, playBgmCombi(kSound_bgm_main, 0.8f) goes to playBgm and loops only
	 * the main track.
	 */
	public void playBgmCombi(int no, float vol) {
		if (getVolume() == 0.0f) {
			return;
		}
		if (mId[no] != -1) {
			if (no != kSound_bgm_main_intro) {
				playBgm(no, vol);
			} else {
				mBgmNo = no;
				mSeId[no] = playCombiAudio(mId[kSound_bgm_main_intro], mId[kSound_bgm_main], vol);
			}
		}
	}

	/**
	 * False before any BGM was started; after that the answer comes from the native engine for the
	 * stored handle.
	 */
	public boolean isBgmPlaying() {
		if (mBgmNo == -1) {
			return false;
		} else if (isPlayingAudio(mSeId[mBgmNo]) == true) {
			return true;
		}
		return false;
	}

	/**
	 * The combined-play flag is cleared in the engine before the handle is stopped; mBgmNo stays
	 * set.
	 */
	public void stopBgm() {
		if (mBgmNo != -1) {
			clearCombiFlag();
			stopAudio(mSeId[mBgmNo]);
		}
	}

	public int getBgmNo() {
		return mBgmNo;
	}

	public void pauseBgm() {
		// Set even when no BGM was started, so pause() does nothing until resume or resumeBgm clears
		// it.
		mPause = true;
		if (mBgmNo != -1) {
			pauseAudio(mSeId[mBgmNo]);
		}
	}

	/**
	 * Unlike resume, this ignores Global.gPauseFlag and always clears mPause.
	 */
	public void resumeBgm() {
		mPause = false;
		if (mBgmNo != -1) {
			resumeAudio(mSeId[mBgmNo]);
		}
	}

	/**
	 * Native entry points; the int values they return and take are engine handles, not the sound
	 * constants.
	 */
	public native void nativeSoundInit(int soundNum);

	public native void nativeSoundDestroy();

	public native void nativeSoundUpdate();

	public native int createAudioPlayer(AssetManager aM, String iFileName);

	public native int loadSoundData(AssetManager aM, String iFileName);

	public native int playAudio(int no, float vol, boolean loop);

	public native int playCombiAudio(int noIntro, int noLoop, float vol);

	public native boolean isPlayingAudio(int no);

	public native void stopAudio(int no);

	public native void clearCombiFlag();

	public native void pauseAudio(int no);

	public native void resumeAudio(int no);

	/**
	 * Drives per-frame native audio processing.
	 */
	public void SoundUpdate() {
		nativeSoundUpdate();
	}
}
