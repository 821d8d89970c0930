/*
 * Saves one SaveData record to and loads it from app-private SharedPreferences under a fixed file
 * name. saveExec first copies Global.gHeart into the record, then writes every field and commits.
 * loadExec returns false when there is no saved record; otherwise it clears the record, reads each
 * key with a default, and pushes the loaded heart back into Global.gHeart. mActivity must be set
 * through setActivity before any save, load or existence check.
 */
package com.peldara.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.util.Utl;

public class Save {
	public SaveData saveData	= null;

	/**
	 * Inner class. Each field has exactly one key constant below, and both save and load cover all
	 * of them.
	 */
	public class SaveData{
		public long highScore;
		public long sendScore;
		public boolean sendError;
		public int	heart;
		public long heartReviveTime;
		public long totalLength;
		public int	level;
		public int	control;
		public int sound;
		public int help;
		public int gameCount;
		public boolean noReview;
		public boolean endReview;

		public SaveData(){
			clear();
		}
		public void clear(){
			highScore = 0;
			sendScore = 0;
			sendError = false;
			heart = 0;
			// A fresh record uses the current time in milliseconds, but a missing key on load
			// gives 0 instead.
			heartReviveTime = System.currentTimeMillis();
			totalLength = 0;
			level = 0;
			control = 0;
			sound = 0;
			help = 0;
			gameCount = 0;
			noReview = false;
			endReview = false;
		}
	}

	public static final String	kSaveFileName	= "GalraNorRunSave";
	public static final String	kSaveHighScore	= "HighScore";
	public static final String	kSaveSendScore	= "SendScore";
	public static final String	kSaveSendError	= "SendError";
	public static final String	kSaveHeart		= "Heart";
	public static final String	kSaveHeartReviveTime	= "HeartReviveTime";
	public static final String	kSaveTotalLength	= "TotalLength";
	public static final String	kSaveLevel		= "Level";
	public static final String	kSaveControl	= "Control";
	public static final String	kSaveSound		= "Sound";
	public static final String	kSaveHelp		= "Help";
	public static final String	kSaveGameCount	= "GameCount";
	public static final String	kSaveNoReview	= "NoReview";
	public static final String	kSaveEndReview	= "EndReview";

	/**
	 * Static, so it is shared by all Save instances, and the last setActivity call wins.
	 */
	private static MainActivity	mActivity	= null;

	public Save(){
		saveData = new SaveData();
	}

	public void  setActivity(MainActivity  act){
		mActivity	= act;
	}

	public void saveExec(){
		// Heart is kept in Global during play and copied into the record only here.
		saveData.heart = Global.gHeart;
		saveExecCore(this.saveData);
		Utl.SRLog( "save data:saved" );
	}

	private static void saveExecCore( SaveData myData ){

		SharedPreferences			pref	= mActivity.getSharedPreferences( kSaveFileName, Context.MODE_PRIVATE );
		SharedPreferences.Editor	edit	= pref.edit();
		edit.putLong( kSaveHighScore, myData.highScore );
		edit.putLong( kSaveSendScore, myData.sendScore );
		edit.putBoolean( kSaveSendError, myData.sendError );
		edit.putInt( kSaveHeart, myData.heart );
		edit.putLong( kSaveHeartReviveTime, myData.heartReviveTime );
		edit.putLong( kSaveTotalLength, myData.totalLength );
		edit.putInt( kSaveLevel, myData.level );
		edit.putInt( kSaveControl, myData.control );
		edit.putInt( kSaveSound, myData.sound );
		edit.putInt( kSaveHelp, myData.help );
		edit.putInt( kSaveGameCount, myData.gameCount );
		edit.putBoolean( kSaveNoReview, myData.noReview );
		edit.putBoolean( kSaveEndReview, myData.endReview );
		// commit writes synchronously; its boolean result is not used.
		edit.commit();
	}
	public boolean loadExec(){
		// The HighScore key stands for the whole record. All keys are written together, so after
		// any saveExec every key is present.
		if( !isExistSaveData() ){
			Utl.SRLog( "save data:nothing" );
			return false;
		}

		// Clearing first resets the fields, and every field is then overwritten by its stored
		// value or its default.
		this.saveData.clear();
		loadExecCore(this.saveData);
		Utl.SRLog( "save data:loaded" );
		return true;
	}
	public boolean isExistSaveData(){
		SharedPreferences			pref	= mActivity.getSharedPreferences( kSaveFileName, Context.MODE_PRIVATE );
		return pref.contains( kSaveHighScore );
	}

	private static void loadExecCore( SaveData myData ){

		SharedPreferences pref = mActivity.getSharedPreferences( kSaveFileName, Context.MODE_PRIVATE );
		myData.highScore = pref.getLong( kSaveHighScore, 0 );
		myData.sendScore = pref.getLong( kSaveSendScore, 0 );
		myData.sendError = pref.getBoolean( kSaveSendError, false );
		myData.heart = pref.getInt( kSaveHeart, 0 );
		myData.heartReviveTime = pref.getLong( kSaveHeartReviveTime, 0 );
		myData.totalLength = pref.getLong( kSaveTotalLength, 0 );
		myData.level = pref.getInt( kSaveLevel, 0 );
		myData.control = pref.getInt( kSaveControl, 0 );
		myData.sound = pref.getInt( kSaveSound, 0 );
		myData.help = pref.getInt( kSaveHelp, 0 );
		myData.gameCount = pref.getInt( kSaveGameCount, 0 );
		myData.noReview = pref.getBoolean( kSaveNoReview, false );
		myData.endReview = pref.getBoolean( kSaveEndReview, false );

		// Makes the loaded heart count live in Global.
		Global.gHeart = myData.heart;
	}

}
