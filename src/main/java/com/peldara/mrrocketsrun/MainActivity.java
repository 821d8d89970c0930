/*
 * Runs a landscape OpenGL game screen that ties the Android lifecycle, input, ads, Google Play
 * Games and sharing to the game's singleton managers. onCreate configures the window and AdColony,
 * then onInit wires the managers, builds the GL view and starts the first scene. onPause and
 * onResume suspend and restore the scene, sound, sensor, renderer thread and pause clock; a
 * broadcast receiver and focus changes can also restart play. Touches are reduced to a tap count
 * in Global plus raw events passed to the current scene. Static dialog and share helpers depend on
 * the static mActivity and mContext that onInit sets.
 */
package com.peldara.mrrocketsrun;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.GalraNor.scene.SceneLoading;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.peldara.gl.GLRenderer;
import com.peldara.gl.GLTextureLoader;
import com.peldara.gl.SRGLSurfaceView;
import com.peldara.system.Define;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.Scene;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.FileLoader;
import com.peldara.util.Utl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

/**
 * Also receives ad-attempt callbacks, because playAdColony passes this instance as the ad
 * listener.
 */
public class MainActivity extends BaseGameActivity implements AdColonyAdListener {

    /* ----------------------------------------------------------------------- */
    /* ////// static                                                   ////// */
    /* ----------------------------------------------------------------------- */
    static { System.loadLibrary("GalraNorRun"); }

    /* ----------------------------------------------------------------------- */
    /* ////// public                                                   ////// */
    /* ----------------------------------------------------------------------- */
    public static Context         mContext = null;
    /**
     * Set in onInit; the static helpers (dialogs, sharing, OpenGooglePlay) call through it, so
     * they only work after onInit has run.
     */
    public static MainActivity    mActivity = null;
    /**
     * handleMessage ignores every message, so only Runnables posted to this handler have any
     * effect on the main thread.
     */
    public static Handler         mHandler = null;
    public static boolean         mMultiTouch = false;


    /* ----------------------------------------------------------------------- */
    /* ////// private "static"                                         ////// */
    /* ----------------------------------------------------------------------- */
    private static SRGLSurfaceView mGLSView = null;
    /**
     * Static fields outlive an activity instance, which is why onInit stops any existing renderer
     * thread before replacing it.
     */
    private static GLRenderer      mGLRenderer = null;
    private static FrameLayout     mFrameLayout = null;
    private static SensorManager   mSensorManager = null;
    private static Sensor          mSensor = null;

    // ダイアログボタンフラグ
    private static boolean         mAlertDialogOk = false;
    /**
     * Each flag is raised by its dialog button listener, read by polling through the
     * isAlertDialog* getters, and reset by ClearAlertButtonFlag whenever a new dialog is shown.
     */
    private static boolean         mAlertDialogCancel = false;
    private static boolean         mAlertDialogNeutral = false;

    /* ----------------------------------------------------------------------- */
    /* ////// private                                                  ////// */
    /* ----------------------------------------------------------------------- */
    private GestureDetector       mGestureDetector;

    /**
     * Written by the gesture listener during mGestureDetector.onTouchEvent and read straight
     * afterwards in onTouchEvent, which clears both flags first on every event.
     */
    private boolean               mSingleTouch = false;
    private boolean               mDoubleTouch = false;
    /**
     * True while the quit dialog is open; onResume, the broadcast receiver and
     * onWindowFocusChanged all skip _resume while it is set.
     */
    private boolean               mDialogShow = false;
    /**
     * onPause sets this to mFocus || mDialogShow; _resume and onStop clear it, and
     * onWindowFocusChanged only restarts play while it is true.
     */
    private boolean               mLock = false;
    private boolean               mFocus = false;
    private KeyguardManager       mKey = null;
    /**
     * Public so game code can read the tilt value; it stays at its last value while the listener
     * is unregistered.
     */
    public float                  mAcceleY = 0.0f;
    /**
     * Records that game code asked for tilt input, so onResume re-registers the listener after
     * onPause removed it.
     */
    private boolean               mSensorStart = false;


    // GooglePlay Game Service
    public boolean mGPSignIn = false;
    /**
     * Set by either sign-in callback, which lets callers tell a finished attempt (failed or not)
     * from one still pending.
     */
    public boolean mSignInSeqEnd = false;


    /* ----------------------------------------------------------------------- */
    /* ////// BroadcastReceiver                                        ////// */
    /* ----------------------------------------------------------------------- */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    // Registered in onResume and unregistered in onPause, so it only sees broadcasts while the
	    // activity is resumed.
	    public void onReceive(Context context, Intent intent) {
	        Utl.SRLog("onReceive");
	        String action = intent.getAction();
	        // On unlock, play resumes unless the quit dialog is open.
	        if (action.equals(Intent.ACTION_USER_PRESENT)) {
	        	if( ! mDialogShow )_resume();
            } else
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // Headset plug changes restart play only if no dialog is open and onPause did not
                // set mLock.
                if( ! mDialogShow && !mLock )_resume();
            }

	    }
	};

    /* ----------------------------------------------------------------------- */
    /* ////// SensorEventListener                                      ////// */
    /* ----------------------------------------------------------------------- */
    private final SensorEventListener sensorlistener = new SensorEventListener() {

	    /* -----------------------------------------------------------------------
	     * 加速度センサーのY軸を反転・縮小して保持
	     */
	    public void onSensorChanged(SensorEvent event) {
	        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	        	// Flips the sign of the Y axis and scales it down by ten, e.g. values[1] = 9.8
	        	// gives mAcceleY = -0.98.
	        	mAcceleY =  event.values[1] * -1.0f;
	            mAcceleY /= 10.0f;
	        }
	    }

	    /* -----------------------------------------------------------------------
	     *
	     */
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {

	    }



    };

    /* ----------------------------------------------------------------------- */
    /* ////// SRGestureDetector                                        ////// */
    /* ----------------------------------------------------------------------- */
    private final SimpleOnGestureListener simpleOnGestureListener = new SimpleOnGestureListener() {
        @Override
        // 指で押さえた時
        public boolean onDown(MotionEvent e) { return super.onDown(e); }

        @Override
        // 指で押さえたまま動かしていない時
        public void onShowPress(MotionEvent e) { super.onShowPress(e); }

        @Override
        // すこし横にずらした時
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return super.onScroll(e1, e2, distanceX, distanceY); }

        @Override
        // 素早く指を離した時
        public boolean onSingleTapUp(MotionEvent e) { mSingleTouch = true; return super.onSingleTapUp(e); }

        @Override
        // シングルタップ確定時
        public boolean onSingleTapConfirmed(MotionEvent e) { mSingleTouch = true; return super.onSingleTapConfirmed(e); }

        // ダブルタップ時
        public boolean onDoubleTap(MotionEvent e) { mDoubleTouch = true; return super.onDoubleTap(e); }

        // ダブルタップ時
        public boolean onDoubleTapEvent(MotionEvent e) { mDoubleTouch = true; return super.onDoubleTapEvent(e); }

        @Override
        // 指で押さえたあとに早く移動させた時
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return super.onFling(e1, e2, velocityX, velocityY); }

        @Override
        // 指で長押しした時
        public void onLongPress(MotionEvent e) { super.onLongPress(e); }

    };

    /* ----------------------------------------------------------------------- */
    /* ////// MainActivity                                             ////// */
    /* ----------------------------------------------------------------------- */
    /*
     * 生成時
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面向きの強制設定
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

        // ステータスバー非表示
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // ソフトウェアキーボードの表示の仕方を決めます。ここではスクロールする移動させるようにしています。
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getActionBar().hide();
        // Hides the navigation and status bars in sticky immersive mode on top of the fullscreen
        // flag set above.
        SystemUIDissmiss();

        // AdColony
        AdColony.configure( this, "version:2.1,store:google", Define.ADCOLONY_APPID, Define.ADCOLONY_ZONEID );
        // The listener is added only after AdColony.configure has set up the SDK with this
        // activity.
        AdColony.addV4VCListener( adListener );

        // 初期化
        onInit();
    }

    /* ----------------------------------------------------------------------- */
    /*
     * ステータスバー隠す
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void SystemUIDissmiss() {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /* ----------------------------------------------------------------------- */
    /*
     * protected
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* ----------------------------------------------------------------------- */
    /*
     * 初期化処理
     */
    private void onInit() {


        // static system class initialize section
        mContext = getApplicationContext();
        // Created here on the main thread, so it is bound to the main looper.
        mHandler = new Handler() { public void handleMessage(Message msg) { } };
        mActivity = this;

        // The loaders and Global get the application context before any scene can load files or
        // textures.
        FileLoader.setContext( mContext );
        GLTextureLoader.setContext( mContext );
        Global.init();

        // Global.init runs first, then the activity is stored in Global.
        Global.setActivity( this ); // Activityのセット

        // Sprite/Scene設定
        Sprite.getInstance();
        FadeManager.getInstance();
        SoundManager.getInstance();



        // The frame layout is the sole content view; the GL view is added to it below.
        mFrameLayout = new FrameLayout( mContext );

        setContentView( mFrameLayout );


        // GLカスタムビューの設置
        if( mGLRenderer != null ) mGLRenderer.StopThread();
        // The renderer must exist before createGLView, which hands it to the new surface view.
        mGLRenderer = new GLRenderer( mContext );

        // GLViewの生成
        createGLView();

        // createGLView replaces the static mGLSView, so the newly built view is the one added
        // here.
        mFrameLayout.addView( mGLSView );
        // ビューの一番前に！
        mGLSView.setZOrderOnTop( true );

        // gestureの生成
        mGestureDetector = new GestureDetector( this, simpleOnGestureListener );
        // Keeps the keyguard service so onWindowFocusChanged can check whether the lock screen is
        // still restricting input.
        mKey = ( KeyguardManager )getSystemService( Context.KEYGUARD_SERVICE );

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The sensor is looked up here but only listened to once SetSensorListener is called.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        SceneManager.getInstance();
        SceneManager.mActivity = this;
	// A scene left over from an earlier instance is kept; SceneLoading is set only when the
	// manager has no current scene.
	if(SceneManager.getInstance().getCurrentScene() == null)
	    SceneManager.getInstance().setScene(new SceneLoading());

        Utl.SRLog( "onInit" );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * GLSurfaceView/mGLRendrer create
     */
    public void createGLView() {
        // GLSurfaceViewの生成
        mGLSView = new SRGLSurfaceView( mContext );

        // bit per pixel について
        // デフォルトは RGB_565。つまり（ R:5bit G:6bit B:5bit A:0bit 合計16bit ）
        // ものによっては描画が乱れる場合があるので、その場合は以下のキャッチを設定すればOK
        mGLSView.setEGLConfigChooser( 8,8,8,8,0,0 );

        // Holderの生成
        SurfaceHolder holder = mGLSView.getHolder();

        // セッター
        mGLSView.setRenderer( mGLRenderer );

        // viewを透過表示するためにPIXEL_FORMATをセットする! 
        holder.setFormat( PixelFormat.TRANSLUCENT );

    }

    /* ----------------------------------------------------------------------- */
    /*
     * GLSurfaceViewを取得
     */
    public SRGLSurfaceView getGLView() { return mGLSView; }

    /* ----------------------------------------------------------------------- */
    /*
     * センサーのイベントをセット
     */
    public void SetSensorListener() {
    	// Uses the game delay rate and sets the flag so later resumes register again
    	// automatically.
    	mSensorManager.registerListener(sensorlistener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    	mSensorStart = true;
    }

    /* ----------------------------------------------------------------------- */
    /*
     * センサーイベントのリスナー開放
     */
    public void StopSensorListener( boolean sleepFlag ) {
        // The listener is always unregistered; sleepFlag only decides whether the wish to listen
        // is forgotten, so onPause passes false to keep it for onResume.
        mSensorManager.unregisterListener(sensorlistener);
        if( sleepFlag ) {
        	mSensorStart = false;
        }
    }

    /* ----------------------------------------------------------------------- */
    /*
     * publics
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utl.SRLog( "onStart" );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * resume
     */
    private void _resume() {
        // Undoes each step of onPause's suspension: scene, scene actions, sound and sprites.
        SceneManager.getInstance().resume();
        Scene sc = SceneManager.getInstance().getCurrentScene();
        if( sc != null )sc.mActManager.cancelAllActionSuspend();
        SoundManager.getInstance().resume();
        Sprite.getInstance().resume();

        // スリープ起動の制限を初期化
        mLock = false;

        // _resume can run more than once per return to the game, from onResume, the receiver or a
        // focus change.
        Utl.SRLog( "_resume" );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Unlock, screen on, screen off and headset plug broadcasts are registered; onReceive acts
        // only on unlock and headset plug.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);    // スリープアクティベート
        filter.addAction(Intent.ACTION_SCREEN_ON);       // スクリーンオン
        filter.addAction(Intent.ACTION_SCREEN_OFF);      // スクリーンオフ
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The receiver must be registered here because onPause unregisters it on every pause.
        registerReceiver(this.mReceiver, filter);

        // 復帰
        if( ! mDialogShow ) _resume();

        // GLリジューム
        mGLSView.onResume();

        // Re-registers only if game code had turned the sensor on before the pause.
        if( mSensorStart )SetSensorListener();

        // AdColony
        AdColony.resume( this );

        // Converts the timestamp saved in onPause into elapsed pause time, e.g. paused at
        // 1,000,000 ms and resumed at 1,005,000 ms gives 5,000 ms.
        Global.gPauseTime = System.currentTimeMillis() - Global.gPauseTime;
        // A clock moved backwards would give a negative span, so it is clamped to zero.
        if( Global.gPauseTime < 0 ) Global.gPauseTime = 0;
        // ロード
        Global.gSave.loadExec();

        // ハート回復時間チェック
        Utl.HeartReviveTimeCheck();

        // 通知解除
        Utl.setNotification(false);

        // The renderer thread stopped in onPause starts again here, after the save data has been
        // loaded.
        mGLRenderer.StartThread();

        // Raised for game code to notice that a resume happened.
        Global.gResumeFlag = true;

        Utl.SRLog( "onResume" );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onPause
     */
    @Override
    protected void onPause() {
    	// ロックの設定
    	if( mFocus == false && mDialogShow == false ) mLock = false;
    	else mLock = true;

    	//　ソフトキーボードを隠す
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a focused view can supply the window token needed to hide the soft keyboard, so the
        // call is skipped when nothing has focus.
        View v = getCurrentFocus();
        if( v != null ) imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

        // The lock state and keyboard are handled before the superclass pause; the game subsystems
        // are paused after it.
        super.onPause();


        // Pairs with the registerReceiver in onResume.
        unregisterReceiver( mReceiver );
        // GLポーズ
        mGLSView.onPause();

        // Passing false keeps mSensorStart so onResume can re-register the listener.
        if( mSensorStart )StopSensorListener( false );

        SceneManager sc = SceneManager.getInstance();
        sc.setPause();
        Scene scene = sc.getCurrentScene();
        // Scene actions are suspended here and resumed by cancelAllActionSuspend in _resume.
        if( scene != null ) scene.mActManager.setAllActionSuspend();
        SoundManager.getInstance().pause();

        // AdColony
        AdColony.pause();

        // スレッドストップ
        mGLRenderer.StopThread();

        // Raised for game code to notice the pause; the timestamp stored next is read back by
        // onResume.
        Global.gPauseFlag = true;

        // 時間保存
        Global.gPauseTime = System.currentTimeMillis();
        // 通知設定
        Utl.setNotification(true);
        // Notifications are enabled while paused and turned off again in onResume.
        Utl.SRLog( "onPause" );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onStop
     */
    @Override
    protected void onStop() {
        // Once stopped, a later focus gain alone no longer triggers _resume through
        // onWindowFocusChanged.
        mLock = false;
        super.onStop();
        Utl.SRLog( "onStop" );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utl.SRLog( "onDestroy" );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * destroy
     */
    public void destroy( boolean mainFlag ) {
        // The view is removed from the layout before its static reference is dropped.
        if( mFrameLayout != null && mGLSView != null ) {
            mFrameLayout.removeView( mGLSView );
            mGLSView = null;
        }
        mFrameLayout  = null;
        // Managers are torn down and their singletons deleted, then Global and the loader caches
        // are cleared.
        SceneManager.getInstance().destroy();
        SceneManager.deleteInstance();
        Sprite.deleteInstance();
        FadeManager.deleteInstance();
        SoundManager.getInstance().destroy();
        SoundManager.deleteInstance();
        // systemclass
        Global.destroy();
        GLTextureLoader.clear();
        FileLoader.clear();

        // mainFlag decides whether the superclass onDestroy is called before finishing.
        if( mainFlag ) super.onDestroy();

        // After finishing, the process is ended with System.exit(0), so no lifecycle code runs
        // after this method.
        finish();
        System.gc();
        System.exit(0);
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onWindowFocusChanged
     */
    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
    	super.onWindowFocusChanged(hasFocus);

    	// onPause reads this to decide mLock.
    	mFocus = hasFocus;
    	// Resumes after a pause that had focus or a dialog, but only once the lock screen is gone,
    	// focus is back and no quit dialog is open.
    	if( mLock && !mKey.inKeyguardRestrictedInputMode() && mFocus && !mDialogShow ) _resume();

    	Utl.SRLog( "onWindowFocusChanged : " + hasFocus );
    }

    /* ----------------------------------------------------------------------- */
    /*
     * dispatchKeyEvent
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // Stays false for the back key, so back events are consumed here and never reach the
        // superclass.
        boolean    retFlag = false;

        // Every back event ends up here: ACTION_DOWN is ignored and any other action, normally the
        // key release, opens the quit dialog.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            // 押下以外で終了確認ダイアログを表示
            if( event.getAction() != KeyEvent.ACTION_DOWN ) {
	                // Built on the static mActivity, which onInit set to this instance.
	                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
	                dlgBuilder.setCancelable(true);
	                dlgBuilder.setTitle(Utl.LS_TEXT("QuitTitle"));
	                dlgBuilder.setMessage(Utl.LS_TEXT("QuitMsg"));

	                // Dismissing with the back key or an outside touch restores the game exactly
	                // like the cancel button does.
	                dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
	                        SceneManager.getInstance().resume();
	                        Scene sc = SceneManager.getInstance().getCurrentScene();
	                        if( sc != null )sc.mActManager.cancelAllActionSuspend();
	                        SoundManager.getInstance().resume();
	                        mDialogShow = false;
	                    }
	                  });

	                // Repeats the resume steps of _resume except for sprites, then clears
	                // mDialogShow so the automatic resume paths work again.
	                dlgBuilder.setNegativeButton(Utl.LS_TEXT("QuitCancel"), new DialogInterface.OnClickListener() {
	                    public void onClick( DialogInterface dialog, int which ) {
	                        SceneManager.getInstance().resume();
	                        Scene sc = SceneManager.getInstance().getCurrentScene();
	                        if( sc != null )sc.mActManager.cancelAllActionSuspend();
	                        SoundManager.getInstance().resume();
	                        mDialogShow = false;
	                    }
	                });

	                // Quitting enables notifications, finishes the activity and ends the process
	                // at once.
	                dlgBuilder.setPositiveButton(Utl.LS_TEXT("QuitOK"), new DialogInterface.OnClickListener() {
	                    public void onClick( DialogInterface dialog, int which ) {
                            Utl.setNotification(true);
	                        MainActivity.this.finish();
	                        System.gc();
	                        System.exit(0);
	                    }
	                });

	                dlgBuilder.create();
	                dlgBuilder.show();
	                // The game is paused after show is called; it stays paused until a dialog
	                // button is pressed or the dialog is cancelled.
	                SceneManager.getInstance().setPause();
	                Scene sc = SceneManager.getInstance().getCurrentScene();
	                if( sc != null )sc.mActManager.setAllActionSuspend();
	                SoundManager.getInstance().pause();
                    // Blocks _resume from onResume, the receiver and focus changes while the
                    // dialog is up.
                    mDialogShow = true;
            }
        } else {
            // Keys other than back keep their normal dispatch.
            retFlag = super.dispatchKeyEvent( event );
        }

        return    ( retFlag );
    }

	/* ----------------------------------------------------------------------- */
	/*
	 * Google API Client
	 */
	public void googlePlaySignIn() { beginUserInitiatedSignIn(); }
	/* ----------------------------------------------------------------------- */
	/*
	 * Google API Client
	 */
	public void googlePlaySignOut() { signOut(); }
	/* ----------------------------------------------------------------------- */
	/*
	 * Google API Client
	 */
	public boolean isGooglePlaySignIn() { return mGPSignIn; }
	/* ----------------------------------------------------------------------- */
	/*
	 * Google API Client
	 */
	public boolean isGooglePlaySignInSeqEnd() { return mSignInSeqEnd; }
	/* ----------------------------------------------------------------------- */
	/*
	 * Google API Client
	 */
	@Override
	public void onSignInFailed() {
		// A failed attempt still ends the sign-in sequence, so pollers of isGooglePlaySignInSeqEnd
		// stop waiting.
		mGPSignIn = false;
		mSignInSeqEnd = true;
		Utl.SRLog( "onSignInFailed" );
	}
	/* ----------------------------------------------------------------------- */
	/*
	 * Google API Client
	 */
	@Override
	public void onSignInSucceeded() {
		// Only after this do the leaderboard and achievement calls below do anything.
		mGPSignIn = true;
		mSignInSeqEnd = true;
	    Utl.SRLog( "onSignInSucceeded" );
	}

    /* ----------------------------------------------------------------------- *
     * 
     * リーダーボード表示
     *
     */
    public void dispLeaderBoard() {
        // Does nothing unless signed in; the result for request code 12345 is not handled in this
        // class.
        if( isGooglePlaySignIn() ) {
            startActivityForResult(
            		Games.Leaderboards.getLeaderboardIntent(getApiClient(), Define.LeaderBoardId),
            		12345 );
        }
    }

    /* ----------------------------------------------------------------------- *
     * 
     * スコアをリーダーボードに送信
     *
     */
    public void sendLeaderBoard( long point ) {
        // Scores are dropped silently when not signed in.
        if( isGooglePlaySignIn() ) {
            Games.Leaderboards.submitScore(getApiClient(), Define.LeaderBoardId, point);
        }
    }

	/* ----------------------------------------------------------------------- *
	 * 
	 * レベルに対応する実績IDを取得
	 *
	 */
	private String getAchivementString( int lv ) {
		// Any lv outside 0 to 9 falls through every branch and returns this empty string.
		String ret = "";

		// Levels map to the resource one higher, e.g. lv = 3 gives achievement_level_4; 0 maps to
		// the start achievement and 9 to the max one.
		if( lv == 0 ) ret = getString(R.string.achievement_start);
		else if( lv == 1 ) ret = getString(R.string.achievement_level_2);
		else if( lv == 2 ) ret = getString(R.string.achievement_level_3);
		else if( lv == 3 ) ret = getString(R.string.achievement_level_4);
		else if( lv == 4 ) ret = getString(R.string.achievement_level_5);
		else if( lv == 5 ) ret = getString(R.string.achievement_level_6);
		else if( lv == 6 ) ret = getString(R.string.achievement_level_7);
		else if( lv == 7 ) ret = getString(R.string.achievement_level_8);
		else if( lv == 8 ) ret = getString(R.string.achievement_level_9);
		else if( lv == 9 ) ret = getString(R.string.achievement_level_max);

		return ret;
	}

	/* ----------------------------------------------------------------------- *
	 * 
	 * 実績を解除
	 *
	 */
	public void sendAchivement( int lv ) {
		// The achievement ID is looked up from lv only when signed in.
		if( isGooglePlaySignIn() ) Games.Achievements.unlock(getApiClient(), getAchivementString(lv) );
	}

	/* ----------------------------------------------------------------------- *
	 * 
	 * 実績一覧表示
	 *
	 */
	public void dispAchivement() {
		// Shows the achievements list using the same request code as the leaderboard screen.
		if( isGooglePlaySignIn() ) startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 12345);
	}

    /* ----------------------------------------------------------------------- */
    /*
     * onCreateOptionsMenu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.main, menu );
        // Returning true makes the inflated menu show.
        return true;
    }

    /* ----------------------------------------------------------------------- */
    /*
     *  onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
            return true;
        }
        // Other items fall back to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts every event at zero taps, so a tap count lasts only for the event that produced
        // it.
        Global.gTouchNum = 0;
        mSingleTouch = false;
        mDoubleTouch = false;
        
        FadeManager fade = FadeManager.getInstance();
        // During a fade, touches are ignored completely, and gTouchNum stays zero.
        if( fade != null && fade.getFadeState() == FadeManager.kFadeStateNone ) {
        	
	        // タッチイベントの取得
	        mGestureDetector.onTouchEvent(event);
	
            // タッチフラグに変換
	        if( mDoubleTouch )Global.gTouchNum = 2;
	        // Checked after the double tap, so when both flags are set the single tap wins and
	        // gTouchNum is 1.
	        if( mSingleTouch )Global.gTouchNum = 1;
	
	        // Sceneに渡す
	        Scene sc = SceneManager.getInstance().getCurrentScene();
	        if( sc != null ) {
	            // Masking drops the pointer index bits, so multi-touch actions can be matched
	            // against the constants below.
	            switch( event.getAction() & MotionEvent.ACTION_MASK ) {
	                case MotionEvent.ACTION_DOWN: {
	                    sc.touchBegin(event);
	                    break;
	                }
	                case MotionEvent.ACTION_UP: {
	                    sc.touchEnd(event);
	                    break;
	                }
	                case MotionEvent.ACTION_MOVE: {
	                    sc.touchMove(event);
	                    break;
	                }
	                // An extra finger going down or up is passed to the same begin and end
	                // handlers as the first finger.
	                case MotionEvent.ACTION_POINTER_DOWN:{
	                    sc.touchBegin(event);
	                    break;
	                }
	                case MotionEvent.ACTION_POINTER_UP: {
	                    sc.touchEnd(event);
	                    break;
	                }
	                default:{ break;}
	            }
	        }
        }

        // Always returns false, whether or not the scene handled the event.
        return false;
    }

    /* ----------------------------------------------------------------------- */
    /*
     * playAdColony
     */
    public void playAdColony() {
        // This activity listens for the attempt result; adListener, added in onCreate, receives
        // the reward.
        AdColonyV4VCAd ad = new AdColonyV4VCAd().withListener( this );
        ad.show();
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onAdColonyAdStarted
     */
    public void onAdColonyAdStarted( AdColonyAd ad ) {
    }

    /* ----------------------------------------------------------------------- */
    /*
     * onAdColonyAdAttemptFinished
     */
    public void onAdColonyAdAttemptFinished( AdColonyAd ad ) {
    	// When no ad was shown there will be no reward callback, so the end flag is raised here to
    	// release whoever waits on it.
    	if( !ad.shown() ) {
    		Global.gV4VCEndFlag = true;
    	}
    }

    /* ----------------------------------------------------------------------- */
    /*
     * AdColonyV4VCListener
     */
    AdColonyV4VCListener adListener = new AdColonyV4VCListener() {
        @Override
        public void onAdColonyV4VCReward( AdColonyV4VCReward reward ) {
	    // Only a successful reward adds a heart; the end flag below is raised either way.
	    if( reward.success() ) {
	        // 成功
	        Global.gAdColonySuccess = true;
            // ハート増やす
            Global.gHeart ++;
            Utl.SRLog("onAdColonyV4VCReward:Heart++");
            // Clamped after incrementing, e.g. at kHeartMax the count goes one over and is set
            // back to kHeartMax, so the saved value never exceeds the cap.
            if( Global.gHeart > Define.kHeartMax )Global.gHeart = Define.kHeartMax;
            Global.gSave.saveData.heart = Global.gHeart;
            Global.gSave.saveExec();
        }

        // Signals game code that the rewarded-ad flow has finished.
        Global.gV4VCEndFlag = true;
        }
        
    };

    /* ----------------------------------------------------------------------- */
    /*
     * open google play
     */
    public static void OpenGooglePlay() {
        // Opens Define.URL with ACTION_VIEW through the static activity; no handler is caught if
        // none exists.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Define.URL));
        mActivity.startActivity(i);
    }

    /* ----------------------------------------------------------------------- *
     * 
     *  ClearAlertButtonFlag
     * 
     * ----------------------------------------------------------------------- */
    static public void ClearAlertButtonFlag() {
    	// Called at the start of each dialog helper, so a flag from an earlier dialog cannot look
    	// like an answer to the new one.
    	mAlertDialogOk = false;
    	mAlertDialogCancel = false;
    	mAlertDialogNeutral = false;
    }

    /* ----------------------------------------------------------------------- *
     * 
     * ダイアログ表示
     * 
     * ----------------------------------------------------------------------- */
    static public void showDialog( final String iTitle, final String iMessage, final String iButton ){
        // Static helper that needs mActivity and mContext from onInit; the message goes in a
        // centred custom TextView instead of the dialog's own message.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
    	TextView text = new TextView( mContext );
    	text.setGravity( Gravity.CENTER );
    	text.setTextColor( Color.BLACK );
    	text.setTextSize( 18.0f );
    	text.setText( iMessage );
    	
    	// Flags are cleared before the dialog exists, so polling callers see false until a button
    	// is pressed.
    	ClearAlertButtonFlag();
    	
    	// A null or empty title leaves the dialog without a title bar.
    	if( iTitle != null && iTitle.isEmpty() == false )dlgBuilder.setTitle( iTitle );
    	dlgBuilder.setView( text );
        // Not cancelable, so the dialog only closes through a button and one flag is always set
        // when it does.
        dlgBuilder.setCancelable( false );

        // The button just raises mAlertDialogOk; game code must poll isAlertDialogOk to react.
        dlgBuilder.setPositiveButton( iButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	mAlertDialogOk = true;
            }
        });

        AlertDialog dialog = dlgBuilder.create();
        // ダイアログを表示する
    	dialog.show();
    }

    /* ----------------------------------------------------------------------- *
     * 
     * ok判定
     * 
     * ----------------------------------------------------------------------- */
    static public boolean isAlertDialogOk() {
    	return mAlertDialogOk;
    }

    /* ----------------------------------------------------------------------- *
     * 
     * ダイアログ表示
     * 
     * ----------------------------------------------------------------------- */
    static public void show2ButtonDialog( final String iTitle, final String iMessage, final String iOK, final String iCancel ){
    	// Same setup as showDialog with OK and cancel buttons, each raising its own flag.
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
    	TextView text = new TextView( mContext );
    	text.setGravity( Gravity.CENTER );
    	text.setTextColor( Color.BLACK );
    	text.setTextSize( 18.0f );
    	text.setText( iMessage );
    	
    	ClearAlertButtonFlag();
    	
    	// Titles are handled as in showDialog: null or empty means no title.
    	if( iTitle != null && iTitle.isEmpty() == false )dlgBuilder.setTitle( iTitle );
    	dlgBuilder.setView( text );
        dlgBuilder.setCancelable( false );

    	dlgBuilder.setPositiveButton( iOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) { mAlertDialogOk = true; } });
        // Polled through isAlertDialogCancel.
        dlgBuilder.setNegativeButton( iCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) { mAlertDialogCancel = true; }
        });

        AlertDialog dialog = dlgBuilder.create();
        
        // ダイアログを表示する
    	dialog.show();
    }
    /* ----------------------------------------------------------------------- *
     * 
     * cancel判定
     * 
     * ----------------------------------------------------------------------- */
    static public boolean isAlertDialogCancel() {
    	return mAlertDialogCancel;
    }

    /* ----------------------------------------------------------------------- *
     * 
     * ダイアログ表示
     * 
     * ----------------------------------------------------------------------- */
    static public void show3ButtonDialog( final String iTitle, final String iMessage, final String iOK, final String iCancel, final String iNeutral ){
    	// Same setup as show2ButtonDialog with an extra neutral button.
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
    	TextView text = new TextView( mContext );
    	text.setGravity( Gravity.CENTER );
    	text.setTextColor( Color.BLACK );
    	text.setTextSize( 18.0f );
    	text.setText( iMessage );
    	
    	ClearAlertButtonFlag();
    	
    	if( iTitle != null && iTitle.isEmpty() == false )dlgBuilder.setTitle( iTitle );
    	dlgBuilder.setView( text );
        dlgBuilder.setCancelable( false );

    	dlgBuilder.setPositiveButton( iOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) { mAlertDialogOk = true; } });
        dlgBuilder.setNegativeButton( iCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) { mAlertDialogCancel = true; }
        });
    	// Polled through isAlertDialogNeutral.
    	dlgBuilder.setNeutralButton( iNeutral, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) { mAlertDialogNeutral = true; }
        });

        AlertDialog dialog = dlgBuilder.create();
        
        // ダイアログを表示する
    	dialog.show();
    }

    /* ----------------------------------------------------------------------- *
     * 
     * neutral判定
     * 
     * ----------------------------------------------------------------------- */
    static public boolean isAlertDialogNeutral() {
    	return mAlertDialogNeutral;
    }

    /* ----------------------------------------------------------------------- *
     * 
     * Capture
     * 
     * ----------------------------------------------------------------------- */
    public void screenCapture() {
    	// Reads back the current GL frame; the GL10 comes from GLTextureLoader, so this must run
    	// where that context is current, such as during rendering.
    	GL10 gl = GLTextureLoader.getGL10();
        int w, h;
    	w = Global.gHardwareWidth;
    	h = Global.gHardwareHeight;
    	// One int per pixel, so the byte buffer needs four bytes for each of the w*h pixels.
    	int screenshotSize = w * h;
    	ByteBuffer bb = ByteBuffer.allocate( screenshotSize * 4 );
    	// Native order makes each RGBA byte group read as one int; on a little-endian device bytes
    	// R,G,B,A become the int 0xAABBGGRR.
    	bb.order( ByteOrder.nativeOrder() );
    	// glReadPixels returns rows starting from the bottom of the screen; setPixels later
    	// reverses the row order.
    	gl.glReadPixels( 0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb );
    	int pixelsBuffer[] = new int[ screenshotSize ];
    	bb.asIntBuffer().get( pixelsBuffer );
    	int bufferValue, red, green, blue;
    	// setPixels below uses offset screenshotSize - w and stride -w, so it starts at the last
    	// GL row and walks back up, e.g. w=2, h=2 fills bitmap row 0 from indices 2 and 3 and row
    	// 1 from 0 and 1.
    	Global.gCaptureBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888);

    	// 赤と青を入れ替えてARGBに変換
    	for (int i = 0; i < screenshotSize; ++i)
    	{   
    		bufferValue = pixelsBuffer[ i ];

    		// Takes out the low three bytes so that red and blue can be swapped.
    		red = ( bufferValue & 0xff0000 ) >> 16;
    		blue =  bufferValue & 0x0000ff ;
    		green = ( bufferValue & 0x00ff00 ) >> 8;

    		// The signed shift spreads the alpha sign bit, but the left shift below throws those
    		// bits away and only the alpha byte remains.
    		bufferValue = ( bufferValue & 0xff000000 ) >> 24;
    		bufferValue = bufferValue << 24;
    		// Example: 0xFF332211 splits into red 0x33, green 0x22, blue 0x11 and comes back as
    		// 0xFF112233, turning 0xAABBGGRR into ARGB.
    		bufferValue += ( blue << 16 ) + ( green << 8 ) +  red ;

    		// Converted in place, and then the same array is handed to setPixels.
    		pixelsBuffer[ i ]= bufferValue;
    	}
    	// 上下反転してセット
    	Global.gCaptureBitmap.setPixels( pixelsBuffer, screenshotSize - w, -w, 0, 0, w, h );

    }
    /* ----------------------------------------------------------------------- */
    /*
     *  Capture Action Send
     */
    static public void actionSend( final String mes, Bitmap bmp ) {

        // A missing target activity is caught and ignored, so nothing is shared and no error
        // reaches the caller.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null bitmap sends a plain-text share of mes only.
            if( bmp == null ) {
            	// テキストのみ
            	intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mes);
                mActivity.startActivity(intent);
            } else {
            	// pictureつき
    			Date date = new Date();
    			// kk is the 1 to 24 hour, so each title holds the date and time to the second.
    			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_kkmmss");
    			String title = "GalraNorRun_" + format.format(date);

    			// Saves the bitmap to the media store and returns its content URI string, or null
    			// when it cannot be stored.
    			String pathofBmp = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bmp, title, null);
    			// The text alone is shared when the picture can't be stored.
    			if( pathofBmp == null ) { actionSend( mes, null ); return; }
    			// The stored image URI goes out as EXTRA_STREAM along with the message text.
    			Uri bmpUri = Uri.parse(pathofBmp);

                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                intent.putExtra(Intent.EXTRA_TEXT, mes);
                mActivity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
        }

    }

    /* ----------------------------------------------------------------------- */
    /*
     *  Capture Action Send
     */
    static public void twitterSend( final String mes ) {

        // Twitter
        try {
            Intent intent = new Intent();
            // First tries the package set on the intent; if that app is not installed,
            // startActivity throws and the catch below retries.
            intent.setPackage("com.twitter.android");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mes);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback is the same text share without a package, so any app able to take plain
            // text can handle it; its own exception is not caught.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mes);
            mActivity.startActivity(intent);
        }
    }

    /* ----------------------------------------------------------------------- */
    /*
     *  Capture Action Send
     */
    static public void facebookSend( final String url ) {

        // facebook
        try {
            // Same pattern as twitterSend: a share aimed at one package first, with the url sent
            // as EXTRA_TEXT.
            Intent intent = new Intent();
            intent.setPackage("com.facebook.katana");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback drops the package so the text share can go to any matching app.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            mActivity.startActivity(intent);
        }
    }

}
