package com.GalraNor.action;

import com.GalraNor.scene.SceneStageEnd;
import com.peldara.system.Action;
import com.peldara.system.Define;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.BpRect;
import com.peldara.util.BpaData;
import com.peldara.util.FPoint;
import com.peldara.util.Utl;

public class ActionCtrl extends Action {

    // アクション関数名
    private static final int kFuncLoading = 0;
    private static final int kFuncCountDown = 1;
    private static final int kFuncMain = 2;
    
    // 各種パラメータ
    public static final int kActionAnimBall = 0;
    public static final int kActionAnimCountDown = 1;
    /**
     * kActionAnimRun through kActionAnimFlySlow (2 to 11) are primed together in Loading, so
     * player animations must stay in that range.
     */
    public static final int kActionAnimRun = 2;
    public static final int kActionAnimSliding = 3;
    public static final int kActionAnimJump = 4;
    public static final int kActionAnimDamage = 6;
    public static final int kActionAnimStand = 7;
    public static final int kActionAnimWalk = 8;
    public static final int kActionAnimSlow = 9;
    public static final int kActionAnimFlyFast = 5;
    public static final int kActionAnimFlyNormal = 10;
    public static final int kActionAnimFlySlow = 11;
    public static final int kActionAnimScreenMain = 12;

    public static final int kActionBackKindMorning = 0;     // 朝
    public static final int kActionBackKindDay = 1;         // 昼
    public static final int kActionBackKindEvening = 2;     // 夕方
    public static final int kActionBackKindNight = 3;       // 夜
    public static final int kActionBackKindMidNight = 4;    // 深夜
    public static final int kActionBackKindMax = 5;
    
    /**
     * Steps are spaced by 10 so sub-steps fit between them (game over uses + 1 to + 4).
     * Comparisons such as mStep < kActionStepGameOver rely on this order.
     */
    public static final int kActionStepWalk = 0;
    public static final int kActionStepJump = 10;
    public static final int kActionStepSliding = 20;
    public static final int kActionStepInvincible = 30;
    public static final int kActionStepRevive = 40;
    public static final int kActionStepGameOver = 50;

    public static final int kActionModeNone = 0;
    public static final int kActionModeStageSel = 1;
    public static final int kActionModePrepare = 2;
    public static final int kActionModeCountDown = 3;   // カウントダウン中
    public static final int kActionModeNormal = 4;      // プレイ中
    public static final int kActionModeGoal = 5;        // ゴール
    
    /**
     * Cell attributes in mAtrb. Road and RoadHalf block walking, RoadHalf lets a slide through,
     * and Damage hurts on touch.
     */
    public static final int kActionAtrbNone = 0;
    public static final int kActionAtrbRoad = 1;
    public static final int kActionAtrbRoadHalf = 2;
    public static final int kActionAtrbDamage = 3;
    
    /**
     * Size of the object pool; a spawn is skipped when all slots are in use.
     */
    private static final int kActionObjMax = 100;
    
    /**
     * The map is a ring of 30 columns (x taken modulo 30) by 50 rows, of which mMapHeight (30) are
     * played.
     */
    public static final int kActionMapWorkWidth = 30;
    public static final int kActionMapWorkHeight = 50;

    public static final int kActionRoadStateRoad = 0;
    public static final int kActionRoadStateHole = 1;
    public static final int kActionRoadStateUp = 2;
    public static final int kActionRoadStateDown = 3;
    public static final int kActionRoadStateGap = 4;
    public static final int kActionRoadStateToge = 5;
    public static final int kActionRoadStateDossun = 6;
    public static final int kActionRoadStateMoveFloor = 7;
    public static final int kActionRoadStateBall = 8;
    public static final int kActionRoadStateFish = 9;
    public static final int kActionRoadStateKiller = 10;
    public static final int kActionRoadStateUpStair = 11;
    public static final int kActionRoadStateDownStair = 12;
    public static final int kActionRoadStateMax = 13;
    
    /**
     * These are generation codes passed to setRoadChip. The map itself stores kActionObj numbers
     * plus one.
     */
    public static final int kActionChipNone = 0;
    public static final int kActionChipRoad = 1;
    public static final int kActionChipRoadHalf = 2;
    public static final int kActionChipDonuts = 3;
    public static final int kActionChipPlayer = 4;
    public static final int kActionChipToge = 5;
    public static final int kActionChipKiller = 6;
    public static final int kActionChipMoveFloor1 = 7;
    public static final int kActionChipMoveFloor2 = 8;
    public static final int kActionChipMoveFloor3 = 9;
    public static final int kActionChipMoveFloor4 = 10;
    public static final int kActionChipMoveFloor5 = 11;
    public static final int kActionChipMoveFloor6 = 12;
    public static final int kActionChipMoveFloor7 = 13;
    public static final int kActionChipMoveFloor8 = 14;
    public static final int kActionChipDossunS = 15;
    public static final int kActionChipDossunL = 16;
    public static final int kActionChipGrassOne = 17;
    public static final int kActionChipGrassLeft = 18;
    public static final int kActionChipGrassMid = 19;
    public static final int kActionChipGrassRight = 20;
    public static final int kActionChipSnowOne = 21;
    public static final int kActionChipSnowLeft = 22;
    public static final int kActionChipSnowMid = 23;
    public static final int kActionChipSnowRight = 24;
    public static final int kActionChipConcrete = 25;
    public static final int kActionChipConcreteHalf = 26;
    public static final int kActionChipBall = 27;
    public static final int kActionChipFish = 28;
    public static final int kActionChipSpDonuts = 29;
    public static final int kActionChipIron = 30;
    public static final int kActionChipIronHalf = 31;
    
    public static final int kActionObjRoad = 0;
    public static final int kActionObjRoadHalf = 1;
    public static final int kActionObjDonuts = 2;
    public static final int kActionObjDebri1 = 3;
    public static final int kActionObjDebri2 = 4;
    public static final int kActionObjDebri3 = 5;
    public static final int kActionObjDebri4 = 6;
    public static final int kActionObjKiller = 9;
    public static final int kActionObjMoveFloor = 10;
    public static final int kActionObjPause = 7;
    public static final int kActionObjToge = 8;
    public static final int kActionObjDossunS = 11;
    public static final int kActionObjDossunL = 12;
    public static final int kActionObjSpDonuts = 13;
    public static final int kActionObjGrassOne = 14;
    public static final int kActionObjGrassLeft = 15;
    public static final int kActionObjGrassMid = 16;
    public static final int kActionObjGrassRight = 17;
    public static final int kActionObjSnowOne = 18;
    public static final int kActionObjSnowLeft = 19;
    public static final int kActionObjSnowMid = 20;
    public static final int kActionObjSnowRight = 21;
    public static final int kActionObjConcrete = 22;
    public static final int kActionObjConcreteHalf = 23;
    public static final int kActionObjBall1 = 24;
    public static final int kActionObjBall2 = 25;
    public static final int kActionObjBall3 = 26;
    public static final int kActionObj1UP = 29;
    public static final int kActionObjStar = 28;
    public static final int kActionObjFish = 27;
    public static final int kActionObjIron = 35;
    public static final int kActionObjIronHalf = 34;
    public static final int kActionObjConcreteDebri1 = 30;
    public static final int kActionObjConcreteDebri2 = 31;
    public static final int kActionObjConcreteDebri3 = 32;
    public static final int kActionObjConcreteDebri4 = 33;
    public static final int kActionObjIronDebri1 = 36;
    public static final int kActionObjIronDebri2 = 37;
    public static final int kActionObjIronDebri3 = 38;
    public static final int kActionObjIronDebri4 = 39;
    public static final int kActionObjTogeDebri1 = 40;
    public static final int kActionObjTogeDebri2 = 41;
    public static final int kActionObjTogeDebri3 = 42;
    public static final int kActionObjTogeDebri4 = 43;
    public static final int kActionObjBump = 44;
    public static final int kActionObjClunk = 45;
    public static final int kActionObjBooom = 46;
    
    public static final int kActionCloudNum = 5;

    public static final int kActionChipKindGrass = 0;
    public static final int kActionChipKindSnow = 1;
    public static final int kActionChipKindConcrete = 2;
    public static final int kActionChipKindIron = 3;
    public static final int kActionChipKindMax = 4;

    // オノマトペ種別
    public static final int kActionOnomatopeBump = 0;
    public static final int kActionOnomatopeClunk = 1;
    public static final int kActionOnomatopeBooom = 2;

    // 移動床の種類
    public static final int kActionMoveFloorTateSlow1 = 0;
    public static final int kActionMoveFloorTateSlow2 = 1;
    public static final int kActionMoveFloorTateFast1 = 2;
    public static final int kActionMoveFloorTateFast2 = 3;
    public static final int kActionMoveFloorYokoSlow1 = 4;
    public static final int kActionMoveFloorYokoSlow2 = 5;
    public static final int kActionMoveFloorYokoFast1 = 6;
    public static final int kActionMoveFloorYokoFast2 = 7;

    // 描画優先度
    public static final int kActionPrioZero = 0;
    public static final int kActionPrioTone2 = 1;
    public static final int kActionPrioTone = 2;
    public static final int kActionPrioTownRear2 = 3;
    public static final int kActionPrioTownRear = 4;
    public static final int kActionPrioTownFront2 = 5;
    public static final int kActionPrioTownFront = 6;
    public static final int kActionPrioStarHowa2 = 7;
    public static final int kActionPrioStarHowa1 = 8;
    public static final int kActionPrioStar = 9;
    public static final int kActionPrioCloud = 10;
    public static final int kActionPrioMap = 11;
    public static final int kActionPrioMapObj = 12;
    public static final int kActionPrioPlayerAfterImage = 13;
    public static final int kActionPrioPlayer = 14;
    public static final int kActionPrioBestScore = 15;
    public static final int kActionPrioScreen = 16;
    public static final int kActionPrioButtonBalloon = 17;
    public static final int kActionPrioButton = 18;
    public static final int kActionPrioGauge = 19;
    public static final int kActionPrioCountDown = 20;
    public static final int kActionPrioPause = 21;
    public static final int kActionPrioMax = 22;

    // 画面パーツ
    public static final int kActionScrDonutsGauge = 83;
    public static final int kActionScrSlide = 84;
    public static final int kActionScrLeftBalloon = 85;
    public static final int kActionScrJump = 86;
    public static final int kActionScrRightBalloon = 87;
    public static final int kActionScrCloud1 = 88;
    public static final int kActionScrCloud2 = 89;
    public static final int kActionScrCloud3 = 90;
    public static final int kActionScrCloud4 = 91;
    public static final int kActionScrCloud5 = 92;
    public static final int kActionScrTownFrontMorning = 93;
    public static final int kActionScrTownRearMorning = 94;
    public static final int kActionScrTownFrontDay = 95;
    public static final int kActionScrTownRearDay = 96;
    public static final int kActionScrTownFrontEvening = 97;
    public static final int kActionScrTownRearEvening = 98;
    public static final int kActionScrTownFrontNight = 99;
    public static final int kActionScrTownRearNight = 100;
    public static final int kActionScrTownFrontMidNight = 101;
    public static final int kActionScrTownRearMidNight = 102;
    public static final int kActionScrChipMorning = 103;
    public static final int kActionScrChipDay = 104;
    public static final int kActionScrChipEvening = 105;
    public static final int kActionScrChipNight = 106;
    public static final int kActionScrChipMidNight = 107;
    public static final int kActionScrDown = 108;
    public static final int kActionScrUp = 109;
    public static final int kActionScrRemain = 110;
    public static final int kActionScrPause = 111;
    public static final int kActionScrSugar = 112;
    public static final int kActionScrInvOff = 113;
    public static final int kActionScrInvOn = 114;
    public static final int kActionScrBestRecord = 115;
    public static final int kActionScrStarBig = 116;
    public static final int kActionScrStarBigHowa1 = 117;
    public static final int kActionScrStarBigHowa2 = 118;
    public static final int kActionScrStarSmall = 119;
    public static final int kActionScrStarSmallHowa1 = 120;
    public static final int kActionScrStarSmallHowa2 = 121;
    
    private int mPlayerAnim;
    
    /**
     * Frames of after-image trail per boost.
     */
    public static final int kActionAfterImageTime = 60;
    
    /**
     * World pixels; the point is the bottom centre of the player, at feet level.
     */
    private FPoint mPlayerPos = new FPoint();       // 現在位置
    private FPoint mPlayerPosOld = new FPoint();    // 移動前の位置
    
    private int mMapHeight;
    private int mChipSize;
    private int mChipSizeHalf;
    private float mJumpInit;
    private float mJumpSpeed;
    private float mGravity;
    private float mGravityMax;
    
    private int mStep;
    private int mWork;
    private int mSpeed;
    private int mSlidingTime;
    private int mInvincibleTime;
    private boolean mScrollFlag;
    private boolean mInvincibleFlag;
    private int mDamageTime;
    private boolean mDamageFlag;
    private int mDonutsNum;
    private int mInvincibleStock;
    private boolean mGaugeMaxFlag;
    private int mDeadKind;
    private int mPlayerUpDownSpeed;
    
    private int mAfterImageTime;
    private int mRemain;
    private int mRoadState;
    private int mRoadStateBack;
    private int mRoadStateBack2;
    private boolean mStairFlag;
    /**
     * mRoadWork counts the columns left in the current road state. mRoadWork2 is a per-state
     * variant: dossun size, floor direction, killer height or spike length.
     */
    private int mRoadWork;
    private int mRoadWork2;
    private int mRoadY;
    private int mSpDonuts;
    private int mChipKind;
    private int mChipChangeWork;
    private boolean mRetryFlag;
    
    /**
     * The last ring column built by RoadCreate.
     */
    private int mBackCreate;
    
    private int[][] mMap = new int[kActionMapWorkHeight][kActionMapWorkWidth];
    private int[][] mAtrb = new int[kActionMapWorkHeight][kActionMapWorkWidth];
    private boolean mDonutsModeFlag;
    
    private int mRemainLen;
    private boolean mStarAppr;
    private boolean mKillerTouch;
    private int mBackKind;
    private boolean mBackChange;
    private int mBackChangeWork;
    private int mBackChangeAlpha;
    private boolean mRide;
    private FPoint mRevivePos = new FPoint();
    private boolean mGameOverFade;
    private boolean mGameOverFadeEnd;
    private int mGameOverFadeWork;
    private boolean mNewRecordCheckFlag;
    
    private FPoint[] mCloudPos = new FPoint[kActionCloudNum];
    private int[] mCloudNo = new int[kActionCloudNum];
    
    private FPoint[] mStarPos = new FPoint[10];
    private int[] mStarNo = new int[10];
    
    private FPoint[] mSwipePos = new FPoint[3];
    private float[] mSwipeLen = new float[3];

    private boolean mDisp;
    private int mMode;
    
    private BpaData mActChara = null;
    private ActionObjs[] mObjs = new ActionObjs[kActionObjMax];
    
    private BpRect mPlayerRect = new BpRect();
    
    public FPoint GetPlayerPos() {
        return mPlayerPos;
    }
    /**
     * The rect is in world pixels with mPlayerPos at its bottom centre, and sliding halves the
     * height. With y 1088, the normal rect has top 1024 and height 64; the sliding rect has top
     * 1056 and height 32. The same rect object is overwritten on every call.
     */
    public BpRect GetPlayerRect() {
    	if(mStep == kActionStepSliding) {
    		mPlayerRect.setXYWH((int)mPlayerPos.x - mChipSizeHalf, (int)mPlayerPos.y - mChipSizeHalf, mChipSize, mChipSizeHalf);
    	}else{
    		mPlayerRect.setXYWH((int)mPlayerPos.x - mChipSizeHalf, (int)mPlayerPos.y - mChipSize, mChipSize, mChipSize);
    	}
    	return mPlayerRect;
    }
    
    /**
     * Reads the map at world pixel coordinates; x wraps onto the 30-column ring. Rows at or below
     * mMapHeight read 0, and so does y <= -64. y from -63 to -1 rounds toward zero in integer
     * division and reads row 0.
     */
    private int GetMapData(int x, int y) {
        if(y >= mMapHeight * mChipSize) return 0;
        int cx = x / mChipSize;
        cx = cx % kActionMapWorkWidth;
        int cy = y / mChipSize;
        if(cy < 0) {
            return 0;
        }
        return mMap[cy][cx];
    }
    
    private int GetPlayerAtrb(int x, int y) {
        return GetMapAtrb(x, y);
    }
    
    public int GetMapAtrb(int x, int y) {
        // y exactly at mMapHeight * mChipSize (1920) still indexes row 30, which exists because
        // the work area is 50 rows tall.
        if(y > mMapHeight * mChipSize) return kActionAtrbNone;
        int cx = x / mChipSize;
        cx = cx % kActionMapWorkWidth;
        int cy = y / mChipSize;
        if(cy < 0) {
            return 0;
        }
        return mAtrb[cy][cx];
    }
    
    /**
     * Dossuns use this to turn their own cell into footing. Writes at or below the map bottom are
     * dropped.
     */
    public void SetMapAtrb(int atrb, int x, int y) {
        if(y >= mMapHeight * mChipSize) return;
        int cx = x / mChipSize;
        cx = cx % kActionMapWorkWidth;
        int cy = y / mChipSize;
        if(cy < 0) {
            return;
        }
        mAtrb[cy][cx] = atrb;
    }
    
    /**
     * This is a pooled map object; a slot is live while mUse is set, and mKind selects which Init,
     * Run and Draw methods run. Spawn order matters. SetData comes first because it calls Init,
     * which zeroes position and mode. Then come SetPos and SetMode, then SetUse(true), and
     * execInit last. execInit does nothing for an unused slot, and several Init methods read mPos
     * and mMode.
     */
    private static class ActionObjs {
        private FPoint mPos = new FPoint();
        private FPoint mInitPos = new FPoint();
        private FPoint mMove = new FPoint();
        private int mKind;
        private int mMode;
        
        private int mStep;
        private int mWork;
        private int mAlpha;

        /**
         * mFuncState is the normal behaviour, knocked out and falling, or a killer hit during
         * invincibility.
         */
        private static final int kObjFuncNormal = 0;
        private static final int kObjFuncKnockedOut = 1;
        private static final int kObjFuncInvincibleHit = 2;
        private int mFuncState;
        
        private float mSpeed;
        private float mFallSpeed;
        private float mJumpSpeed;
        private float mGravity;
        private float mGravityMax;
        
        private ActionCtrl mParent;
        private BpaData mData;
        
        private boolean mDamage;

        private boolean mUse;
        
        /**
         * mFlag means something per kind: a fish's falling state, or a dossun's shake timer.
         */
        private boolean mFlag;
        /**
         * mRemove takes the object out of DonutsCheck while it finishes its exit.
         */
        private boolean mRemove;
        
        public void Init() {
            SetPos(0, 0);
            mKind = 0;
            mMode = 0;
            
            mStep = 0;
            mWork = 0;
            mAlpha = 0;
            mFuncState = kObjFuncNormal;
            
            mSpeed = 0;
            mFallSpeed = 0;
            mJumpSpeed = 0;
            mGravity = 0;
            mGravityMax = 0;

            mDamage = false;
            mUse = false;
            mFlag = false;
            mRemove = false;
        }
        
        /**
         * Each object holds its own result of data.CopyData() and destroys it in delAction. Null
         * data is allowed for sound-only objects.
         */
        public void SetData(BpaData data, ActionCtrl ctrl, int kind) {
            Init();
            if(data != null) {
                mData = data.CopyData();
            } else {
                mData = null;
            }
            mParent = ctrl;
            mKind = kind;
        }
        
        /**
         * This also resets mInitPos, the rest position a moving floor swings around, so it is
         * called once at spawn.
         */
        public void SetPos(int x, int y) {
            mPos.set(x, y);
            mInitPos.set(mPos);
        }
        public int GetKind() {
            return mKind;
        }
        public FPoint GetPos() {
            return mPos;
        }
        public FPoint GetMove() {
            return mMove;
        }
        public void SetMode(int mode) {
            mMode = mode;
        }
        public int GetMode() {
            return mMode;
        }
        public void SetWork(int work) {
            mWork = work;
        }
        public void SetUse(boolean flag) {
            mUse = flag;
        }
        public boolean GetUse() {
            return mUse;
        }
        public boolean isRemove() {
        	return mRemove;
        }
        /**
         * This is the reaction to a stomp or an invincible hit. A ball drops out of play, and a
         * dossun is knocked away (step 10) with a random vertical speed of +12 or -12. A fish pops
         * up at -8 and then falls, and a killer falls. Ball and fish also set mRemove so they
         * cannot be touched again; a killer relies on isDamage in KillerTouchCheck instead.
         */
        public void SetDamage() {
            mDamage = true;
            if(mKind == kObjKindBall) {
                mStep = 0;
                mRemove = true;
                setFunc(kObjFuncKnockedOut);
            } else if(mKind == kObjKindDossun) {
                mStep = 10;
                if(Utl.GetRand(2) == 0) {
                    mSpeed = 12;
                } else {
                    mSpeed = -12;
                }
            } else if(mKind == kObjKindFish) {
                mFallSpeed = -8;
                mRemove = true;
                setFunc(kObjFuncKnockedOut);
            } else if(mKind == kObjKindKiller) {
                mFallSpeed = 0;
                setFunc(kObjFuncKnockedOut);
            }
        }
        public boolean isDamage() {
            return mDamage;
        }
        // アクションオブジェクト削除
        public void delAction() {
            if(mData != null) {
                mData.destroy();
            }
            mData = null;
            SetUse(false);
            Init();
            // mKind is set to -1 after Init so the switches in run and draw match no kind.
            mKind = -1;
        }
        
        public void setFunc(int func) {
            mFuncState = func;
        }
        public void execInit() {
            if(!mUse) return;
            switch(mKind) {
            case kObjKindBall:
                BallInit();
                break;
            case kObjKindDebri:
                DebriInit();
                break;
            case kObjKindDonuts:
                DonutsInit();
                break;
            case kObjKindDossun:
                DossunInit();
                break;
            case kObjKindFish:
                FishInit();
                break;
            case kObjKindKiller:
                KillerInit();
                break;
            case kObjKindMoveFloor:
                MoveFloorInit();
                break;
            case kObjKindOnomatope:
                OnomatopeInit();
                break;
            case kObjKindPlayerAfterImage:
                PlayerAfterImageInit();
                break;
            case kObjKindStar:
                StarInit();
                break;
            case kObjKindSugarVoice:
                SugarVoiceInit();
                break;
            }
        }
        public void run() {
            if(!mUse) return;
            switch(mKind) {
            case kObjKindBall:
                BallRun();
                break;
            case kObjKindDebri:
                DebriRun();
                break;
            case kObjKindDonuts:
                DonutsRun();
                break;
            case kObjKindDossun:
                DossunRun();
                break;
            case kObjKindFish:
                FishRun();
                break;
            case kObjKindKiller:
                KillerRun();
                break;
            case kObjKindMoveFloor:
                MoveFloorRun();
                break;
            case kObjKindOnomatope:
                OnomatopeRun();
                break;
            case kObjKindPlayerAfterImage:
                PlayerAfterImageRun();
                break;
            case kObjKindStar:
                StarRun();
                break;
            case kObjKindSugarVoice:
                SugarVoiceRun();
                break;
            }
        }
        public void draw() {
            if(!mUse) return;
            switch(mKind) {
            case kObjKindBall:
                BallDraw();
                break;
            case kObjKindDebri:
                DebriDraw();
                break;
            case kObjKindDonuts:
                DonutsDraw();
                break;
            case kObjKindDossun:
                DossunDraw();
                break;
            case kObjKindFish:
                FishDraw();
                break;
            case kObjKindKiller:
                KillerDraw();
                break;
            case kObjKindMoveFloor:
                MoveFloorDraw();
                break;
            case kObjKindOnomatope:
                OnomatopeDraw();
                break;
            case kObjKindPlayerAfterImage:
                PlayerAfterImageDraw();
                break;
            case kObjKindStar:
                StarDraw();
                break;
            case kObjKindSugarVoice:
                SugarVoiceDraw();
                break;
            }
        }
        
        /**
         * The ball bounces left at 4 px per frame, with gravity 2 capped at 8; each bounce
         * relaunches it at -32.
         */
        private void BallInit() {
            mSpeed = -4;
            mGravity = 2.0f;
            mGravityMax = 8.0f;
            mJumpSpeed = -32;
            mFallSpeed = 0;
            setFunc(kObjFuncNormal);
        }
        
        private void BallRun() {
            if(mFuncState == kObjFuncNormal) {
                int x = (int)mPos.x - Global.gActionScroll;
                if(!Global.gPauseFlag) {
                    // Removed once 64 px past the left of the view or below the bottom of the
                    // view, the same margin the other kinds use.
                    if(x < -64 || mPos.y > Global.gMapY + Global.gScreenHeight + 64) {
                        delAction();
                        return;
                    }
                    float oldX = mPos.x;
                    float oldY = mPos.y;
                    float oldFall = mFallSpeed;
                    if(mStep == 0) {
                        mPos.x += mSpeed;
                        mPos.y += mFallSpeed;
                        mFallSpeed += mGravity;
                        if(mFallSpeed > mGravityMax) {
                            mFallSpeed = mGravityMax;
                        }

                        // The ball occupies 128 x 128 px with mPos at its bottom centre, and the
                        // map is probed in 64 px chips.
                        int w = 128;
                        int h = w;
                        int cs = 64;
                        int left = (int)mPos.x - cs;
                        int atrb;
                        if(mSpeed < 0) {
                            x = left;
                        } else {
                            x = left + w;
                        }
                        // This probes the leading edge at mid height. A wall undoes the move and
                        // reverses the direction.
                        atrb = mParent.GetMapAtrb(x, ((int)mPos.y) - cs);
                        if(atrb != 0) {
                            mPos.x = oldX;
                            mPos.y = oldY;
                            mFallSpeed = oldFall;
                            mSpeed *= -1;
                            return;
                        }
                        
                        // While rising, a solid cell 128 px above the bottom undoes the move and
                        // turns the rise into a fall.
                        if(mFallSpeed < 0.0f) {
                            atrb = mParent.GetMapAtrb((int)mPos.x, ((int)mPos.y) - h);
                            if(atrb != 0) {
                                mPos.x = oldX;
                                mPos.y = oldY;
                                mFallSpeed *= -1;
                                return;
                            }
                        }
                        
                        // Floor samples are taken every 32 px across the width (5 points). On a
                        // hit, y is rounded down to a chip row and climbed past each solid chip.
                        // The bottom then lands on top of the highest solid chip in that stack: y
                        // 1100 rounds to 1088, and if 1024 is empty the bottom stays at 1088.
                        for(x = 0; x <= w; x += (cs / 2)) {
                            int y = (int)mPos.y;
                            if(mParent.GetMapAtrb(left + x, y) != 0) {
                                y = (y / cs) * cs;
                                do {
                                    atrb = mParent.GetMapAtrb(left + x, y);
                                    if(atrb != 0) {
                                        y = y - cs;
                                    }
                                } while(atrb != 0);
                                mPos.y = y + cs;
                                mStep = 1;
                                SoundManager.getInstance().playSe(SoundManager.kSound_se_rakka_ball);
                                mData.InitAnim(kActionAnimBall, false, false);
                                return;
                            }
                        }
                    } else if(mStep == 1) {
                        // Step 1 holds the ball on the ground until its animation ends, then
                        // launches it with mJumpSpeed.
                        if(mData.isAnimFinished(kActionAnimBall)) {
                            mStep = 0;
                            mFallSpeed = mJumpSpeed;
                        }
                    }
                }
            } else if(mFuncState == kObjFuncKnockedOut) {
                // A knocked-out ball falls straight down with no collision until it leaves the
                // view.
                int x = (int)mPos.x - Global.gActionScroll;
                if(!Global.gPauseFlag) {
                    mPos.y += mFallSpeed;
                    mFallSpeed += mGravity;
                    if(mFallSpeed > mGravityMax) {
                        mFallSpeed = mGravityMax;
                    }
                    
                    if(x < -64 || mPos.y > Global.gMapY + Global.gScreenHeight + 64) {
                        delAction();
                        return;
                    }
                }
            }
        }
        
        private void BallDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            if(mStep == 0) {
                mData.drawObject(kActionObjBall1, x, y, kActionPrioMapObj);
            } else {
                mData.drawAnim(kActionAnimBall, x + Global.gShakeX, y + Global.gShakeY, kActionPrioMapObj);
            }
        }

        private void DebriInit() {
            // x is shifted 10 left before use and the speed equals x (doubled, then halved), so
            // most pieces fly backward. The vertical speed starts at twice y.
            int x = Utl.GetRand(39) - 19;
            int y = Utl.GetRand(19) - 9;
            x -= 10;
            mMove.x = x * 2.0f;
            mMove.y = y * 2.0f;
            mMove.x = mMove.x / 2.0f;
            // mWork is the debris sprite; the random offset picks one of the four pieces. Unknown
            // modes fall back to plain debris.
            if(mMode == 0) {
                mWork = Utl.GetRand(4) + kActionObjDebri1;
            } else if(mMode == 1) {
                mWork = Utl.GetRand(4) + kActionObjConcreteDebri1;
            } else if(mMode == 2) {
                mWork = Utl.GetRand(4) + kActionObjIronDebri1;
            } else if(mMode == 3) {
                mWork = Utl.GetRand(4) + kActionObjTogeDebri1;
            } else {
                mWork = Utl.GetRand(4) + kActionObjDebri1;
            }
            mGravity = 1.2f;
            mGravityMax = 16.0f;
        }
        
        private void DebriRun() {
            if(!Global.gPauseFlag) {
                mPos.x += mMove.x;
                mPos.y += mMove.y;
                mMove.y += mGravity;
                if(mMove.y > mGravityMax) {
                    mMove.y = mGravityMax;
                }
                if(mPos.x < Global.gActionScroll - 64 || mPos.y >= Global.gMapY + Global.gScreenHeight + 64) {
                    delAction();
                    return;
                }
            }
        }
        
        private void DebriDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            mData.drawObject(mWork, x, y, kActionPrioMapObj);
        }
        
        private void DonutsInit() {
        }
        private void DonutsRun() {
            int x = (int)mPos.x - Global.gActionScroll;
            if(!Global.gPauseFlag) {
                if(x < -64) {
                    delAction();
                    return;
                }
            }
        }
        private void DonutsDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            int no = kActionObjDonuts;
            if(mMode == 1) {
                no = kActionObjSpDonuts;
            }
            // The bob applies only while unpaused. wk steps 0, 10, ... 350 with gAnimSync, so the
            // cycle repeats every 36 ticks and the offset stays between -16 and 0 px.
            if(!Global.gPauseFlag) {
                int wk = (Global.gAnimSync % 36);
                wk *= 10;
                y = y - 8 + (int)(Utl.SinFloat(wk) * 8.0f);
            }
            mData.drawObject(no, x, y, kActionPrioMapObj);
        }

        private void DossunInit() {
            mSpeed = 0;
            mDamage = false;
            mGravity = 4;
            mGravityMax = 32;
            // Mode 0 is the small dossun (gravity 1.5) and any other mode the large one (gravity
            // 4). Both fall at most 32 px per frame.
            if(mMode == 0) {
                mGravity = 1.5f;
                mGravityMax = 32;
            }
        }
        private void DossunRun() {
            int x = (int)mPos.x - Global.gActionScroll;
            if(!Global.gPauseFlag) {
                if(x < -64 || mPos.y > Global.gMapY + Global.gScreenHeight + 64) {
                    delAction();
                    // Leaving the view also clears the screen shake, which a landed dossun may
                    // still be driving.
                    Global.gShakeY = 0;
                    Global.gShakeX = 0;
                    return;
                }
                FPoint pp = mParent.GetPlayerPos();
                int cs = 64;
                int w;
                int left;
                int atrb;
                if(mStep == 0) {
                    if(mMode == 0) {
                        w = 60;
                    } else {
                        w = 124;
                    }
                    left = (int)mPos.x - w / 2;
                    // 落ちてくる位置に床があったら、その場で着地済みにする
                    if(mParent.GetMapAtrb((int)mPos.x, (int)mPos.y) != 0) {
                        // The marked cell is the one the dossun occupies, half a chip above its
                        // bottom, so the player can stand on it.
                        if(mMode == 0) {
                            mParent.SetMapAtrb(kActionAtrbRoad, (int)mPos.x, (int)mPos.y - cs / 2);
                        } else {
                            mParent.SetMapAtrb(kActionAtrbRoad, (int)mPos.x - cs, (int)mPos.y - cs / 2);
                            mParent.SetMapAtrb(kActionAtrbRoad, (int)mPos.x, (int)mPos.y - cs / 2);
                        }
                        mRemove = true;
                        mStep = 2;
                        return;
                    }
                    boolean fall = false;
                    if(mMode == 0) {
                        // The small dossun drops once the player passes x - 150 (2.5 widths ahead
                        // of its left edge). The large one drops only when the player passes its
                        // left edge, x - 62.
                        if(left - w * 2 < pp.x) {
                            fall = true;
                        }
                    } else {
                        if(left < pp.x) {
                            fall = true;
                        }
                    }
                    if(fall) {
                        mStep = 1;
                        mSpeed = 0;
                        mWork = 0;
                    }
                } else if(mStep == 1) {
                    mPos.y += mSpeed;
                    mSpeed += mGravity;
                    if(mSpeed > mGravityMax) {
                        mSpeed = mGravityMax;
                    }
                    if(mMode == 0) {
                        w = 60;
                    } else {
                        w = 124;
                    }
                    // 落下速度が大きいので、幅全体を一定間隔でチェック
                    left = (int)mPos.x - w / 2;
                    int y = (int)mPos.y;
                    // Step 1 samples every 16 px across the body, since one frame may fall up to
                    // 32 px.
                    for(x = 0; x < w; x += 16) {
                        atrb = mParent.GetMapAtrb(left + x, y);
                        if(atrb != 0) {
                            y = (y / cs) * cs;
                            do {
                                atrb = mParent.GetMapAtrb(left + x, y);
                                if(atrb != 0) {
                                    y = y - cs;
                                }
                            } while(atrb != 0);
                            mPos.y = y + cs;
                            if(mMode == 0) {
                            	mParent.SetMapAtrb(kActionAtrbRoad, (int)mPos.x, y + cs / 2);
                                SoundManager.getInstance().playSe(SoundManager.kSound_se_rakka_ueki);
                            } else {
                                mParent.SetMapAtrb(kActionAtrbRoad, (int)mPos.x - cs, y + cs / 2);
                                mParent.SetMapAtrb(kActionAtrbRoad, (int)mPos.x, y + cs / 2);
                                SoundManager.getInstance().playSe(SoundManager.kSound_se_rakka_niku);
                            }
                            mRemove = true;
                            mFlag = true;
                            mWork = 0;
                            mStep = 2;
                            return;
                        }
                    }
                } else if(mStep == 2) {
                    // Step 2: after landing, the screen shakes for 30 frames, ±2 px for the small
                    // dossun and ±5 px for the large one.
                    if(mFlag) {
                        mWork++;
                        if(mWork >= 30) {
                            mFlag = false;
                            mWork = 0;
                            Global.gShakeX = Global.gShakeY = 0;
                        } else {
                            if(mMode == 0) {
                                Global.gShakeX = Utl.GetRand(5) - 2;
                                Global.gShakeY = Utl.GetRand(5) - 2;
                            } else {
                                Global.gShakeX = Utl.GetRand(11) - 5;
                                Global.gShakeY = Utl.GetRand(11) - 5;
                            }
                        }
                    }
                } else if(mStep == 10) {
                    // Step 10: knocked away by an invincible player, the dossun moves 24 px left
                    // per frame with the vertical speed set in SetDamage.
                    mPos.x -= 24;
                    mPos.y += mSpeed;
                }
            }
        }
        private void DossunDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            int no = kActionObjDossunS;
            if(mMode != 0) {
                no = kActionObjDossunL;
            }
            // Only a landed dossun shares the screen shake.
            if(mStep == 2) {
                mData.drawObject(no, x + Global.gShakeX, y + Global.gShakeY, kActionPrioMapObj);
            } else {
                mData.drawObject(no, x, y, kActionPrioMapObj);
            }
        }

        /**
         * The fish swims left 8 px per frame. mFlag marks it as falling, with gravity 0.6 capped
         * at 4.
         */
        private void FishInit() {
            mFlag = false;
            mFallSpeed = 0;
            mSpeed = 8;
            mGravity = 0.6f;
            mGravityMax = 4;
            setFunc(kObjFuncNormal);
        }
        
        private void FishRun() {
            if(mFuncState == kObjFuncNormal) {
                int x = (int)mPos.x - Global.gActionScroll;
                if(!Global.gPauseFlag) {
                    if(x < -64 || mPos.y > Global.gMapY + Global.gScreenHeight + 64) {
                        delAction();
                        return;
                    }
                    mPos.x -= mSpeed;
                    if(mFlag) {
                        mPos.y += mFallSpeed;
                        mFallSpeed += mGravity;
                        if(mFallSpeed > mGravityMax) {
                            mFallSpeed = mGravityMax;
                        }
                    }
                    
                    int w = 128;
                    int left = (int)mPos.x - w / 2;
                    int atrb;
                    boolean fall = true;
                    int cs = 64;
                    
                    // 前方チェック
                    boolean hit = false;
                    // A wall ahead, 25 px above the bottom, stops the fish for good: mSpeed is
                    // never raised again.
                    atrb = mParent.GetMapAtrb(left, (int)mPos.y - 25);
                    if(atrb != 0) {
                        mSpeed = 0;
                        hit = true;
                        fall = false;
                        mFlag = false;
                        mFallSpeed = 0;
                    }
                    
                    // 下方向チェック
                    if(!hit) {
                        // Floor samples are taken every 32 px over 128 px, and any floor keeps the
                        // fish grounded. A falling fish snaps onto the top of that stack, as the
                        // ball does.
                        for(x = 0; x <= w; x += (cs / 2)) {
                            int y = (int)mPos.y;
                            if(mParent.GetMapAtrb(left + x, y) != 0) {
                                fall = false;
                                if(mFlag) {
                                    y = (y / cs) * cs;
                                    do {
                                        atrb = mParent.GetMapAtrb(left + x, y);
                                        if(atrb != 0) {
                                            y = y - cs;
                                        }
                                    } while(atrb != 0);
                                    mPos.y = y + cs;
                                    mFlag = false;
                                    return;
                                }
                            }
                        }
                        // With no floor under any sample, the fish starts falling next frame.
                        if(fall) {
                            mFlag = true;
                        }
                    }
                }
            } else if(mFuncState == kObjFuncKnockedOut) {
                int x = (int)mPos.x - Global.gActionScroll;
                if(!Global.gPauseFlag) {
                    mPos.y += mFallSpeed;
                    // A knocked-out fish is launched at -8 by SetDamage, then pulled down 2.4 px
                    // per frame up to 4.
                    mFallSpeed += mGravity * 4.0f;
                    if(mFallSpeed > mGravityMax) {
                        mFallSpeed = mGravityMax;
                    }
                    
                    if(x < -64 || mPos.y > Global.gMapY + Global.gScreenHeight + 64) {
                        delAction();
                        return;
                    }
                }
            }
        }
        private void FishDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            // Only a grounded fish shakes with the screen.
            if(mFlag) {
                mData.drawObject(kActionObjFish, x, y, kActionPrioMapObj);
            } else {
                mData.drawObject(kActionObjFish, x + Global.gShakeX, y + Global.gShakeY, kActionPrioMapObj);
            }
        }

        /**
         * The killer flies left 4 px per frame and ignores the map.
         */
        private void KillerInit() {
        	mSpeed = 4;
        	mFallSpeed = 0;
            setFunc(kObjFuncNormal);
        }
        
        private void KillerRun() {
            int x = (int)mPos.x - Global.gActionScroll;
            if(!Global.gPauseFlag) {
                if(mFuncState == kObjFuncNormal) {
                	mPos.x -= mSpeed;
                    if(x < -64) {
                        delAction();
                        return;
                    }
                } else if(mFuncState == kObjFuncKnockedOut) {
                	// A stomped killer drops with 2 px per frame of added speed and no cap.
                	mFallSpeed += 2.0f;
                    mPos.y += mFallSpeed;
                    if(x < -64 || (int)mPos.y > Global.gMapY + Global.gScreenHeight + 64) {
                        delAction();
                        return;
                    }
                } else if(mFuncState == kObjFuncInvincibleHit) {
                	mPos.x -= mSpeed * 2.0f;
                    mPos.y += mFallSpeed;
                    if(x < -64 || mPos.y > Global.gMapY + Global.gScreenHeight + 64) {
                        delAction();
                        return;
                    }
                }
            }
        }
        private void KillerDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            mData.drawObject(kActionObjKiller, x, y, kActionPrioMapObj);
        }
        /**
         * Only the first hit counts; the vertical speed is ±12 (3 x mSpeed).
         */
        public void KillerSetDamageInv() {
            if(!mDamage) {
                mDamage = true;
                if(Utl.GetRand(2) == 0) {
                    mFallSpeed = mSpeed * 3.0f;
                } else {
                    mFallSpeed = -mSpeed * 3.0f;
                }
                setFunc(kObjFuncInvincibleHit);
            }
        }
        
        /**
         * mMove holds the floor's position from the previous frame, and MoveFloorTouchCheck sweeps
         * between it and mPos.
         */
        private void MoveFloorInit() {
            mMove.set(mPos);
        }
        private void MoveFloorRun() {
            int x = (int)mPos.x - Global.gActionScroll;
            if(!Global.gPauseFlag) {
                mMove.set(mPos);
                if(x < -64) {
                    delAction();
                    return;
                }
                float w = 64;
                // Modes 0 to 3 move vertically and 4 to 7 horizontally. Odd modes swing ±128 px
                // instead of ±64. Modes with mode % 4 of 0 or 1 advance the angle by 3 per frame
                // (120 frames per cycle); the others advance by 6 (60 frames).
                if(mMode % 2 == 1) {
                    w *= 2;
                }
                if(mMode >= 0 && mMode <= 3) {
                    mPos.y = mInitPos.y + (Utl.SinFloat(mWork) * w);
                } else {
                    mPos.x = mInitPos.x + (Utl.SinFloat(mWork) * w);
                }
                if(mMode % 4 <= 1) {
                    mWork = (mWork + 3) % 360;
                } else {
                    mWork = (mWork + 6) % 360;
                }
            }
        }
        private void MoveFloorDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            mData.drawObject(kActionObjMoveFloor, x, y, kActionPrioMapObj);
        }
        
        private void OnomatopeInit() {
            mAlpha = 255;
            mWork = 0;
            mSpeed = 1.0f;

            // mPos arrives as the player's feet position and is moved to where the word is shown.
            // mSpeed is reused as the draw scale.
            if(mMode == 0) {
                // Bump
                mPos.set(mPos.x + 96, mPos.y - 96);
            } else if(mMode == 1) {
                // Clunk: ランダムにずらす
                int x = Utl.GetRandRange(0, 16) - 8;
                // Clunk is jittered in 4 px steps each time it spawns.
                x *= 4;
                int y = Utl.GetRandRange(0, 16) - 8;
                y *= 4;
                mPos.set(mPos.x + 160 + x, mPos.y - 96 + y);
            } else if(mMode == 2) {
                // Booom
                mPos.set(mPos.x - 64, mPos.y - 32);
            }
        }
        
        private void OnomatopeRun() {
            if(!Global.gPauseFlag) {
                // Clunk stays 10 frames at full alpha, and Booom fades by 8 per frame and is gone
                // after 32 frames. Bump grows by 0.2 a frame to scale 2, then shrinks by 0.1 a
                // frame and is removed at scale 0. That takes about 25 frames, before its alpha,
                // also fading by 8, runs out.
                if(mMode == 1) {
                    mWork++;
                    if(mWork >= 10) {
                        delAction();
                        return;
                    }
                } else {
                    mAlpha -= 8;
                }

                if(mMode == 0) {
                    if(mWork == 0) {
                        mSpeed += 0.2f;
                        if(mSpeed >= 2.0f) {
                            mWork = 1;
                        }
                    } else {
                        mSpeed -= 0.1f;
                        if(mSpeed <= 0) {
                            mSpeed = 0;
                            delAction();
                            return;
                        }
                    }
                }

                if(mAlpha <= 0) {
                    mAlpha = 0;
                    delAction();
                }
            }
        }
        
        private void OnomatopeDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            int no;
            if(mMode == kActionOnomatopeBump) {
                no = kActionObjBump;
            } else if(mMode == kActionOnomatopeClunk) {
                no = kActionObjClunk;
            } else {
                no = kActionObjBooom;
            }
            if(mMode == kActionOnomatopeBump) {
                // Alpha goes into the top byte over white. mAlpha stays within 0 to 255 here, so
                // the shift does not spill into the colour bits.
                mData.drawObjectScale(no, x, y, kActionPrioScreen, mAlpha << 24 | 0x00ffffff, mSpeed);
            } else {
                mData.drawObject(no, x, y, kActionPrioScreen, mAlpha << 24 | 0x00ffffff);
            }
        }
        
        /**
         * A grey copy of one player animation frame at 1.5 scale, the player's own scale from
         * Loading, fading from 128 by 8 per frame (16 frames).
         */
        private void PlayerAfterImageInit() {
            mAlpha = 128;
            mData.SetScale(1.5f);
        }
        
        private void PlayerAfterImageRun() {
            if(!Global.gPauseFlag) {
                mAlpha -= 8;
                if(mAlpha <= 0) {
                    mAlpha = 0;
                    delAction();
                }
            }
        }
        
        private void PlayerAfterImageDraw() {
            // Unlike the other objects, this draw subtracts half the screen size from its
            // position.
            int x = (int)mPos.x - Global.gActionScroll - Global.gScreenWidthHalf;
            int y = (int)mPos.y - Global.gMapY - Global.gScreenHeightHalf;
            mData.drawAnimFrame(mMode, x, y, kActionPrioPlayerAfterImage, Utl.COLOR_RGBA(192, 192, 192, mAlpha), mWork);
        }

        private void StarInit() {
        }
        private void StarRun() {
            int x = (int)mPos.x - Global.gActionScroll;
            if(!Global.gPauseFlag) {
                if(x < -64) {
                    delAction();
                    return;
                }
            }
        }
        private void StarDraw() {
            int x = (int)mPos.x - Global.gActionScroll;
            int y = (int)mPos.y - Global.gMapY;
            mData.drawObject(kActionObj1UP, x, y, kActionPrioMapObj);
        }

        private void SugarVoiceInit() {
        }
        /**
         * Plays its line after mWork frames. There is no pause check, so the delay keeps counting
         * while paused.
         */
        private void SugarVoiceRun() {
            mWork--;
            if(mWork <= 0) {
                SoundManager.getInstance().playSeVol(SoundManager.kSound_v_sugar, 0.8f);
                delAction();
            }
        }
        private void SugarVoiceDraw() {
        }
    }
    
    private static final int kObjKindBall = 0;
    private static final int kObjKindDebri = 1;
    private static final int kObjKindDonuts = 2;
    private static final int kObjKindDossun = 3;
    private static final int kObjKindFish = 4;
    private static final int kObjKindKiller = 5;
    private static final int kObjKindMoveFloor = 6;
    private static final int kObjKindOnomatope = 7;
    private static final int kObjKindPlayerAfterImage = 8;
    private static final int kObjKindStar = 9;
    private static final int kObjKindSugarVoice = 10;
    
    private BpRect mTempRect = new BpRect();
    private FPoint mTempPoint1 = new FPoint();
    private FPoint mTempPoint2 = new FPoint();

    public ActionCtrl() {
    }

    @Override
    public void destroy() {
        super.destroy();
    }
    
    @Override
    public void execInit() {
        // mActChara is the player's own animation data; map objects and the HUD draw from
        // Global.gActData.
        mActChara = Global.gActData.CopyData();
        mSpeed = 8;
        mChipSize = 64;
        mChipSizeHalf = mChipSize / 2;
        // Physics is in pixels per frame: jump -20, gravity 1.2, fall cap 16, horizontal pace
        // mSpeed 8.
        mJumpInit = -20;
        mGravity = 1.2f;
        mGravityMax = 16;
        mPlayerUpDownSpeed = 8; 
        mGameOverFade = false;
        mGameOverFadeEnd = false;
        Global.gShakeX = Global.gShakeY = 0;
        
        for(int idx = 0; idx < kActionObjMax; idx++) {
            mObjs[idx] = new ActionObjs();
        }
        for(int idx = 0; idx < kActionCloudNum; idx++) {
            // Clouds 264 px apart and stars 132 px apart both cover 1320 px, the wrap distance
            // used in Main.
            int x = idx * 264;
            int y = Utl.GetRandRange(110, 272);
            mCloudPos[idx] = new FPoint(x, y);
            mCloudNo[idx] = Utl.GetRandRange(kActionScrCloud1, kActionScrCloud5);
        }
        for(int idx = 0; idx < 10; idx++) {
        	int x = idx * 132;
            int y = Utl.GetRandRange(30, 320);
            mStarPos[idx] = new FPoint(x, y);
            if(Utl.GetRand(2) == 0) {
            	mStarNo[idx] = kActionScrStarBig;
            } else {
            	mStarNo[idx] = kActionScrStarSmall;
            }
        }
        for(int idx = 0; idx < 3; idx++) {
        	// (-1, -1) marks a swipe slot with no start point.
        	mSwipePos[idx] = new FPoint(-1, -1);
            mSwipeLen[idx] = 0;
        }
        mMode = kActionModeNone;
        
        mRemain = 0;
        // The first extra-life star comes at distance 500; RoadCreate doubles this each time.
        mRemainLen = 500;
        mRetryFlag = false;
        mRide = false;
        Global.gPauseFlag = false;
        Global.gActionScroll = 0;
        // mMapHeight is the 30 played rows of the 50-row work area. This method fills all 50 rows,
        // while the column builders in RoadCreate rewrite only the first 30. Rows 30 to 49
        // therefore keep their initial solid fill.
        mMapHeight = 30;
        mRoadStateBack = mRoadStateBack2 = 0;
        mRoadState = kActionRoadStateRoad;
        mRoadWork = 5;
        // Ground starts on row 17, and all columns are prebuilt flat. mBackCreate 19 makes the
        // first RoadCreate call build column 20.
        mRoadY = 17;
        mBackCreate = 19;
        mScrollFlag = true;
        mInvincibleFlag = false;
        mInvincibleTime = 0;
        mDonutsNum = 0;
        mDamageFlag = false;
        mDamageTime = 0;
        mSpDonuts = Utl.GetRandRange(20, 100);
        mStarAppr = false;
        SetPlayerAnim(kActionAnimStand);
        mChipKind = kActionChipKindGrass;
        mChipChangeWork = 0;
        mBackKind = kActionBackKindMorning;
        mBackChange = false;
        mBackChangeWork = 0;
        mBackChangeAlpha = 0;
        mStairFlag = false;
        mDonutsModeFlag = false;
        mGaugeMaxFlag = false;
        mNewRecordCheckFlag = false;
        
        for(int y = 0; y < kActionMapWorkHeight; y++) {
            for(int x = 0; x < kActionMapWorkWidth; x++) {
                if(y == mRoadY) {
                    setRoadChip(x, y, kActionChipGrassMid);
                    mAtrb[y][x] = kActionAtrbRoad;
                } else if(y > mRoadY) {
                    setRoadChip(x, y, kActionChipRoad);
                    mAtrb[y][x] = kActionAtrbRoad;
                } else {
                    setRoadChip(x, y, kActionChipNone);
                    mAtrb[y][x] = kActionAtrbNone;
                }
            }
        }
        
        // 開始位置初期化
        mPlayerPos.x = mChipSize * 4;
        // The player starts 4 chips in (256 px), standing on the road row (y 1088).
        mPlayerPos.y = mRoadY * mChipSize;
        mPlayerPosOld.set(mPlayerPos);
        Global.gMapX = 0;
        Global.gMapY = (int)calcMapY();
        Global.gMapTargetY = Global.gMapY;
        setFunc(kFuncLoading);
    }
    
    @Override
    public void execMain() {
        switch(mFuncState) {
        case kFuncLoading:
            Loading();
            break;
        case kFuncCountDown:
            CountDown();
            break;
        case kFuncMain:
            Main();
            break;
        }

        // Objects update after the controller, every frame and in every phase; each one checks the
        // pause flag itself.
        for(int idx = 0; idx < kActionObjMax; idx++) {
            mObjs[idx].run();
        }
    }

    private void SetPlayerAnim(int anim) {
        mPlayerAnim = anim;
        mActChara.InitAnim(mPlayerAnim, true, false);
    }
    
    // マップには描画オブジェクト番号+1を格納する
    private void setRoadChip(int x, int y, int chip) {
        // Coordinates outside the 30 x 50 work area are ignored.
        if(x < 0 || x >= kActionMapWorkWidth || y < 0 || y >= kActionMapWorkHeight) return;
        if(chip == kActionChipNone) {
            mMap[y][x] = kActionChipNone;
        } else if(chip == kActionChipToge) {
            // Spikes store kActionObjToge + 1 whatever the current chip kind.
            mMap[y][x] = kActionObjToge + 1;
        } else {
            // In grass, the four top codes become the GrassOne, GrassLeft, GrassMid and GrassRight
            // sprites. Snow does the same with the Snow sprites. Concrete and iron store one top
            // sprite for all four, so the edge pass in RoadCreate never reshapes their columns.
            if(mChipKind == kActionChipKindGrass) {
                if(chip == kActionChipGrassOne) {
                    mMap[y][x] = kActionObjGrassOne + 1;
                } else if(chip == kActionChipGrassLeft) {
                    mMap[y][x] = kActionObjGrassLeft + 1;
                } else if(chip == kActionChipGrassMid) {
                    mMap[y][x] = kActionObjGrassMid + 1;
                } else if(chip == kActionChipGrassRight) {
                    mMap[y][x] = kActionObjGrassRight + 1;
                } else if(chip == kActionChipRoad) {
                    mMap[y][x] = kActionObjRoad + 1;
                } else if(chip == kActionChipRoadHalf) {
                    mMap[y][x] = kActionObjRoadHalf + 1;
                }
            } else if(mChipKind == kActionChipKindSnow) {
                if(chip == kActionChipGrassOne) {
                    mMap[y][x] = kActionObjSnowOne + 1;
                } else if(chip == kActionChipGrassLeft) {
                    mMap[y][x] = kActionObjSnowLeft + 1;
                } else if(chip == kActionChipGrassMid) {
                    mMap[y][x] = kActionObjSnowMid + 1;
                } else if(chip == kActionChipGrassRight) {
                    mMap[y][x] = kActionObjSnowRight + 1;
                } else if(chip == kActionChipRoad) {
                    mMap[y][x] = kActionObjRoad + 1;
                } else if(chip == kActionChipRoadHalf) {
                    mMap[y][x] = kActionObjRoadHalf + 1;
                }
            } else if(mChipKind == kActionChipKindConcrete) {
                if(chip == kActionChipGrassOne) {
                    mMap[y][x] = kActionObjConcrete + 1;
                } else if(chip == kActionChipGrassLeft) {
                    mMap[y][x] = kActionObjConcrete + 1;
                } else if(chip == kActionChipGrassMid) {
                    mMap[y][x] = kActionObjConcrete + 1;
                } else if(chip == kActionChipGrassRight) {
                    mMap[y][x] = kActionObjConcrete + 1;
                } else if(chip == kActionChipRoad) {
                    mMap[y][x] = kActionObjConcrete + 1;
                } else if(chip == kActionChipRoadHalf) {
                    mMap[y][x] = kActionObjConcreteHalf + 1;
                }
            } else if(mChipKind == kActionChipKindIron) {
                if(chip == kActionChipGrassOne) {
                    mMap[y][x] = kActionObjIron + 1;
                } else if(chip == kActionChipGrassLeft) {
                    mMap[y][x] = kActionObjIron + 1;
                } else if(chip == kActionChipGrassMid) {
                    mMap[y][x] = kActionObjIron + 1;
                } else if(chip == kActionChipGrassRight) {
                    mMap[y][x] = kActionObjIron + 1;
                } else if(chip == kActionChipRoad) {
                    mMap[y][x] = kActionObjIron + 1;
                } else if(chip == kActionChipRoadHalf) {
                    mMap[y][x] = kActionObjIronHalf + 1;
                }
            } else {
                // Any other chip kind falls back to the grass sprites.
                if(chip == kActionChipGrassOne) {
                    mMap[y][x] = kActionObjGrassOne + 1;
                } else if(chip == kActionChipGrassLeft) {
                    mMap[y][x] = kActionObjGrassLeft + 1;
                } else if(chip == kActionChipGrassMid) {
                    mMap[y][x] = kActionObjGrassMid + 1;
                } else if(chip == kActionChipGrassRight) {
                    mMap[y][x] = kActionObjGrassRight + 1;
                } else if(chip == kActionChipRoad) {
                    mMap[y][x] = kActionObjRoad + 1;
                } else if(chip == kActionChipRoadHalf) {
                    mMap[y][x] = kActionObjRoadHalf + 1;
                }
            }
        }
    }

    private float calcMapY() {
        float y = mPlayerPos.y - mChipSize * 7;
        if(y < 0) y = 0;
        if(Global.gScreenHeight + y > mMapHeight * mChipSize) {
            y = mMapHeight * mChipSize - Global.gScreenHeight;
        }
        return y;
    }
    /**
     * Linear scan of the pool. Returns null when all 100 slots are used, and every caller then
     * skips its spawn.
     */
    private ActionObjs GetEmptyObj() {
        ActionObjs obj;
        for(int idx = 0; idx < kActionObjMax; idx++) {
            obj = mObjs[idx];
            if(obj.GetUse() == false) {
                return obj;
            }
        }
        Utl.SRLog("objs max over!");
        return null;
    }

    // 読み込み関数
    private void Loading() {
        // Loading takes two frames. The first requests the texture, starts the fade and primes the
        // player animations 2 to 11; the second enters the countdown.
        if(mStep == 0) {
            Sprite spr = Sprite.getInstance();
            spr.GenTextureRequest(Global.gActData.getTextureNo());
            FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackIn);
            for(int idx = kActionAnimRun; idx <= kActionAnimFlySlow; idx++) {
                mActChara.InitAnim(idx, true, false);
            }
            mActChara.SetScale(1.5f);
            mStep++;
            mWork = 0;
        } else {
            mStep = 0;
            mWork = 0;
            mMode = kActionModePrepare;
            mDisp = true;
            setFunc(kFuncCountDown);
        }
    }
    
    /**
     * Pause toggles here too, but without sound or pausing the music.
     */
    private void CountDown() {
        for(int idx = 0; idx < 3; idx++) {
            if(mScene.mMTouchTrig[idx] == true) {
                int tx = (int)mScene.mMTouchPos[idx].x;
                int ty = (int)mScene.mMTouchPos[idx].y;
                // The pause button area is the top-right square, 96 x 96 px (a chip and a half),
                // the same test as in Main.
                if(Global.gScreenWidth - mChipSize - mChipSizeHalf <= tx && tx <= Global.gScreenWidth && ty >= 0 && ty <= mChipSize + mChipSizeHalf) {
                    if(mStep != 31 && mStep != 32) {
                    	mScene.mMTouchTrig[idx] = false;
                        if(Global.gPauseFlag == false) {
                            Global.gPauseFlag = true;
                        } else {
                            Global.gPauseFlag = false;
                        }
                    }
                }
            }
        }
        if(Global.gPauseFlag) return;
        
        if(mStep == 0) {
            mMode = kActionModeCountDown;
            Global.gActData.InitAnim(kActionAnimCountDown, false);
            mWork = 0;
            mStep++;
        } else if(mStep == 1) {
            mWork++;
            // Countdown sounds start 40 frames apart. The step ends when the countdown animation
            // finishes, not on a frame count.
            if(mWork == 1) {
                SoundManager.getInstance().playSePrio(SoundManager.kSound_v_count3, 3);
            } else if(mWork == 41) {
                SoundManager.getInstance().playSePrio(SoundManager.kSound_v_count2, 3);
            } else if(mWork == 81) {
                SoundManager.getInstance().playSePrio(SoundManager.kSound_v_count1, 3);
            } else if(mWork == 121) {
                SoundManager.getInstance().playSePrio(SoundManager.kSound_v_count_go1, 3);
            }
            if(Global.gActData.isAnimFinished(kActionAnimCountDown)) {
                mStep = 0;
                mWork = 0;
                mMode = kActionModeNormal;
                // After a revive, play resumes in invincible flight with its music; a fresh run
                // starts walking.
                if(mRetryFlag) {
                    SoundManager.getInstance().stopBgm();
                    SoundManager.getInstance().playBgm(SoundManager.kSound_bgm_fly_mode);
                    mInvincibleFlag = true;
                    SetPlayerAnim(kActionAnimFlyFast);
                    mStep = kActionStepInvincible;
                } else {
                    SoundManager.getInstance().stopBgm();
                    SoundManager.getInstance().playBgmCombi(SoundManager.kSound_bgm_main_intro, 1.0f);
                    SetWalk();
                }
                // Swipes that began during the countdown are dropped so they cannot trigger
                // invincibility.
                SwipeClearAll();
                setFunc(kFuncMain);
            }
        }
    }
    
    /**
     * Per frame this handles pause input, then scrolling and the camera, contacts, parallax and
     * finally the current step. It returns early while paused.
     */
    private void Main() {

        // ポーズボタンのタッチチェック
        for(int idx = 0; idx < 3; idx++) {
            if(mScene.mMTouchTrig[idx] == true) {
                int tx = (int)mScene.mMTouchPos[idx].x;
                int ty = (int)mScene.mMTouchPos[idx].y;
                if(Global.gScreenWidth - mChipSize - mChipSizeHalf <= tx && tx <= Global.gScreenWidth && ty >= 0 && ty <= mChipSize + mChipSizeHalf) {
                    if(mStep != 31 && mStep != 32) {
                    	mScene.mMTouchTrig[idx] = false;
                        // Pause can only be toggled before game over.
                        if(mStep < kActionStepGameOver) {
                            if(Global.gPauseFlag == false) {
                                SoundManager.getInstance().playSe(SoundManager.kSound_se_pause);
                                SoundManager.getInstance().pauseBgm();
                                Global.gPauseFlag = true;
                            } else {
                                SoundManager.getInstance().playSe(SoundManager.kSound_se_pause);
                                SoundManager.getInstance().resumeBgm();
                                Global.gPauseFlag = false;
                            }
                        }
                    }
                }
            }
        }

        float spm = 1.0f;
        if(Global.gPauseFlag) {
            // ゲームオーバー後はポーズ解除
            if(mStep >= kActionStepGameOver) {
                Global.gPauseFlag = false;
            }
            return;
        }
        
        mPlayerPosOld.set(mPlayerPos);
        if(mScrollFlag) {
        	float pxpls;
            float scpls;
            if(mInvincibleFlag) {
            	// Tilt sets the pace. Positive mAcceleY slows the player to mSpeed / 4 (2 px).
            	// Negative mAcceleY speeds up to 12 px, or 16 while invincible; otherwise the pace
            	// is 8 px. spm records the choice (2 slow, 0 fast, 1 normal) for the animation and
            	// after-image checks.
            	if(Global.gActivity.mAcceleY > 0.1f) {
                    pxpls = mSpeed / 4;
                    spm = 2.0f;
                } else if(Global.gActivity.mAcceleY < -0.1f) {
                    pxpls = mSpeed * 2;
                    spm = 0.0f;
                } else {
                    pxpls = mSpeed;
                    spm = 1.0f;
                }
            } else {
	            if(Global.gActivity.mAcceleY > 0.1f) {
	            	pxpls = mSpeed / 4;
	                spm = 2.0f;
	            } else if(Global.gActivity.mAcceleY < -0.1f) {
	                pxpls = mSpeed + (mSpeed / 2);
	                spm = 0.0f;
	            } else {
	            	pxpls = mSpeed;
	                spm = 1.0f;
	            }
            }
			mPlayerPos.x += pxpls;
            // The camera follows the player only once the player is more than 7 chips (448 px)
            // past its left edge. Otherwise the camera keeps its own mSpeed pace. Running fast
            // from the 256 px start gains 4 px a frame until 448, then both move together. Walking
            // slowly loses 6 px a frame until the player reaches the left edge, which every step
            // handler treats as damage.
            if(mPlayerPos.x - Global.gActionScroll > mChipSize * 7) {
            	scpls = pxpls;
            } else {
            	scpls = mSpeed;
            }
            Global.gActionScroll += scpls;
            Global.gMapX = Global.gActionScroll;
            Global.gMapTargetY = (int)calcMapY();
            // 残像
            if(mStep <= kActionStepInvincible && spm == 0.0f) {
                // This runs only while boosting (spm 0) before game over. The first boost frame
                // plays a voice and a Booom. After that, an after-image spawns on every even
                // gAnimSync for 60 frames. The count then holds at 60 until the boost is released
                // and resets to 0.
                mAfterImageTime++;
                if(mAfterImageTime == 1) {
                    int r = Utl.GetRand(3);
                    if(r == 0) {
                        SoundManager.getInstance().playSeVolPrio(SoundManager.kSound_v_rikimi4, 0.7f, 3);
                    } else if(r == 1) {
                        SoundManager.getInstance().playSeVolPrio(SoundManager.kSound_v_rikimi6, 0.6f, 3);
                    } else {
                        SoundManager.getInstance().playSeVolPrio(SoundManager.kSound_v_rikimi9, 0.6f, 3);
                    }
                    ActionObjs obj = GetEmptyObj();
                    if(obj != null) {
                        obj.SetData(Global.gActData, this, kObjKindOnomatope);
                        obj.SetPos((int)mPlayerPos.x, (int)mPlayerPos.y);
                        obj.SetMode(kActionOnomatopeBooom);
                        obj.SetUse(true);
                        obj.execInit();
                    }
                }
                if(mAfterImageTime < kActionAfterImageTime) {
                    if(Global.gAnimSync % 2 == 0) {
                        ActionObjs ai = GetEmptyObj();
                        if(ai != null) {
                            ai.SetData(Global.gActData, this, kObjKindPlayerAfterImage);
                            ai.SetPos((int)mPlayerPos.x, (int)mPlayerPos.y);
                            ai.SetMode(mPlayerAnim);
                            ai.SetWork(mActChara.getCurrentFrame(mPlayerAnim));
                            ai.SetUse(true);
                            ai.execInit();
                        }
                    }
                } else {
                    mAfterImageTime = kActionAfterImageTime;
                }
            } else {
                mAfterImageTime = 0;
            }
            
            // The vertical camera snaps during invincible flight and holds still during a jump or
            // fall. Otherwise it eases 2 px per frame toward gMapTargetY.
            if(mStep == kActionStepInvincible) {
                Global.gMapY = Global.gMapTargetY;
            } else if(mStep != kActionStepJump) {
                if(Global.gMapTargetY > Global.gMapY) {
                    Global.gMapY += 2;
                    if(Global.gMapTargetY <= Global.gMapY) {
                        Global.gMapY = Global.gMapTargetY;
                    }
                } else if(Global.gMapTargetY < Global.gMapY) {
                    Global.gMapY -= 2;
                    if(Global.gMapTargetY >= Global.gMapY) {
                        Global.gMapY = Global.gMapTargetY;
                    }
                }
            }
            // Hard limits override the easing. The player's feet stay at least one chip below the
            // top of the view and two chips above its bottom. The view never goes above y 0 or
            // past the bottom of the 30-row map.
            if(mPlayerPos.y < Global.gMapY + mChipSize) {
                Global.gMapY = (int)mPlayerPos.y - mChipSize;
                if(Global.gMapY < 0) {
                    Global.gMapY = 0;
                }
            } else if(mPlayerPos.y > Global.gMapY + Global.gScreenHeight - mChipSize * 2) {
                Global.gMapY = (int)mPlayerPos.y - Global.gScreenHeight + mChipSize * 2;
                if(Global.gMapY >= mMapHeight * mChipSize - Global.gScreenHeight) {
                    Global.gMapY = mMapHeight * mChipSize - Global.gScreenHeight;
                }
            }
            
            if(mDamageFlag) {
                mDamageTime--;
                if(mDamageTime <= 0) {
                    mDamageFlag = false;
                    mDamageTime = 0;
                }
            }
            RoadCreate();
        }
        // mKillerTouch is cleared before DonutsCheck so it reflects only this frame's contact.
        // DonutsCheck also resets mRide, and both run before the step handlers read them.
        mKillerTouch = false;
        if(mStep < kActionStepGameOver) {
            DonutsCheck();
        }
        
        // 自己ベスト更新
        if(mNewRecordCheckFlag == false) {
	        // met is the distance in chips. The sound plays once per run, the first time met
	        // passes a nonzero best; with no best yet nothing plays.
	        int met = Global.gActionScroll / mChipSize;
	        if(met > Global.gSave.saveData.highScore && Global.gSave.saveData.highScore != 0) {
	        	mNewRecordCheckFlag = true;
	            SoundManager.getInstance().playSeVolPrio(SoundManager.kSound_v_new_record, 0.9f, 4);
	        }
        }
        
        // Cloud and star drift follow scroll distance, not time. They step 1 px only on frames
        // where gActionScroll is a multiple of 10 (20 for stars). They stop once mStep reaches
        // kActionStepRevive.
        if((Global.gActionScroll % 10) == 0) {
            if(mStep < kActionStepRevive) {
                // 雲移動
                for(int idx = 0; idx < kActionCloudNum; idx++) {
                    mCloudPos[idx].x -= 1;
                    if(mCloudPos[idx].x < -110) {
                        // Five clouds 264 px apart span 1320 px, so a cloud leaving at -110
                        // re-enters 1320 px further right with a new sprite.
                        mCloudPos[idx].x += 1320;
                        mCloudNo[idx] = Utl.GetRandRange(kActionScrCloud1, kActionScrCloud5);
                    }
                }
            }
        }

        if((Global.gActionScroll % 20) == 0) {
            if(mStep < kActionStepRevive) {
                // 星移動
                for(int idx = 0; idx < 10; idx++) {
                	mStarPos[idx].x -= 1;
                    if(mStarPos[idx].x < -110) {
                    	// Ten stars at 132 px spacing also span 1320 px.
                    	mStarPos[idx].x += 1320;
                        if(Utl.GetRandRange(0, 1) == 0) {
                        	mStarNo[idx] = kActionScrStarBig;
                        } else {
                        	mStarNo[idx] = kActionScrStarSmall;
                        }
                    }
                }
            }
        }

        int atrb;
        // Probe offsets: hw (32) reaches the player's front edge and qw (16) spaces the samples.
        // The front probe checks 16, 32 and 48 px above the feet at x + 32. The floor probe checks
        // 16 px left of centre, the centre and 16 px right, at the feet.
        final int hw = mChipSizeHalf;
        final int qw = mChipSize / 4;
        // 次の移動先のデータ取得
        if(mStep == 0) {
            // 通常移動
            if(mPlayerPos.x <= Global.gActionScroll) {
                SetDamage(0);
                return;
            }
            if(spm == 0.0f) {
                if(mPlayerAnim != kActionAnimRun) {
                    SetPlayerAnim(kActionAnimRun);
                }
            } else if(spm == 1.0f) {
                if(mPlayerAnim != kActionAnimWalk) {
                    SetPlayerAnim(kActionAnimWalk);
                }
            } else if(spm == 2.0f) {
                if(mPlayerAnim != kActionAnimSlow) {
                    SetPlayerAnim(kActionAnimSlow);
                }
            }
            // 前方
            for(int idx = qw; idx < mChipSize; idx += qw) {
                atrb = GetPlayerAtrb((int)mPlayerPos.x + hw, (int)mPlayerPos.y - idx);
                if(atrb == kActionAtrbNone) {
                } else if(atrb == kActionAtrbDamage) {
                    // A damage cell does not stop the loop; SetDamage ignores repeat calls once
                    // game over has begun.
                    SetDamage(0);
                } else {
                    // A solid cell undoes this frame's forward step. Because the camera keeps
                    // scrolling, a player held against a wall is eventually pushed off the left
                    // edge.
                    mPlayerPos.x = mPlayerPosOld.x;
                    break;
                }
            }

            // 下方
            boolean fall = true;
            for(int idx = -qw; idx <= qw; idx += qw) {
                atrb = GetPlayerAtrb((int)mPlayerPos.x + idx, (int)mPlayerPos.y);
                if(atrb == kActionAtrbNone) {
                } else if(atrb == kActionAtrbDamage) {
                    SetDamage(0);
                } else {
                    fall = false;
                }
            }
            // Standing on a moving floor counts as ground even though the map cell under it is a
            // hole.
            if(mRide) {
                fall = false;
            }
            if(fall) {
                SetFall();
                return;
            }
            
            // ButtonCheck consumes the touch triggers, so each step branch calls it at most once
            // per frame.
            int act = ButtonCheck();
            
            // スライディング
            if(act == 1) {
                SetSliding();
                return;
            }
            
            // ジャンプ
            if(act == 2) {
                SetJump();
                return;
            }

            // スワイプで無敵
            if(act == 3) {
                SetInvincible();
                return;
            }

        } else if(mStep == kActionStepJump) {
            // ジャンプ中の移動
            mPlayerPos.y += mJumpSpeed;
            // With mJumpInit -20, gravity 1.2 and a cap of 16, a jump rises for about 17 frames
            // and about 177 px, just under three chips.
            mJumpSpeed += mGravity;
            if(mJumpSpeed >= mGravityMax) {
                mJumpSpeed = mGravityMax;
            }
            
            // Dropping more than one chip below the 30-row map (1984 px) is a fall death, kind 1.
            if(mPlayerPos.y > mMapHeight * mChipSize + mChipSize) {
                SetDamage(1);
                return;
            }
            if(mPlayerPos.x <= Global.gActionScroll) {
                SetDamage(0);
                return;
            }
            for(int idx = qw; idx < mChipSize; idx += qw) {
                atrb = GetPlayerAtrb((int)mPlayerPos.x + hw, (int)mPlayerPos.y - idx);
                if(atrb == kActionAtrbNone) {
                } else if(atrb == kActionAtrbDamage) {
                    SetDamage(0);
                } else {
                    mPlayerPos.x = mPlayerPosOld.x;
                    break;
                }
            }

            // This applies only while rising. A solid cell at head height, one chip above the
            // feet, cancels this frame's vertical move.
            if(mJumpSpeed < 0) {
                for(int idx = -qw; idx <= qw; idx += qw) {
                    atrb = GetPlayerAtrb((int)mPlayerPos.x + idx, (int)mPlayerPos.y - mChipSize);
                    if(atrb == kActionAtrbNone) {
                    } else {
                        mPlayerPos.y = mPlayerPosOld.y;
                    }
                }
            }
            // The feet are kept at least one chip below the top of the map, so the head stays at y
            // >= 0.
            if(mPlayerPos.y - mChipSize < 0) mPlayerPos.y = mChipSize;
            
            if(mJumpSpeed >= 0) {
                for(int idx = -qw; idx <= qw; idx += qw) {
                    atrb = GetPlayerAtrb((int)mPlayerPos.x + idx, (int)mPlayerPos.y);
                    if(atrb == kActionAtrbNone) {
                    } else if(atrb == kActionAtrbDamage) {
                        SetDamage(0);
                    } else {
                        // 着地
                        SetWalk();
                        // Landing snaps the feet to the row boundary above them: y 1100 becomes 17
                        // * 64 = 1088.
                        int py = (int)(mPlayerPos.y / mChipSize);
                        mPlayerPos.y = py * mChipSize;
                        return;
                    }
                }
            }
            
            if(ButtonCheck() == 3) {
                SetInvincible();
                return;
            }
            
        } else if(mStep == kActionStepSliding) {
            if(mPlayerPos.x <= Global.gActionScroll) {
                SetDamage(0);
                return;
            }
            boolean fall = true;
            boolean end = false;
            // A slide lasts 16 frames from SetSliding, but it ends only when nothing below holds
            // it.
            mSlidingTime--;
            if(mSlidingTime <= 0) {
                end = true;
            }
            for(int idx = -qw; idx <= qw; idx += qw) {
                atrb = GetPlayerAtrb((int)mPlayerPos.x + idx, (int)mPlayerPos.y);
                if(atrb == kActionAtrbNone) {
                } else if(atrb == kActionAtrbDamage) {
                    SetDamage(0);
                } else {
                    // 着地
                    fall = false;
                }
            }
            if(mRide) {
                fall = false;
            }
            if(fall) {
                // 床がなければ落下
                SetFall();
                return;
            }
            for(int idx = qw; idx < mChipSize; idx += qw) {
                atrb = GetPlayerAtrb((int)mPlayerPos.x + hw, (int)mPlayerPos.y - idx);
                if(atrb == kActionAtrbNone) {
                } else if(atrb == kActionAtrbDamage) {
                    SetDamage(0);
                } else if(atrb == kActionAtrbRoad) {
                    mPlayerPos.x = mPlayerPosOld.x;
                    break;
                } else if(atrb == kActionAtrbRoadHalf) {
                    end = false;
                }
            }
            // KillerTouchCheck sets this instead of dealing damage while sliding, so the slide
            // lasts until the killer is clear.
            if(mKillerTouch) {
                end = false;
            }
            if(end) {
                SetWalk();
                return;
            }
            
            if(ButtonCheck() == 3) {
                SetInvincible();
                return;
            }
            
        } else if(mStep == kActionStepInvincible) {
            if(mPlayerPos.x <= Global.gActionScroll) {
                SetDamage(0);
                return;
            }
            if(spm == 0.0f) {
                if(mPlayerAnim != kActionAnimFlyFast) {
                    SetPlayerAnim(kActionAnimFlyFast);
                }
            } else if(spm == 1.0f) {
                if(mPlayerAnim != kActionAnimFlyNormal) {
                    SetPlayerAnim(kActionAnimFlyNormal);
                }
            } else if(spm == 2.0f) {
                if(mPlayerAnim != kActionAnimFlySlow) {
                    SetPlayerAnim(kActionAnimFlySlow);
                }
            }
            for(int idx = qw; idx < mChipSize; idx += qw) {
                atrb = GetPlayerAtrb((int)mPlayerPos.x + hw, (int)mPlayerPos.y - idx);
                // Invincible flight breaks any solid or spike cell it hits, at most one cell per
                // frame. The cell is cleared in both mMap and mAtrb, and a Clunk plus four debris
                // pieces are spawned.
                if(atrb == kActionAtrbRoad || atrb == kActionAtrbRoadHalf || atrb == kActionAtrbDamage) {
                    SoundManager.getInstance().playSe(SoundManager.kSound_se_obj_hakai);
                    
                    // ぶつかったチップを壊す
                    int mc = GetMapData((int)mPlayerPos.x + hw, (int)mPlayerPos.y - idx);
                    int cx = ((int)mPlayerPos.x + hw) / mChipSize;
                    cx = cx % kActionMapWorkWidth;
                    int cy = ((int)mPlayerPos.y - idx) / mChipSize;
                    mMap[cy][cx] = kActionChipNone;
                    mAtrb[cy][cx] = kActionAtrbNone;
                    
                    int dd;
                    // マップの値から描画オブジェクト番号へ
                    mc--;
                    ActionObjs obj = GetEmptyObj();
                    if(obj != null) {
                        obj.SetData(Global.gActData, this, kObjKindOnomatope);
                        obj.SetPos((int)mPlayerPos.x, (int)mPlayerPos.y);
                        obj.SetMode(kActionOnomatopeClunk);
                        obj.SetUse(true);
                        obj.execInit();
                    }
                    for(dd = 0; dd < 4; dd++) {
                        ActionObjs deb = GetEmptyObj();
                        if(deb != null) {
                            deb.SetData(Global.gActData, this, kObjKindDebri);
                            deb.SetPos((int)mPlayerPos.x, (int)mPlayerPos.y - mChipSizeHalf);
                            // The debris mode follows the material broken: 1 for concrete, 2 for
                            // iron, 3 for spikes and 0 for everything else.
                            if(mc == kActionObjConcrete || mc == kActionObjConcreteHalf) {
                                deb.SetMode(1);
                            } else if(mc == kActionObjIron || mc == kActionObjIronHalf) {
                                deb.SetMode(2);
                            } else if(mc == kActionObjToge) {
                                deb.SetMode(3);
                            } else {
                                deb.SetMode(0);
                            }
                            deb.SetUse(true);
                            deb.execInit();
                        }
                    }
                    break;
                }
            }
            // While flying, touches steer instead of acting: the left half of the screen descends
            // and the right half climbs, 8 px a frame. Triggers are cleared here so presses made
            // in flight are not left for ButtonCheck.
            for(int idx = 0; idx < mScene.mMTouchNum && idx < mScene.mMTouch.length; idx++) {
                if(mScene.mMTouch[idx] == true) {
                    if(mScene.mMTouchTrig[idx] == true) {
                    	mScene.mMTouchTrig[idx] = false;
                    }
                    if(mScene.mMTouchPos[idx].x < Global.gScreenWidthHalf) {
                        // 左: 下降
                        if(mPlayerPos.y < Global.gMapY + Global.gScreenHeight - mChipSize) {
                            mPlayerPos.y += mPlayerUpDownSpeed;
                        }
                    } else {
                        // 右: 上昇
                        if(mPlayerPos.y > mChipSize) {
                            mPlayerPos.y -= mPlayerUpDownSpeed;
                        }
                    }
                }
            }
            // When invincibility runs out, the walk music returns and the player drops through
            // SetFall, since they may be mid-air.
            mInvincibleTime--;
            if(mInvincibleTime <= 0) {
                SoundManager.getInstance().stopBgm();
                SoundManager.getInstance().playBgmCombi(SoundManager.kSound_bgm_main_intro, 1.0f);
                mInvincibleFlag = false;
                SwipeClearAll();
                SetFall();
                return;
            }
        } else if(mStep == kActionStepGameOver) {
            // Game-over timeline in frames. Frame 1 stops the music and frame 2 plays the jingle,
            // but only when no lives remain. Frame 5 captures the screen and records the death
            // point in screen coordinates. Frame 30 starts the bounce with mJumpInit.
            mWork++;
            if(mWork == 1) {
                if(mRemain <= 0) {
                    SoundManager.getInstance().stopBgm();
                }
            } else if(mWork == 2) {
                if(mRemain <= 0) {
                    SoundManager.getInstance().playSePrio(SoundManager.kSound_jingle03, 5);
                }
            }
            if(mWork == 5) {
                Global.gCaptureBitmap = null;
                Global.gActivity.screenCapture();
                Global.gDeadPosX = (int)mPlayerPos.x - Global.gActionScroll;
                Global.gDeadPosY = (int)mPlayerPos.y - Global.gMapY;
            }
            if(mWork >= 30) {
                mStep++;
                mWork = 0;
                mJumpSpeed = mJumpInit;
            }
            
        } else if(mStep == kActionStepGameOver + 1) {
            // 跳ね上がって落下
            mPlayerPos.y += mJumpSpeed;
            mJumpSpeed += mGravity;
            if(mJumpSpeed >= mGravityMax) {
                mJumpSpeed = mGravityMax;
            }
            
            // Once the player drops 128 px below the map (2048 px), a remaining life is spent. The
            // player is revived 6 chips ahead of the camera and one chip above the current road
            // row, with 120 frames of invincibility. Without a life the wipe steps follow.
            if(mPlayerPos.y >= mMapHeight * mChipSize + 128) {
                if(mRemain > 0) {
                    mDamageFlag = false;
                    mRetryFlag = true;
                    mRemain--;
                    mRevivePos.x = Global.gActionScroll + mChipSize * 6;
                    mRevivePos.y = mRoadY * mChipSize - mChipSize;
                    mInvincibleFlag = true;
                    mInvincibleTime = Define.kActionReviveInvTime;
                    
                    // 復活位置へ移動
                    SetPlayerAnim(kActionAnimFlyFast);
                    mStep = kActionStepRevive;
                } else {
                    mStep++;
                    mWork = 0;
                }
            }
        } else if(mStep == kActionStepGameOver + 2) {
            // Step + 2 starts the wipe. Step + 3 waits for it and for at least 160 frames, then
            // saves once and changes scene. Step + 4 does nothing, so the save and the scene
            // change cannot repeat.
            mGameOverFade = true;
            mGameOverFadeEnd = false;
            mGameOverFadeWork = 0;
            mStep++;
            mWork = 0;
        } else if(mStep == kActionStepGameOver + 3) {
            mWork++;
            if(mGameOverFadeEnd && mWork >= 160) {
	            FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut, 255);
	            // 保存処理+ハイスコア更新処理
	            int met = Global.gActionScroll / mChipSize;
                // totalLength always grows by this run; highScore and the leaderboard change only
                // when the best is beaten.
                Global.gSave.saveData.totalLength += met;
                if(Global.gSave.saveData.highScore < met) {
                    Global.gSave.saveData.highScore = met;
                    Global.gActivity.sendLeaderBoard(met);
                }
                Global.gSave.saveExec();
	            Global.gStageDistance = Global.gActionScroll / mChipSize;
	            SceneManager.getInstance().setScene(new SceneStageEnd());
	            mStep++;
            }
        } else if(mStep == kActionStepGameOver + 4) {
            
        } else if(mStep == kActionStepRevive) {
            // Revive glides to mRevivePos at 4 px across and 16 px vertically per frame, snapping
            // on arrival. It then replays the countdown, and mRetryFlag makes that countdown end
            // in invincible flight.
            if(mPlayerPos.x < mRevivePos.x) {
                mPlayerPos.x += 4.0f;
                if(mPlayerPos.x >= mRevivePos.x) {
                    mPlayerPos.x = mRevivePos.x;
                }
            } else if(mPlayerPos.x > mRevivePos.x) {
                mPlayerPos.x -= 4.0f;
                if(mPlayerPos.x <= mRevivePos.x) {
                    mPlayerPos.x = mRevivePos.x;
                }
            }
            if(mPlayerPos.y < mRevivePos.y) {
                mPlayerPos.y += 16.0f;
                if(mPlayerPos.y >= mRevivePos.y) {
                    mPlayerPos.y = mRevivePos.y;
                }
            } else if(mPlayerPos.y > mRevivePos.y) {
                mPlayerPos.y -= 16.0f;
                if(mPlayerPos.y <= mRevivePos.y) {
                    mPlayerPos.y = mRevivePos.y;
                }
            }
            
            Global.gMapY = (int)calcMapY();
            Global.gMapTargetY = Global.gMapY;
            if(mPlayerPos.x == mRevivePos.x && mPlayerPos.y == mRevivePos.y) {
                mScrollFlag = true;
                mStep = 0;
                setFunc(kFuncCountDown);
            }
        }
    }
    
    // 道作成
    private void RoadCreate() {
        // The column written is 20 chips right of the camera's left chip, in a 30-column ring.
        // Each column is therefore rebuilt ahead of the view and reused after it scrolls out
        // behind. Example: gActionScroll 1300 gives 1300 / 64 = 20, so column (20 + 20) % 30 = 10.
        int x = (Global.gActionScroll / mChipSize + 20) % kActionMapWorkWidth;
        if(x != mBackCreate) {
            // At most one column is built per call. If the camera skipped a column boundary, the
            // column after the last one built is produced instead, and the rest follow on later
            // frames.
            if(x != (mBackCreate + 1) % kActionMapWorkWidth) {
                x = (mBackCreate + 1) % kActionMapWorkWidth;
            }
            mBackCreate = x;
            // mSpDonuts counts columns until the next special donut.
            mSpDonuts--;

            // スター出現チェック
            int met = Global.gActionScroll / mChipSize;
            // The extra-life star threshold doubles each time it is reached: 500, 1000, 2000 chips
            // and so on. No star is queued when Utl.getContinueNum() is zero.
            if(met >= mRemainLen) {
                mRemainLen *= 2;
                if(Utl.getContinueNum() > 0) {
	                mStarAppr = true;
                }
            }

            // チップ変更
            mChipChangeWork++;
            // Every 500 built columns the ground material advances from grass to snow, concrete,
            // iron and back. The stair flag and the donut-rush flag are rerolled at the same time.
            if(mChipChangeWork >= Define.kActionChipChangeLength) {
                mChipChangeWork -= Define.kActionChipChangeLength;
                mChipKind++;
                mChipKind %= kActionChipKindMax;
                
                if(Utl.GetRand(2) == 0) {
                    mStairFlag = true;
                } else {
                    mStairFlag = false;
                }
                
                if(mDonutsModeFlag) {
                    // 連続させない
                    mDonutsModeFlag = false;
                } else if(Utl.GetRand(2) == 0) {
                    mDonutsModeFlag = true;
                } else {
                    mDonutsModeFlag = false;
                }
            }
            mBackChangeWork++;
            // Every 200 columns a background crossfade starts; drawBackScreen advances mBackKind
            // when it completes.
            if(mBackChangeWork >= Define.kActionBackChangeLength) {
                mBackChangeWork -= Define.kActionBackChangeLength;
                mBackChange = true;
                mBackChangeAlpha = 0;
            }
            
            if(mRoadState == kActionRoadStateRoad || mRoadState == kActionRoadStateUp || mRoadState == kActionRoadStateDown) {
                // 普通
                SetNormalRoad(x);
                // When the countdown runs out, a special donut (mode 1) takes this column's spawn
                // and the countdown restarts. The spawn height is the road row or some rows above
                // it, never above row 0.
                if(mSpDonuts <= 0) {
                    mSpDonuts = Utl.GetRandRange(200, 300);
                    int y = mRoadY - Utl.GetRand(3);
                    if(y < 0) {
                        y = 0;
                    }
                    y *= mChipSize;
                    
                    ActionObjs donuts = GetEmptyObj();
                    if(donuts != null) {
                        donuts.SetData(Global.gActData, this, kObjKindDonuts);
                        // Spawns are placed at gActionScroll + 20 chips, the world x of the column
                        // being built, plus half a chip.
                        donuts.SetPos(Global.gActionScroll + mChipSize * 20 + mChipSizeHalf, y);
                        donuts.SetMode(1);
                        donuts.SetUse(true);
                        donuts.execInit();
                    }
                } else {
	                if(mStarAppr == true) {
	                	mStarAppr = false;
	                	int y = mRoadY - Utl.GetRand(3);
                        if(y < 0) {
                            y = 0;
                        }
                        y *= mChipSize;
                        
	                	ActionObjs star = GetEmptyObj();
	                    if(star != null) {
	                        star.SetData(Global.gActData, this, kObjKindStar);
	                        star.SetPos(Global.gActionScroll + mChipSize * 20 + mChipSizeHalf, y);
	                        star.SetUse(true);
	                        star.execInit();
	                    }
	                } else {
	                	DonutsApprCheck();
	                }
	            }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateHole) { // 穴
                SetHole(x);
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateGap) { // 隙間
                // A gap column is solid everywhere except row mRoadY - 1, which is half road.
                // Walking treats half road as a wall; only a slide passes through it.
                for(int idx = 0; idx < mMapHeight; idx++) {
                    if(idx == mRoadY) {
                        setRoadChip(x, idx, kActionChipGrassMid);
                        mAtrb[idx][x] = kActionAtrbRoad;
                    } else if(idx == mRoadY - 1) {
                        setRoadChip(x, idx, kActionChipRoadHalf);
                        mAtrb[idx][x] = kActionAtrbRoadHalf;
                    } else if(idx > mRoadY) {
                        setRoadChip(x, idx, kActionChipRoad);
                        mAtrb[idx][x] = kActionAtrbRoad;
                    } else {
                        setRoadChip(x, idx, kActionChipRoad);
                        mAtrb[idx][x] = kActionAtrbRoad;
                    }
                }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateUpStair || mRoadState == kActionRoadStateDownStair) { // かいだん
                SetNormalRoad(x);
                DonutsApprCheck();
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                } else {
                    // Stairs move the road one row per column, kept between row 4 and mMapHeight -
                    // 2 (28).
                    if(mRoadState == kActionRoadStateUpStair) {
                        if(mRoadY > 4) {
                            mRoadY--;
                        }
                    } else {
                        if(mRoadY < mMapHeight - 2) {
                            mRoadY++;
                        }
                    }
                }
            } else if(mRoadState == kActionRoadStateDossun) { // ドッスン
                SetNormalRoad(x);
                int idx;
                // The small dossun (mRoadWork2 0) spawns with 3 of 5 columns left, the large one
                // (1) with 4 of 6. Its bottom sits 6 rows above the road. RoadRand keeps this
                // state only when mRoadY > 5, so that row is not negative.
                if(mRoadWork2 == 0) {
                    idx = 3;
                } else {
                    idx = 4;
                }
                if(mRoadWork == idx) {
                    int xx = Global.gActionScroll + mChipSize * 20 + mChipSizeHalf;
                    int y = mRoadY - 6;
                    if(y < 0) y = 0;
                    y *= mChipSize;
                    ActionObjs dossun = GetEmptyObj();
                    if(dossun != null) {
                        dossun.SetData(Global.gActData, this, kObjKindDossun);
                        if(mRoadWork2 == 0) {
                            dossun.SetPos(xx, y);
                        } else {
                            // The large dossun is 124 px wide, so it is moved half a chip right to
                            // sit across two columns. DossunRun marks both of those columns as
                            // footing.
                            dossun.SetPos(xx + mChipSizeHalf, y);
                        }
                        dossun.SetMode(mRoadWork2);
                        dossun.SetUse(true);
                        dossun.execInit();
                    }
                }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateToge) { // トゲトゲ
                // Spikes go on the row above the road only where 2 < mRoadWork < mRoadWork2 - 1,
                // which leaves two plain columns at each end. With 5 columns only work 3 gets
                // spikes; with 6, works 4 and 3; with 7, works 5, 4 and 3.
                if(mRoadWork < mRoadWork2 - 1 && mRoadWork > 2) {
                    SetNormalRoad(x);
                    final int addY = -1;
                    setRoadChip(x, mRoadY + addY, kActionChipToge);
                    // Spike cells get the damage attribute, so any probe touching them calls
                    // SetDamage.
                    mAtrb[mRoadY + addY][x] = kActionAtrbDamage;
                } else {
                    SetNormalRoad(x);
                }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateMoveFloor) { // 移動床
                // Moving-floor stretches are holes, and the floor object is the only footing. The
                // vertical floor spawns 2 rows above the road with 4 of 6 columns left; the
                // horizontal one spawns at road level with 5 of 8 left. Its x is a full chip past
                // the column, so its 128 px width spans two hole columns.
                SetHole(x);
                if(mRoadWork2 == 0) {
                    if(mRoadWork == 4) {
                        int xx = Global.gActionScroll + mChipSize * 20 + mChipSize;
                        int y = (mRoadY - 2) * mChipSize;
                        ActionObjs floor = GetEmptyObj();
                        if(floor != null) {
                            floor.SetData(Global.gActData, this, kObjKindMoveFloor);
                            floor.SetPos(xx, y);
                            floor.SetMode(kActionMoveFloorTateSlow1);
                            floor.SetUse(true);
                            floor.execInit();
                        }
                    }
                } else {
                    if(mRoadWork == 5) {
                        int xx = Global.gActionScroll + mChipSize * 20 + mChipSize;
                        int y = mRoadY * mChipSize;
                        ActionObjs floor = GetEmptyObj();
                        if(floor != null) {
                            floor.SetData(Global.gActData, this, kObjKindMoveFloor);
                            floor.SetPos(xx, y);
                            floor.SetMode(kActionMoveFloorYokoSlow1);
                            floor.SetUse(true);
                            floor.execInit();
                        }
                    }
                }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateBall) {
                SetNormalRoad(x);
                // The ball spawns 2 rows above the road with 3 of 5 columns left, shifted a
                // further half chip right.
                if(mRoadWork == 3) {
                    int xx = Global.gActionScroll + mChipSize * 20 + mChipSizeHalf;
                    int y = (mRoadY - 2) * mChipSize;
                    ActionObjs ball = GetEmptyObj();
                    if(ball != null) {
                        ball.SetData(Global.gActData, this, kObjKindBall);
                        ball.SetPos(xx + mChipSizeHalf, y);
                        ball.SetUse(true);
                        ball.execInit();
                    }
                }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateFish) {
                SetNormalRoad(x);
                // The fish spawns on the row above the road with 2 of 4 columns left.
                if(mRoadWork == 2) {
                    int xx = Global.gActionScroll + mChipSize * 20 + mChipSizeHalf;
                    int y = (mRoadY - 1) * mChipSize;
                    ActionObjs fish = GetEmptyObj();
                    if(fish != null) {
                        fish.SetData(Global.gActData, this, kObjKindFish);
                        fish.SetPos(xx, y);
                        fish.SetUse(true);
                        fish.execInit();
                    }
                }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            } else if(mRoadState == kActionRoadStateKiller) {
                SetNormalRoad(x);
                // The killer flies mRoadWork2 rows above the road, a value set in RoadRand.
                if(mRoadWork == 2) {
                    int xx = Global.gActionScroll + mChipSize * 20 + mChipSizeHalf;
                    int y = (mRoadY - mRoadWork2) * mChipSize;
                    ActionObjs killer = GetEmptyObj();
                    if(killer != null) {
                        killer.SetData(Global.gActData, this, kObjKindKiller);
                        killer.SetPos(xx, y);
                        killer.SetUse(true);
                        killer.execInit();
                    }
                }
                mRoadWork--;
                if(mRoadWork <= 0) {
                    RoadRand();
                }
            }

            // 地面の端の見た目を更新
            int x1 = (x - 1);
            if (x1 < 0) x1 += kActionMapWorkWidth;
            int x2 = (x - 2);
            if (x2 < 0) x2 += kActionMapWorkWidth;
            // Column x - 1 is reshaped only now, once both of its neighbours exist. A mid top chip
            // becomes a single block if both neighbours in that row are empty. It becomes a left
            // end if only the left neighbour (x - 2) is empty, and a right end if only the right
            // one (x) is. Indices wrap by adding 30, so x = 0 looks at columns 29 and 28.
            for(int idx = 0; idx < mMapHeight; idx++) {
                int b0, b1, b2;
                
                b0 = mMap[idx][x];
                b1 = mMap[idx][x1];
                b2 = mMap[idx][x2];
                if(b1 == kActionObjGrassMid + 1 || b1 == kActionObjSnowMid + 1) {
                    if(b2 == kActionChipNone) {
                        if(b0 == kActionChipNone) {
                            setRoadChip(x1, idx, kActionChipGrassOne);
                        } else {
                            setRoadChip(x1, idx, kActionChipGrassLeft);
                        }
                    } else {
                        if(b0 == kActionChipNone) {
                            setRoadChip(x1, idx, kActionChipGrassRight);
                        }
                    }
                }
            }
        }
    }

    // 次の道のランダム判定
    private void RoadRand() {
        int add;
        
        int met = Global.gActionScroll / mChipSize;

        // The last two states are kept so that fish and killers are not placed right after gaps,
        // dossuns or balls.
        mRoadStateBack2 = mRoadStateBack;
        mRoadStateBack = mRoadState;
        // kActionRoadStateMax is the number of states, so any state can be drawn. The filters
        // below turn unsuitable picks into plain road.
        mRoadState = Utl.GetRand(kActionRoadStateMax);
        mRoadWork = 0;
        mRoadWork2 = 0;

        // 特定の道の後は普通の道
        if(mRoadStateBack == kActionRoadStateHole) {
            // 穴のときは必ず普通の道
            mRoadState = kActionRoadStateRoad;
        } else if(mRoadStateBack == kActionRoadStateGap) {
            // 隙間のときは必ず普通の道
            mRoadState = kActionRoadStateRoad;
        } else if(mRoadStateBack == kActionRoadStateMoveFloor) {
            // 移動床のときは必ず普通の道
            mRoadState = kActionRoadStateRoad;
        } else if(mRoadStateBack == kActionRoadStateUpStair || mRoadStateBack == kActionRoadStateDownStair) {
            // かいだんのときは必ず普通の道
            mRoadState = kActionRoadStateRoad;
        }
        
        // Each hazard is held back until a minimum distance in chips: gap 200, spikes 400, moving
        // floor 600, killer 800, dossun 900, fish 1000, ball 1100. Ball, fish and killer picks
        // turn into stairs or road while mStairFlag is set.
        if(mRoadState == kActionRoadStateDossun) {
            // ドッスン
            if(met < Define.kActionDossunStartLength) {
                mRoadState = kActionRoadStateRoad;
            } else if(mRoadY <= 5) {
                mRoadState = kActionRoadStateRoad;
            }
        } else if(mRoadState == kActionRoadStateBall) {
            // ボール
            if(met < Define.kActionBallStartLength) {
                mRoadState = kActionRoadStateRoad;
            } else if(mStairFlag) {
                int r = Utl.GetRand(3);
                if(r == 0) {
                    mRoadState = kActionRoadStateUpStair;
                } else if(r == 1) {
                    mRoadState = kActionRoadStateDownStair;
                } else {
                    mRoadState = kActionRoadStateRoad;
                }
            } else if(mRoadY <= 4) {
                mRoadState = kActionRoadStateRoad;
            }
        } else if(mRoadState == kActionRoadStateFish) {
            // 魚
            if(met < Define.kActionFishStartLength) {
                mRoadState = kActionRoadStateRoad;
            } else if(mStairFlag) {
                int r = Utl.GetRand(3);
                if(r == 0) {
                    mRoadState = kActionRoadStateUpStair;
                } else if(r == 1) {
                    mRoadState = kActionRoadStateDownStair;
                } else {
                    mRoadState = kActionRoadStateRoad;
                }
            } else if(mRoadStateBack == kActionRoadStateGap || mRoadStateBack2 == kActionRoadStateGap) {
                mRoadState = kActionRoadStateRoad;
            } else if(mRoadStateBack == kActionRoadStateDossun || mRoadStateBack2 == kActionRoadStateDossun) {
                mRoadState = kActionRoadStateRoad;
            }
        } else if(mRoadState == kActionRoadStateKiller) {
            // キラー
            if(met < Define.kActionForkStartLength) {
                mRoadState = kActionRoadStateRoad;
            } else if(mStairFlag) {
                int r = Utl.GetRand(3);
                if(r == 0) {
                    mRoadState = kActionRoadStateUpStair;
                } else if(r == 1) {
                    mRoadState = kActionRoadStateDownStair;
                } else {
                    mRoadState = kActionRoadStateRoad;
                }
            } else if(mRoadStateBack == kActionRoadStateGap || mRoadStateBack2 == kActionRoadStateGap) {
                mRoadState = kActionRoadStateRoad;
            } else if(mRoadStateBack == kActionRoadStateDossun || mRoadStateBack2 == kActionRoadStateDossun) {
                mRoadState = kActionRoadStateRoad;
            } else if(mRoadStateBack == kActionRoadStateBall || mRoadStateBack2 == kActionRoadStateBall) {
                mRoadState = kActionRoadStateRoad;
            }
        } else if(mRoadState == kActionRoadStateToge) {
            // トゲ
            if(met < Define.kActionTogeStartLength) {
                mRoadState = kActionRoadStateRoad;
            }
        } else if(mRoadState == kActionRoadStateMoveFloor) {
            // 移動床
            if(met < Define.kActionMoveFloorStartLength) {
                mRoadState = kActionRoadStateRoad;
            }
        }else if(mRoadState == kActionRoadStateUpStair || mRoadState == kActionRoadStateDownStair) {
            // Stairs are kept only while mStairFlag is set for the current 500-column block.
            if(mStairFlag) {
            } else {
                mRoadState = kActionRoadStateRoad;
            }
        } else if(mRoadState == kActionRoadStateGap) {
            if(met < Define.kActionSlidingStartLength) {
                mRoadState = kActionRoadStateRoad;
            }
        }

        // While invincibility has 240 frames or fewer left, only plain road is generated. 240 is
        // also the point where draw() turns the gauge red.
        if(mInvincibleFlag && mInvincibleTime <= 240) {
            mRoadState = kActionRoadStateRoad;
        }

        // mRoadWork is the number of columns this state lasts. Before distance 400, plain
        // stretches are one column longer.
        if(mRoadState == kActionRoadStateRoad) {
            if(met < 400) {
                // 高密度
                add = Utl.GetRand(3) + 2;
            } else {
                add = Utl.GetRand(3) + 1;
            }
            mRoadWork = add;
        } else if(mRoadState == kActionRoadStateHole) {
            // Hole width grows with distance. It is exactly 1 column up to 100. The minimum rises
            // to 2 from 500 and to 3 from 800.
            if(met >= 800) {
                add = Utl.GetRand(4) + 3;
            } else if(met >= 500) {
                add = Utl.GetRand(4) + 2;
            } else if(met <= 100) {
                add = 1; 
            } else if(met <= 200) {
                add = Utl.GetRand(2) + 1;
            } else {
                add = Utl.GetRand(3) + 1;
            }
            mRoadWork = add;
        } else if(mRoadState == kActionRoadStateUp) {
            // Up and Down shift the road row once, no higher than row 4 and no lower than
            // mMapHeight - 2.
            if(mRoadY > 4) {
                mRoadY--;
            }
            if(met < 700) {
                // 高密度
                add = Utl.GetRand(3) + 2;
            } else {
                add = Utl.GetRand(3) + 1;
            }
            mRoadWork = add;
        } else if(mRoadState == kActionRoadStateDown) {
            if(mRoadY < mMapHeight - 2) {
                mRoadY++;
            }
            if(met < 700) {
                // 高密度
                add = Utl.GetRand(3) + 2;
            } else {
                add = Utl.GetRand(3) + 1;
            }
            mRoadWork = add;
        } else if(mRoadState == kActionRoadStateGap) {
            mRoadWork = Utl.GetRand(3) + 1;
        } else if(mRoadState == kActionRoadStateToge) {
            if(met < 500) {
                mRoadWork = 5;
            } else if(met < 800) {
                mRoadWork = Utl.GetRandRange(5, 6);
            } else {
                mRoadWork = Utl.GetRandRange(5, 7);
            }
            // mRoadWork2 keeps the spike stretch's starting length for the spike placement in
            // RoadCreate.
            mRoadWork2 = mRoadWork;
        } else if(mRoadState == kActionRoadStateDossun) {
            mRoadWork2 = Utl.GetRand(2);
            if(mRoadWork2 == 0) {
                mRoadWork = 5;
            } else {
                mRoadWork = 6;
            }
        } else if(mRoadState == kActionRoadStateMoveFloor) {
            mRoadWork2 = Utl.GetRand(2);
            if(mRoadWork2 == 0) {
                mRoadWork = 6;
            } else {
                mRoadWork = 8;
            }
        } else if(mRoadState == kActionRoadStateBall) {
            mRoadWork = 5;
        } else if(mRoadState == kActionRoadStateFish) {
            mRoadWork = 4;
        } else if(mRoadState == kActionRoadStateKiller) {
            mRoadWork = 3;
            mRoadWork2 = Utl.GetRand(3) + 1;
        } else if(mRoadState == kActionRoadStateUpStair) {
            // The first stair step happens here; RoadCreate moves one more row per column.
            if(mRoadY > 4) {
                mRoadY--;
            }
            if(met < 600) {
                // 高密度
                add = Utl.GetRand(2) + 2;
            } else {
                add = Utl.GetRand(3) + 3;
            }
            mRoadWork = add;
        } else if(mRoadState == kActionRoadStateDownStair) {
            if(mRoadY < mMapHeight - 2) {
                mRoadY++;
            }
            if(met < 600) {
                // 高密度
                add = Utl.GetRand(2) + 2;
            } else {
                add = Utl.GetRand(3) + 3;
            }
            mRoadWork = add;
        }
    }

    // 通常の床で埋める
    private void SetNormalRoad(int x) {
        for(int idx = 0; idx < mMapHeight; idx++) {
            if(idx == mRoadY) {
                setRoadChip(x, idx, kActionChipGrassMid);
                mAtrb[idx][x] = kActionAtrbRoad;
            } else if(idx > mRoadY) {
                setRoadChip(x, idx, kActionChipRoad);
                mAtrb[idx][x] = kActionAtrbRoad;
            } else {
                setRoadChip(x, idx, kActionChipNone);
                mAtrb[idx][x] = kActionAtrbNone;
            }
        }
    }
    
    // 穴をあける
    private void SetHole(int x) {
        for(int idx = 0; idx < mMapHeight; idx++) {
            mMap[idx][x] = kActionChipNone;
            mAtrb[idx][x] = kActionAtrbNone;
       }
    }

    // ドーナッツ出現チェック
    private void DonutsApprCheck() {
        int r;
        if(mDonutsModeFlag) {
            r = 1;
        } else {
            r = 3;
        }
        // 出現位置チェック
        if(Utl.GetRand(r) == 0) {
            int y = mRoadY - Utl.GetRand(3);
            if(y < 0) {
                y = 0;
            }
            y *= mChipSize;
            
            ActionObjs donuts = GetEmptyObj();
            if(donuts != null) {
                donuts.SetData(Global.gActData, this, kObjKindDonuts);
                donuts.SetPos(Global.gActionScroll + mChipSize * 20 + mChipSizeHalf, y);
                donuts.SetMode(0);
                donuts.SetUse(true);
                donuts.execInit();
            }
        }
    }
    
    // オブジェクトとの接触チェック
    private void DonutsCheck() {
        // This is skipped while mDamageFlag is set. mRide is cleared here and set again only by a
        // moving floor in contact this frame. The scan stops at the first interaction that returns
        // true, so at most one pickup or hit is handled per frame; moving floors never stop it.
        if(mDamageFlag) return;
        mRide = false;
        for(int idx = 0; idx < kActionObjMax; idx++) {
            ActionObjs obj = mObjs[idx];
            if(obj.GetUse() && !obj.isRemove()) { 
                if(obj.GetKind() == kObjKindDonuts) {
                    if(DonutsGetCheck(obj)) return;
                } else if(obj.GetKind() == kObjKindKiller) {
                    if(KillerTouchCheck(obj)) return;
                } else if(obj.GetKind() == kObjKindMoveFloor) {
                    MoveFloorTouchCheck(obj);
                } else if(obj.GetKind() == kObjKindDossun) {
                    if(DossunTouchCheck(obj)) return;
                } else if(obj.GetKind() == kObjKindBall) {
                    if(BallTouchCheck(obj)) return;
                } else if(obj.GetKind() == kObjKindFish) {
                    if(FishTouchCheck(obj)) return;
                } else if(obj.GetKind() == kObjKindStar) {
                    if(StarGetCheck(obj)) return;
                }
            }
        }
    }

    // ドーナッツ取得チェック
    private boolean DonutsGetCheck(ActionObjs donuts) {
        // Both boxes are 64 x 64 above the feet or bottom-centre point, and touching edges count
        // as overlap.
        int w = mChipSizeHalf;
        int px = (int)mPlayerPos.x - w;
        int py = (int)mPlayerPos.y - mChipSize;
        FPoint pos = donuts.GetPos();
        int x = (int)pos.x - w;
        int y = (int)pos.y - mChipSize;
        if(px <= x + w * 2 && x <= px + w * 2 && py <= y + w * 2 && y <= py + w * 2) {
            if(mInvincibleFlag == false) {
                // 普段
                if(donuts.GetMode() == 0) {
                    SoundManager.getInstance().playSe(SoundManager.kSound_se_eat6);
                } else {
                    SoundManager.getInstance().playSePrio(SoundManager.kSound_se_sp_eat, 2);
                    ActionObjs voice = GetEmptyObj();
                    if(voice != null) {
                        voice.SetData(null, null, kObjKindSugarVoice);
                        voice.SetWork(30);
                        voice.SetUse(true);
                        voice.execInit();
                    }
                }
                // Gauge filling adds 1 per donut and 100 per special donut, and each 200 converts
                // to one invincible stock with the rest carried over. For example, 150 + 100 gives
                // a stock and 50. At the stock cap the gauge is zeroed and donuts stop adding. The
                // full sound plays once, until a stock is spent and the gauge can fill again.
                if(mInvincibleStock < Utl.getStockStarNum()) {
                	mGaugeMaxFlag = false;
                    if(donuts.GetMode() == 0) {
                        mDonutsNum += 1;
                    } else {
                        mDonutsNum += Define.kActionSpDonutsPlus;
                    }
                } else {
                    if(!mGaugeMaxFlag) {
                        SoundManager.getInstance().playSe(SoundManager.kSound_se_geiji_max);
                    }
                    mGaugeMaxFlag = true;
                }
                if(mDonutsNum >= Define.kActionDonutsMax) {
                    mDonutsNum -= Define.kActionDonutsMax;
                    mInvincibleStock++;
                    if(mInvincibleStock >= Utl.getStockStarNum()) {
                        mInvincibleStock = Utl.getStockStarNum();
                        mDonutsNum = 0;
                    }
                }
            } else {
                // While invincible, donuts extend the flight instead: 2 frames each, 20 for a
                // special donut, capped at the full duration.
                if(donuts.GetMode() == 0) {
                    mInvincibleTime += Define.kActionInvincibleAddTime;
                    SoundManager.getInstance().playSe(SoundManager.kSound_se_eat6);
                } else {
                    mInvincibleTime += Define.kActionInvincibleSpAddTime;
                    SoundManager.getInstance().playSePrio(SoundManager.kSound_se_sp_eat, 2);
                    ActionObjs voice = GetEmptyObj();
                    if(voice != null) {
                        voice.SetData(null, null, kObjKindSugarVoice);
                        voice.SetWork(30);
                        voice.SetUse(true);
                        voice.execInit();
                    }
                }
                if(mInvincibleTime > Utl.getInvicibleTime()) {
                    mInvincibleTime = Utl.getInvicibleTime();
                }
            }
            donuts.delAction();
            return true;
        }
        return false;
    }
    
    // 星取得チェック
    private boolean StarGetCheck(ActionObjs star) {
        int w = mChipSizeHalf;
        int px = (int)mPlayerPos.x - w;
        int py = (int)mPlayerPos.y - mChipSize;
        FPoint pos = star.GetPos();
        int x = (int)pos.x - w;
        int y = (int)pos.y - mChipSize;
        if(px <= x + w * 2 && x <= px + w * 2 && py <= y + w * 2 && y <= py + w * 2) {
            // 残機獲得
            mRemain++;
            // Lives are capped at Utl.getContinueNum().
            if(mRemain >= Utl.getContinueNum()) {
                mRemain = Utl.getContinueNum();
            }
            SoundManager.getInstance().playSe(SoundManager.kSound_se_1up);
            ActionObjs voice = GetEmptyObj();
            if(voice != null) {
                voice.SetData(null, null, kObjKindSugarVoice);
                voice.SetWork(30);
                voice.SetUse(true);
                voice.execInit();
            }
            star.delAction();
            return true;
        }
        return false;
    }
    
    // キラータッチチェック
    private boolean KillerTouchCheck(ActionObjs killer) {
        // The killer's box is 64 wide and 26 tall, hanging below its position; the player's box is
        // 64 x 64 above the feet. Feet inside the killer's 26 px band count as a stomp.
        int w = 64;
        int h = 26;
        int left = (int)killer.GetPos().x - w / 2;
        int px = (int)mPlayerPos.x - mChipSizeHalf;
        int py = (int)mPlayerPos.y - mChipSize;
        int cy = (int)mPlayerPos.y;
        FPoint pos = killer.GetPos();
        int x = left;
        int y = (int)pos.y;
        if(killer.isDamage() == false && px <= x + w && x <= px + mChipSize && py <= y + h && y <= py + mChipSize) {
            if(mInvincibleFlag) {
                // 無敵
                SoundManager.getInstance().playSe(SoundManager.kSound_se_obj_hakai);
                killer.KillerSetDamageInv();
                return true;
            } else if(y <= cy && cy <= y + h) {
                // 頭
                SetJump();
                killer.SetDamage();
                return true;
            } else if(mDamageFlag == false) {
                // ダメージ
            	if(mStep == kActionStepSliding) {
            		// Sliding under a killer is not damage. The flag keeps the slide going, and
            		// the scan continues.
            		mKillerTouch = true;
            	} else {
	                SetDamage(0);
	                return true;
            	}
            }
        }

        return false;
    }

    // 移動床タッチチェック
    private boolean MoveFloorTouchCheck(ActionObjs floor) {

        // 上昇中は乗らない
        if(mJumpSpeed < 0) {
            return false;
        }

        if(mInvincibleFlag) {
            // 無敵時は踏めない
            return false;
        }
        
        // The floor is 128 px wide with its top at its y position. Landing needs the feet within
        // 16 px below that top. The feet are then set 2 px into the floor, inside that landing
        // band.
        int w = mChipSizeHalf;
        int px = (int)mPlayerPos.x - w;
        int py = (int)mPlayerPos.y - mChipSize;
        int cy = (int)mPlayerPos.y;
        FPoint p = floor.GetPos();
        FPoint po = floor.GetMove();
        int x = (int)p.x - mChipSize;
        int y = (int)p.y;

        if(px <= x + w * 4 && x <= px + w * 2 && py <= y + w * 2 && y <= py + w * 2 && y <= cy && cy <= y + w / 2) {
            // 乗っかる
            mRide = true;
            if(mStep == kActionStepJump) {
                SetWalk();
            }
            mPlayerPos.y = y + 2;
            return true;
        } else {
            // めりこんでしまう場合のレクト判定
            float rw = Math.abs(p.x - po.x);    // 移動差分
            float rh = Math.abs(p.y - po.y);    // 移動差分
            // Fallback for fast moves. The rect covers the floor's previous and current top: 128
            // px wide plus the horizontal travel, and 16 px tall plus the vertical travel. If the
            // player stood still, the feet must lie inside it. Otherwise the segment from the old
            // to the new feet position must cross one of its edges.
            if(p.x < po.x) {
                mTempRect.left = (int)p.x;
            } else {
                mTempRect.left = (int)po.x;
            }
            if(p.y < po.y) {
                mTempRect.top = (int)p.y;
            } else {
                mTempRect.top = (int)po.y;
            }
            // 移動床のレクト
            mTempRect.left -= mChipSize;
            mTempRect.right = mTempRect.left + (int)rw + mChipSize * 2;
            mTempRect.bottom = mTempRect.top + (int)rh + mChipSize / 4;
            if(mPlayerPos.equal(mPlayerPosOld)) {
                // 動きがないとき
                if(mTempRect.containsPoint(mPlayerPos)) {
                    // 乗っかる
                    mRide = true;
                    if(mStep == kActionStepJump) {
                        SetWalk();
                    }
                    mPlayerPos.y = y + 2;
                    if(px < x) {
                        mPlayerPos.x = x + 1;
                    } else if(px + mChipSize > x + mChipSize) {
                        mPlayerPos.x = x + mChipSize - 1;
                    }
                    return true;
                }
            } else {
                if(BoxLineIntersect(mTempRect, mPlayerPos, mPlayerPosOld)) {
                    // 移動の軌跡が床のレクトと交差したら乗っかる
                    mRide = true;
                    if(mStep == kActionStepJump) {
                        SetWalk();
                    }
                    mPlayerPos.y = y + 2;
                    if(px < x) {
                        mPlayerPos.x = x + 1;
                    } else if(px + mChipSize > x + mChipSize) {
                        mPlayerPos.x = x + mChipSize - 1;
                    }
                    return true;
                }
            }
        }
        
        return false;
    }
    
    // ドッスンタッチチェック
    private boolean DossunTouchCheck(ActionObjs dossun) {
    	// The dossun box sits above its bottom-centre position: 60 x 64 for the small one, 124 x
    	// 112 for the large one. There is no stomp; contact is either a smash while invincible or
    	// damage.
    	BpRect prect = GetPlayerRect();
        FPoint pos = dossun.GetPos();
        int w, h;
        if(dossun.GetMode() == 0) {
            w = 60;
            h = mChipSize;
        } else {
            w = 124;
            h = mChipSize + 48;
        }
        int l = (int)pos.x - w / 2;
        int t = (int)pos.y - h;
        int r = l + w;
        int b = t + h;
        
        if(prect.intersectsRect(l, t, r, b) == true) {
            if(mInvincibleFlag) {
                // 無敵
                SoundManager.getInstance().playSe(SoundManager.kSound_se_obj_hakai);
                dossun.SetDamage();
                return true;
            } else if(mDamageFlag == false) {
                // ダメージ
                SetDamage(0);
                return true;
            }
        }
        return false;
    }
    
    // 魚タッチチェック
    private boolean FishTouchCheck(ActionObjs fish) {
    	// The fish box is 128 x 50 above its bottom-centre position, and feet within its top 25 px
    	// stomp it. Any overlap returns true and ends the scan, even when no damage is applied.
    	BpRect prect = GetPlayerRect();
        FPoint pos = fish.GetPos();
        int w = mChipSize * 2;
        int h = 50;
        int l = (int)pos.x - mChipSize;
        int t = (int)pos.y - h;
        int r = l + w;
        int b = t + h;
        
        if(prect.intersectsRect(l, t, r, b) == true) {
            if(mInvincibleFlag) {
                // 無敵
                SoundManager.getInstance().playSe(SoundManager.kSound_se_obj_hakai);
                fish.SetDamage();
            } else {
                int py = (int)mPlayerPos.y;
                if(t <= py && py <= (t + 25)) {
                    // 頭
                    SetJump();
                    fish.SetDamage();
                } else {
                    // ダメージ
                    SetDamage(0);
                }
            }
            
            return true;
        }

        return false;
    }
    
    // ボールタッチチェック
    private boolean BallTouchCheck(ActionObjs ball) {
        // Only the middle 64 x 64 of the 128 px ball counts: l = x - 32 and t = y - 96.
        FPoint pos = ball.GetPos();
        int h = mChipSize * 2;
        int l = (int)pos.x - mChipSize;
        int t = (int)pos.y - h;
        
        // 当たり判定は中央の1チップ分
        int w = mChipSize;
        h = mChipSize;
        l += mChipSizeHalf;
        t += mChipSizeHalf;
        int r = l + w;
        int b = t + h;

    	BpRect prect = GetPlayerRect();
    	if(prect.intersectsRect(l, t, r, b)) {
            if(mInvincibleFlag) {
                // 無敵
                SoundManager.getInstance().playSe(SoundManager.kSound_se_obj_hakai);
                ball.SetDamage();
            } else {
                int py = (int)mPlayerPos.y;
                if(t <= py && py <= (t + 64)) {
                    // 頭
                    SetJump();
                    ball.SetDamage();
                } else {
                    // ダメージ
                    SetDamage(0);
                }
            }
            
            return true;
        }

        return false;
    }
    
    // 線分ABと線分CDの交差判定
    private boolean LineLineIntersect(FPoint a, FPoint b, FPoint c, FPoint d) {
        // de is the cross product of (c - a) and (d - a). b - a is written as (s / de)(c - a) + (t
        // / de)(d - a). Both coefficients non-negative means AB points into the wedge from A to
        // segment CD, and a sum of at least 1 means B reaches past CD. The sign tests on s and t
        // follow the sign of de so the division is not needed for them.
        float de = (c.x - a.x) * (d.y - a.y) - (c.y - a.y) * (d.x - a.x);
        if(de < 0) {
            float s = (d.y - a.y) * (b.x - a.x) - (d.x - a.x) * (b.y - a.y);
            float t = (c.x - a.x) * (b.y - a.y) - (c.y - a.y) * (b.x - a.x);
            if(s <= 0 && t <= 0 && (s + t) / de >= 1) {
                return true;
            }
            return false;
        } else if(de > 0) {
            float s = (d.y - a.y) * (b.x - a.x) - (d.x - a.x) * (b.y - a.y);
            float t = (c.x - a.x) * (b.y - a.y) - (c.y - a.y) * (b.x - a.x);
            if(s >= 0 && t >= 0 && (s + t) / de >= 1) {
                return true;
            }
            return false;
        }
        // 平行な場合は端点の位置関係で判定
        if((c.x - a.x) * (d.x - a.x) + (c.y - a.y) * (d.y - a.y) <= 0) return true;
        if((c.x - b.x) * (d.x - b.x) + (c.y - b.y) * (d.y - b.y) <= 0) return true;
        if((a.x - c.x) * (b.x - c.x) + (a.y - c.y) * (b.y - c.y) <= 0) return true;
        return false;
    }
    
    // 線分a,bが四角と交叉するか判定
    private boolean BoxLineIntersect(BpRect rect, FPoint a, FPoint b) {
        
        // This tests the segment against the top, left, right and bottom edges in turn.
        // mTempPoint1 is shared with ButtonCheck; the two never run at the same time.
        FPoint c = mTempPoint1;
        FPoint d = mTempPoint2;
        float w, h;
        w = rect.Width();
        h = rect.Height();
        
        // 1
        c.set(rect.left, rect.top);
        d.set(rect.left, rect.top);
        d.x += w;
        if(LineLineIntersect(a, b, c, d)) return true;

        // 2
        c.set(rect.left, rect.top);
        d.set(rect.left, rect.top);
        d.y += h;
        if(LineLineIntersect(a, b, c, d)) return true;

        // 3
        c.set(rect.left, rect.top);
        d.set(rect.left, rect.top);
        c.x += w;
        d.x += w;
        d.y += h;
        if(LineLineIntersect(a, b, c, d)) return true;

        // 4
        c.set(rect.left, rect.top);
        d.set(rect.left, rect.top);
        c.y += h;
        d.x += w;
        d.y += h;
        if(LineLineIntersect(a, b, c, d)) return true;

        return false;
    }

	/**
	 * Returns 0 for none, 1 for slide, 2 for jump and 3 to start invincibility, over the 3 touch
	 * slots. A new press consumes its trigger and starts a swipe. If no action is chosen yet, the
	 * press picks slide or jump by screen half, swapped when control is 1. A held touch adds its
	 * movement to mSwipeLen. More than 150 px, scaled by gScreenRateRev, with a stock left returns
	 * 3, which overrides a press seen in an earlier slot. A frame with no movement resets the
	 * length, so only an unbroken drag counts. Released slots are cleared.
	 */
	private int ButtonCheck() {
    	int act = 0;
        for(int idx = 0; idx < 3; idx++) {
            if(mScene.mMTouchTrig[idx] == true) {
            	mScene.mMTouchTrig[idx] = false;
            	// スワイプ開始位置
                mSwipePos[idx].set(mScene.mMTouchPos[idx]);
                mSwipeLen[idx] = 0;
                if(act == 0) {
                    if(Global.gSave.saveData.control == 0) {
	                    if(mScene.mMTouchPos[idx].x < Global.gScreenWidthHalf) {
	                        act = 1;
	                    } else {
	                        act = 2;
	                    }
                    } else {
	                    if(mScene.mMTouchPos[idx].x < Global.gScreenWidthHalf) {
	                        act = 2;
	                    } else {
	                        act = 1;
	                    }
                    }
                }
            } else if(mScene.mMTouch[idx] == true) {
                FPoint dif = mTempPoint1;
                if(mSwipePos[idx].equal(-1, -1)) {
                	mSwipePos[idx].set(mScene.mMTouchPos[idx]);
                }
                dif.x = mSwipePos[idx].x - mScene.mMTouchPos[idx].x;
                dif.y = mSwipePos[idx].y - mScene.mMTouchPos[idx].y;
                float len = (float)Math.sqrt(dif.x * dif.x + dif.y * dif.y);
                if(len == 0) {
                    mSwipeLen[idx] = 0;
                } else {
                    mSwipeLen[idx] += len;
                }
                mSwipePos[idx].set(mScene.mMTouchPos[idx]);
                if(mInvincibleStock > 0) {
                    float okl = Define.kActionSwipeLength;
                    okl *= Global.gScreenRateRev;
                    if(mSwipeLen[idx] > okl) {
                        act = 3;
                    }
                }
            } else {
            	SwipeClear(idx);
            }
        }
    	return act;
    }
    
    private void SwipeClearAll() {
        for(int idx = 0; idx < 3; idx++) {
        	SwipeClear(idx);
        }
    }
    private void SwipeClear(int idx) {
    	mSwipeLen[idx] = 0;
        mSwipePos[idx].set(-1, -1);
    }

    private void SetWalk() {
        SetPlayerAnim(kActionAnimRun);
 
        mJumpSpeed = 0;
        mStep = kActionStepWalk;
    }
    
    private void SetJump() {
        SetPlayerAnim(kActionAnimJump);
        mJumpSpeed = mJumpInit;
        mStep = kActionStepJump;
        
        // The voice plays only when jumping within the first 60 frames of a boost (0 <
        // mAfterImageTime < 60).
        if(!(mAfterImageTime == 0 || mAfterImageTime >= kActionAfterImageTime)) {
            int r = Utl.GetRand(3);
            if(r == 0) {
                SoundManager.getInstance().playSeVolPrio(SoundManager.kSound_v_yahoo1, 0.7f, 3);
            } else if(r == 1) {
                SoundManager.getInstance().playSeVolPrio(SoundManager.kSound_v_yahoo2, 0.7f, 3);
            } else {
                SoundManager.getInstance().playSeVolPrio(SoundManager.kSound_v_yes, 0.6f, 3);
            }
        }
        
        SoundManager.getInstance().playSe(SoundManager.kSound_se_jump2);
    }
    
    /**
     * Falling reuses the jump step with zero speed.
     */
    private void SetFall() {
        SetPlayerAnim(kActionAnimJump);
        mJumpSpeed = 0;
        mStep = kActionStepJump;
    }
    
    private void SetSliding() {
        SetPlayerAnim(kActionAnimSliding);
        mSlidingTime = 16;
        mStep = kActionStepSliding;
        SoundManager.getInstance().playSe(SoundManager.kSound_se_sryding);
    }

    private void SetInvincible() {
        // This is only reached through ButtonCheck returning 3, which requires mInvincibleStock >
        // 0.
        mInvincibleStock--;
        mInvincibleFlag = true; 
        mInvincibleTime = Utl.getInvicibleTime();
        SetPlayerAnim(kActionAnimFlyFast);
        mStep = kActionStepInvincible;
        SoundManager.getInstance().stopBgm();
        SoundManager.getInstance().playBgm(SoundManager.kSound_bgm_fly_mode);
        SoundManager.getInstance().playSe(SoundManager.kSound_se_hikou);
        ActionObjs voice = GetEmptyObj();
        if(voice != null) {
            voice.SetData(null, null, kObjKindSugarVoice);
            voice.SetWork(60);
            voice.SetUse(true);
            voice.execInit();
        }

        // Swipe state is cleared so the drag that triggered this cannot count again.
        for(int idx = 0; idx < 3; idx++) {
        	mSwipePos[idx].set(-1, -1);
            mSwipeLen[idx] = 0;
        }
    }
    
    /**
     * kind 0 is a hit (a random voice and a Bump) and kind 1 is a fall (other voices). Any damage
     * ends the run here and goes straight to the game-over steps, where a remaining life is spent.
     * Ignored while mDamageFlag is set or once game over has begun.
     */
    public void SetDamage(int kind) {
        if(mDamageFlag == false) {
            if(mStep < kActionStepGameOver) {
                mDeadKind = kind;
                int r = Utl.GetRand(3);
                if(mDeadKind == 0) {
                    if(r == 0) {
                        SoundManager.getInstance().playSePrio(SoundManager.kSound_v_damage1, 3);
                    } else if(r == 1) {
                        SoundManager.getInstance().playSePrio(SoundManager.kSound_v_damage2, 3);
                    } else {
                        SoundManager.getInstance().playSePrio(SoundManager.kSound_v_damage3, 3);
                    }
                    ActionObjs obj = GetEmptyObj();
                    if(obj != null) {
                        obj.SetData(Global.gActData, this, kObjKindOnomatope);
                        obj.SetPos((int)mPlayerPos.x, (int)mPlayerPos.y);
                        obj.SetMode(kActionOnomatopeBump);
                        obj.SetUse(true);
                        obj.execInit();
                    }
                } else {
                    if(r == 0) {
                        SoundManager.getInstance().playSePrio(SoundManager.kSound_v_dead1, 3);
                    } else if(r == 1) {
                        SoundManager.getInstance().playSePrio(SoundManager.kSound_v_dead2, 3);
                    } else {
                        SoundManager.getInstance().playSePrio(SoundManager.kSound_v_dead3, 3);
                    }
                }
                SetPlayerAnim(kActionAnimDamage);
                SetGameOver();
            }
        }
    }
    
    // ゲームオーバー
    private void SetGameOver() {
        // Stopping the scroll also stops the camera and RoadCreate.
        mScrollFlag = false;
        mStep = kActionStepGameOver;
    }
    
    @Override
    public void draw() {
        // Nothing is drawn until Loading sets mDisp and moves mMode past kActionModeNone.
        if(mDisp == false) return;
        if(mMode == kActionModeNone) return;
        
        if(mGameOverFade) {
        	GameOverFade();
        }
        
        if(Global.gPauseFlag) {
            Global.gActData.drawObject(kActionScrPause, Global.gScreenWidthHalf, Global.gScreenHeightHalf, kActionPrioPause);
        }
        // ポーズボタン
        Global.gActData.drawObject(kActionObjPause, Global.gScreenWidth - mChipSize, mChipSizeHalf, kActionPrioPause, -1, Sprite.kDrawFlagAlpha);
        Global.gActData.drawAnim(kActionAnimScreenMain, 0, 0, kActionPrioScreen);
        
        drawBackScreen();

        // 残数表示
        int x = 35;
        int y = 40;
        for(int idx = 0; idx < mRemain; idx++) {
            Global.gActData.drawObject(kActionScrRemain, x, y, kActionPrioScreen);
            x += 45;
        }
        
        // 距離表示
        int met = Global.gActionScroll / mChipSize;
        numDisp(met, 9, Global.gScreenWidthHalf, Global.gScreenHeightHalf - 280, kActionPrioScreen);
        
        // Map描画
        int w = Global.gScreenWidth / mChipSize;
        int h = Global.gScreenHeight / mChipSize;
        int sx;
        if(Global.gMapX < 0) {
            sx = (mChipSize * 10 + Global.gMapX) % mChipSize;
        } else {
            sx = Global.gMapX % mChipSize;
        }
        int sy;
        if(Global.gMapY < 0) {
            sy = (Global.gScreenHeight + Global.gMapY) % mChipSize;
        } else {
            sy = Global.gMapY % mChipSize;
        }

        int c;
        
        int yy = Global.gMapY / mChipSize;
        if(Global.gMapY < 0) {
            if(sy != 0) {
                yy--;
            }
        }
        // Map draw: sx and sy are the pixel offsets into the first chip. Columns start at met
        // (scroll in chips) and wrap onto the 30-column ring. w + 3 columns and h + 3 rows are
        // drawn to cover partial chips at both edges.
        for(y = 0; y <= h + 2; y++) {
            for(x = 0; x <= w + 2; x++) {
                int xx = (x + met) % kActionMapWorkWidth;
                c = mMap[y + yy][xx];
                if(c != 0) {
                    Global.gActData.drawObject(c-1, mChipSize * x - sx + mChipSizeHalf + Global.gShakeX, mChipSize * y - sy + Global.gShakeY, kActionPrioMap);
                }
            }
        }
        // ハイスコア表示
        if(met <= Global.gSave.saveData.highScore + 6 && Global.gSave.saveData.highScore + 6 <= met + w) {
            if(Global.gSave.saveData.highScore != 0) {
            	x = ((int)Global.gSave.saveData.highScore + 6) * mChipSize;
	            Global.gActData.drawObject(kActionScrBestRecord, x - Global.gActionScroll + mChipSizeHalf, Global.gScreenHeightHalf, kActionPrioBestScore, -1, Sprite.kDrawFlagAlpha);
            }
        }
        
        // プレイヤー
        x = (int)mPlayerPos.x - Global.gActionScroll;
        y = (int)mPlayerPos.y - Global.gMapY;
        // Walking and sliding players shake with the ground; airborne and flying ones do not.
        if(mStep == kActionStepWalk || mStep == kActionStepSliding) {
            mActChara.drawAnim(mPlayerAnim, x + Global.gShakeX, y + Global.gShakeY, kActionPrioPlayer);
        } else {
            mActChara.drawAnim(mPlayerAnim, x, y, kActionPrioPlayer);
        }
        
        // BUTTON
        w = 69;
        Global.gActData.drawObject(kActionScrLeftBalloon, w, Global.gScreenHeightHalf, kActionPrioButtonBalloon, -1, Sprite.kDrawFlagAlpha);
        Global.gActData.drawObject(kActionScrRightBalloon, Global.gScreenWidth - w, Global.gScreenHeightHalf, kActionPrioButtonBalloon, -1, Sprite.kDrawFlagAlpha);
        // While invincible the buttons show down and up, matching the steering in Main; otherwise
        // the layout follows the control setting, as in ButtonCheck.
        if(mInvincibleFlag) {
            // 上下移動
            Global.gActData.drawObject(kActionScrDown, w, Global.gScreenHeightHalf, kActionPrioButton, -1, Sprite.kDrawFlagAlpha);
            Global.gActData.drawObject(kActionScrUp, Global.gScreenWidth - w, Global.gScreenHeightHalf, kActionPrioButton, -1, Sprite.kDrawFlagAlpha);
        } else {
        	if(Global.gSave.saveData.control == 0) {
	            Global.gActData.drawObject(kActionScrSlide, w, Global.gScreenHeightHalf, kActionPrioButton, -1, Sprite.kDrawFlagAlpha);
	            Global.gActData.drawObject(kActionScrJump, Global.gScreenWidth - w, Global.gScreenHeightHalf, kActionPrioButton, -1, Sprite.kDrawFlagAlpha);
        	} else {
	            Global.gActData.drawObject(kActionScrJump, w, Global.gScreenHeightHalf, kActionPrioButton, -1, Sprite.kDrawFlagAlpha);
	            Global.gActData.drawObject(kActionScrSlide, Global.gScreenWidth - w, Global.gScreenHeightHalf, kActionPrioButton, -1, Sprite.kDrawFlagAlpha);
        	}
        }
        
        // 無敵ストック表示
        x = Global.gScreenWidthHalf - 312;
        y = Global.gScreenHeight - 80;
        for(int idx = 0; idx < Utl.getStockStarNum(); idx++) {
            if(idx < mInvincibleStock) {
                // ストックあり
                c = kActionScrInvOn;
            } else {
                // ストックなし
                c = kActionScrInvOff;
            }
            Global.gActData.drawObject(c, x, y, kActionPrioButton);
            x += 44;
        }
        
        // ゲージ表示
        x = -352;
        y = 281;
        w = 700;
        h = 10;
        float per;
        int col;
        // The gauge is 700 px when full. While invincible it shows remaining time over
        // Utl.getInvicibleTime(): red at 240 frames or less, otherwise a random bright colour each
        // frame. Otherwise it shows donuts out of 200; for example, 150 donuts draw 525 px.
        if(mInvincibleFlag) {
            per = mInvincibleTime;
            per /= Utl.getInvicibleTime();
            if(mInvincibleTime <= 240) {
                // 赤
                col = Utl.COLOR_RGBA(255, 0, 0, 255);
            } else {
                col = Utl.COLOR_RGBA(Utl.GetRand(128) + 128, Utl.GetRand(128) + 128, Utl.GetRand(128) + 128, 255);
            }
            per *= w;
        } else {
            per = mDonutsNum / (float)Define.kActionDonutsMax;
            per *= w;
            // 黄色
            col = Utl.COLOR_RGBA(254, 209, 0, 255);
        }
        Sprite.getInstance().addBox(Global.gScreenWidthHalf + x, Global.gScreenHeightHalf + y, (int)per, h, kActionPrioGauge, col);

        if(mMode == kActionModeCountDown) {
            Global.gActData.drawAnim(kActionAnimCountDown, 0, 0, kActionPrioCountDown);
        }

        for(int idx = 0; idx < kActionObjMax; idx++) {
            mObjs[idx].draw();
        }
    }
    
    /**
     * A wipe down from the top: a row of 64 px black triangles leads a solid box and moves 32 px
     * per call. It finishes once the edge passes 64 px below the screen, and mGameOverFadeEnd then
     * lets Main change scene.
     */
    public void GameOverFade() {
        Sprite spr = Sprite.getInstance();
        
        int y = mGameOverFadeWork;
        for(int x = -32; x < Global.gScreenWidth + 32; x += 64) {
        	spr.addTriangle(x, y - 64, x + 64, y - 64, x + 32, y, 22, Define.COLOR_BLACK);
        }
        if(y > 64) {
        	spr.addBox(-2, -2, Global.gScreenWidth + 4, y - 64 + 4, 22, Define.COLOR_BLACK);
        }
        mGameOverFadeWork += 32;
        if(mGameOverFadeWork >= Global.gScreenHeight + 64) {
            mGameOverFadeWork = Global.gScreenHeight + 64;
            mGameOverFadeEnd = true;
        }
    }

    /**
     * Draws num in dig + 1 digit places, right-aligned so the units digit lands at x, with digits
     * 25 px apart. Leading zeros are skipped but the units digit is always drawn, and negatives
     * show as 0. Example: 1234 with dig 9 puts digits at x - 75, x - 50, x - 25 and x. dig above 9
     * would overflow k in an int.
     */
    public void numDisp(int num, int dig, int x, int y, int z) {
        int k = 1;
        for(int idx = 0; idx < dig; idx++) { k *= 10; }
        int p = 25;
        if(num < 0) num = 0;
        int no;
        boolean disp = false;
        x = x - dig * p;
        do {
            no = num / k % 10;
            if(disp || k == 1 || no != 0) {
                Global.gStageCommon.drawObject(no, x, y, z);
                disp = true;
            }
            x += p;
            k /= 10;
        } while(k >= 1);
    }
    
    public void drawBackScreen() {
        
        // 通常パーツ
        int w = 96;
        int front, rear, chip;
        int front2, rear2, chip2;
        // Each period crossfades into the next: the *2 sprites belong to the following period, and
        // midnight wraps to morning.
        if(mBackKind == kActionBackKindMorning) {
            chip = kActionScrChipMorning;
            chip2 = kActionScrChipDay;
            rear = kActionScrTownRearMorning;
            rear2 = kActionScrTownRearDay;
            front = kActionScrTownFrontMorning;
            front2 = kActionScrTownFrontDay;
        } else if(mBackKind == kActionBackKindDay) {
            chip = kActionScrChipDay;
            chip2 = kActionScrChipEvening;
            rear = kActionScrTownRearDay;
            rear2 = kActionScrTownRearEvening;
            front = kActionScrTownFrontDay;
            front2 = kActionScrTownFrontEvening;
        } else if(mBackKind == kActionBackKindEvening) {
            chip = kActionScrChipEvening;
            chip2 = kActionScrChipNight;
            rear = kActionScrTownRearEvening;
            rear2 = kActionScrTownRearNight;
            front = kActionScrTownFrontEvening;
            front2 = kActionScrTownFrontNight;
        } else if(mBackKind == kActionBackKindNight) {
            chip = kActionScrChipNight;
            chip2 = kActionScrChipMidNight;
            rear = kActionScrTownRearNight;
            rear2 = kActionScrTownRearMidNight;
            front = kActionScrTownFrontNight;
            front2 = kActionScrTownFrontMidNight;
        } else if(mBackKind == kActionBackKindMidNight) {
            chip = kActionScrChipMidNight;
            chip2 = kActionScrChipMorning;
            rear = kActionScrTownRearMidNight;
            rear2 = kActionScrTownRearMorning;
            front = kActionScrTownFrontMidNight;
            front2 = kActionScrTownFrontMorning;
        } else {
            chip = kActionScrChipMorning;
            chip2 = kActionScrChipDay;
            rear = kActionScrTownRearMorning;
            rear2 = kActionScrTownRearDay;
            front = kActionScrTownFrontMorning;
            front2 = kActionScrTownFrontDay;
        }
        int x, y, alpha, alpha2, alpha3;
        // During a change, the current layers fade out (alpha 255 - mBackChangeAlpha) over the
        // next period. The next period is drawn opaque on the *2 priorities, and alpha3 rises for
        // layers that fade in.
        if(mBackChange) {
            alpha2 = 255;
            alpha = 255 - mBackChangeAlpha;
            alpha3 = mBackChangeAlpha;
        } else {
            alpha = 255;
            alpha2 = 0;
            alpha3 = 0;
        }
        y = Global.gScreenHeightHalf;
        for(x = 0; x < Global.gScreenWidth + w; x += w) {
            Global.gActData.drawObject(chip, x, y, kActionPrioTone, Utl.COLOR_PA(0x00FFFFFF, alpha));
        }

        int bw = 1136;
        // Parallax: the front town moves 1/32 of the scroll and the rear town 1/256, each drawn
        // twice 1136 px apart to cover the wrap seam. Example: scroll 6400 shifts the front by 200
        // px and the rear by 25 px.
        int fx = Global.gActionScroll * 2 / mChipSize;
        fx = fx % bw;
        int rx = Global.gActionScroll / mChipSize / 4;
        rx = rx % bw;
        Global.gActData.drawObject(rear, Global.gScreenWidthHalf - rx, Global.gScreenHeightHalf, kActionPrioTownRear, Utl.COLOR_PA(0x00FFFFFF, alpha));
        Global.gActData.drawObject(rear, Global.gScreenWidthHalf - rx + bw, Global.gScreenHeightHalf, kActionPrioTownRear, Utl.COLOR_PA(0x00FFFFFF, alpha));
        Global.gActData.drawObject(front, Global.gScreenWidthHalf - fx, Global.gScreenHeightHalf, kActionPrioTownFront, Utl.COLOR_PA(0x00FFFFFF, alpha));
        Global.gActData.drawObject(front, Global.gScreenWidthHalf - fx + bw, Global.gScreenHeightHalf, kActionPrioTownFront, Utl.COLOR_PA(0x00FFFFFF, alpha));

        if(mBackChange) {
            y = Global.gScreenHeightHalf;
            for(x = 0; x < Global.gScreenWidth + w; x += w) {
                Global.gActData.drawObject(chip2, x, y, kActionPrioTone2, Utl.COLOR_PA(0x00FFFFFF, alpha2));
            }
            Global.gActData.drawObject(rear2, Global.gScreenWidthHalf - rx, Global.gScreenHeightHalf, kActionPrioTownRear2, Utl.COLOR_PA(0x00FFFFFF, alpha2));
            Global.gActData.drawObject(rear2, Global.gScreenWidthHalf - rx + bw, Global.gScreenHeightHalf, kActionPrioTownRear2, Utl.COLOR_PA(0x00FFFFFF, alpha2));
            Global.gActData.drawObject(front2, Global.gScreenWidthHalf - fx, Global.gScreenHeightHalf, kActionPrioTownFront2, Utl.COLOR_PA(0x00FFFFFF, alpha2));
            Global.gActData.drawObject(front2, Global.gScreenWidthHalf - fx + bw, Global.gScreenHeightHalf, kActionPrioTownFront2, Utl.COLOR_PA(0x00FFFFFF, alpha2));
            
            // The crossfade advances by 2 per drawn frame, about 128 frames, and keeps going while
            // paused because draw still runs. At the end the period advances.
            mBackChangeAlpha += 2;
            if(mBackChangeAlpha >= 255) {
                mBackChangeAlpha = 0;
                mBackChange = false;
                mBackKind++;
                mBackKind %= kActionBackKindMax;
            }
        }

        // 雲表示
        if(mBackKind == kActionBackKindEvening) {
            // Clouds are drawn at alpha 64 in the morning and by day. In the evening they fade out
            // during the change to night, and there are none at night. At midnight they fade in
            // during the change to morning, up to about 63.
            for(int idx = 0; idx < kActionCloudNum; idx++) {
                if(mBackChange) {
                    Global.gActData.drawObject(mCloudNo[idx], (int)mCloudPos[idx].x, (int)mCloudPos[idx].y, kActionPrioCloud, Utl.COLOR_PA(0x00FFFFFF, alpha));
                } else {
                    Global.gActData.drawObject(mCloudNo[idx], (int)mCloudPos[idx].x, (int)mCloudPos[idx].y, kActionPrioCloud, Utl.COLOR_PA(0x00FFFFFF, 64));
                }
            }
        } else if(mBackKind == kActionBackKindMidNight) {
            if(mBackChange) {
	            for(int idx = 0; idx < kActionCloudNum; idx++) {
	                int cl = (int)(alpha3 * 0.25f);
	                Global.gActData.drawObject(mCloudNo[idx], (int)mCloudPos[idx].x, (int)mCloudPos[idx].y, kActionPrioCloud, Utl.COLOR_PA(0x00FFFFFF, cl));
	            }
            }
        } else if(mBackKind == kActionBackKindMorning || mBackKind == kActionBackKindDay) {
            for(int idx = 0; idx < kActionCloudNum; idx++) {
                Global.gActData.drawObject(mCloudNo[idx], (int)mCloudPos[idx].x, (int)mCloudPos[idx].y, kActionPrioCloud, Utl.COLOR_PA(0x00FFFFFF, 64));
            }
        }
        
        // 星表示
        if(mBackKind == kActionBackKindEvening) {
            // Stars fade in during evening-to-night, are full at night, and fade out during
            // midnight-to-morning. mStarNo + 1 and + 2 are the two halo sprites, for example
            // kActionScrStarBigHowa1 and 2. Halos use 40% and 20% of the star alpha, which is 102
            // and 51 at full.
            if(mBackChange) {
	            for(int idx = 0; idx < 10; idx++) {
	            	Global.gActData.drawObject(mStarNo[idx], (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStar, Utl.COLOR_PA(0x00FFFFFF, alpha3));
	            	int cl = (int)(alpha3 * 0.4f);
	            	Global.gActData.drawObject(mStarNo[idx]+1, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa1, Utl.COLOR_PA(0x00FFFFFF, cl));
	            	cl = (int)(alpha3 * 0.2f);
	            	Global.gActData.drawObject(mStarNo[idx]+2, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa2, Utl.COLOR_PA(0x00FFFFFF, cl));
	            }
        	}
        } else if(mBackKind == kActionBackKindNight) {
            for(int idx = 0; idx < 10; idx++) {
            	Global.gActData.drawObject(mStarNo[idx], (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStar);
            	Global.gActData.drawObject(mStarNo[idx]+1, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa1, Utl.COLOR_PA(0x00FFFFFF, 102));
            	Global.gActData.drawObject(mStarNo[idx]+2, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa2, Utl.COLOR_PA(0x00FFFFFF, 51));
	        }
        } else if(mBackKind == kActionBackKindMidNight) {
        	for(int idx = 0; idx < 10; idx++) {
        		if(mBackChange) {
	            	Global.gActData.drawObject(mStarNo[idx], (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStar, Utl.COLOR_PA(0x00FFFFFF, alpha));
	            	int cl = (int)(alpha * 0.4f);
	            	Global.gActData.drawObject(mStarNo[idx]+1, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa1, Utl.COLOR_PA(0x00FFFFFF, cl));
	            	cl = (int)(alpha * 0.2f);
	            	Global.gActData.drawObject(mStarNo[idx]+2, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa2, Utl.COLOR_PA(0x00FFFFFF, cl));
	        	} else {
	            	Global.gActData.drawObject(mStarNo[idx], (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStar);
	            	Global.gActData.drawObject(mStarNo[idx]+1, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa1, Utl.COLOR_PA(0x00FFFFFF, 102));
	            	Global.gActData.drawObject(mStarNo[idx]+2, (int)mStarPos[idx].x, (int)mStarPos[idx].y, kActionPrioStarHowa2, Utl.COLOR_PA(0x00FFFFFF, 51));
	        	}
	        }
        }
    }
}
