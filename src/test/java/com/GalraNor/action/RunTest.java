/*
 * Robolectric tests that start the game through GameHost with a seeded save and reach an
 * ActionCtrl past its countdown. They then drive it with touches, sensor events and frames,
 * reading and writing its private fields by reflection. Each test begins with run, which seeds
 * preferences and asks the host for the run. Helpers spawn objects the way the road code does,
 * place the player, and call the private touch checks directly. Assertions compare step numbers,
 * counters and saved preferences with expected values.
 */
package com.GalraNor.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.GalraNor.scene.SceneStageEnd;
import com.peldara.mrrocketsrun.GameHost;
import com.peldara.system.Global;
import com.peldara.system.Save;
import com.peldara.system.SoundManager;
import com.peldara.util.BpaData;
import com.peldara.util.FPoint;
import com.peldara.util.Utl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The run, from the start: controls, items, hazards, lives and game over. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
    /**
     * These mirror the values the tests expect in mStep.
     */
    private static final int WALK = 0, JUMP = 10, SLIDING = 20, INVINCIBLE = 30, REVIVE = 40, GAME_OVER = 50;
    /**
     * Object kind numbers passed to SetData and compared with GetKind.
     */
    private static final int BALL = 0, DONUTS = 2, DOSSUN = 3, FISH = 4, KILLER = 5, MOVE_FLOOR = 6, STAR = 9;
    private final GameHost host = new GameHost();
    private ActionCtrl ctrl;

    /** A returning player at the given level and control scheme, in a run past its countdown. */
    private void run(int level, int control) {
        // An accelerometer is registered on the shadow SensorManager before the game starts, so
        // the tilt test has a sensor to send events through.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A best of 100000 keeps short test runs from setting a record; level and control come
        // from the arguments.
        GameHost.prefs().edit().putLong(Save.kSaveHighScore, 100000).putInt(Save.kSaveHeart, 3).putInt(Save.kSaveHelp, 1)
                .putInt(Save.kSaveLevel, level).putInt(Save.kSaveControl, control).commit();
        ctrl = host.start().toRun();
    }

    private <T> T get(String field) { return ReflectionHelpers.getField(ctrl, field); }

    private void set(String field, Object value) { ReflectionHelpers.setField(ctrl, field, value); }

    private int step() { return get("mStep"); }

    private FPoint player() { return get("mPlayerPos"); }

    /** Puts an object in the run as RoadCreate does: data, position, mode, in use, init. */
    private Object spawn(int kind, int mode, float x, float y) {
        // The object is returned so tests can pass it to touch checks or inspect it.
        Object obj = ReflectionHelpers.callInstanceMethod(ctrl, "GetEmptyObj");
        ReflectionHelpers.callInstanceMethod(obj, "SetData", ClassParameter.from(BpaData.class, Global.gActData),
                ClassParameter.from(ActionCtrl.class, ctrl), ClassParameter.from(int.class, kind));
        ReflectionHelpers.callInstanceMethod(obj, "SetPos", ClassParameter.from(int.class, (int) x), ClassParameter.from(int.class, (int) y));
        ReflectionHelpers.callInstanceMethod(obj, "SetMode", ClassParameter.from(int.class, mode));
        ReflectionHelpers.callInstanceMethod(obj, "SetUse", ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(obj, "execInit");
        return obj;
    }

    /**
     * Calls the named private touch check of ActionCtrl with the object, using its runtime class
     * as the parameter type, and returns the check's result.
     */
    private boolean touch(String check, Object obj) {
        return ReflectionHelpers.callInstanceMethod(ctrl, check,
                ClassParameter.from(obj.getClass(), obj));
    }

    private boolean damaged(Object obj) { return ReflectionHelpers.callInstanceMethod(obj, "isDamage"); }

    /** The player walking at (x, feet y), unhurt, for one touch check. */
    private void standAt(float x, float y) {
        // Resetting the step, damage, invincibility and jump speed keeps state from an earlier
        // check from changing the next one.
        player().set(x, y);
        set("mStep", WALK);
        set("mDamageFlag", false);
        set("mInvincibleFlag", false);
        set("mJumpSpeed", 0f);
    }

    private void press(float x, float y) {
        // One frame between down and up lets the game see the press while the finger is held.
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.frame();
        host.touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void theCountdownEndsInARunWithMusicAndTheDistanceGrows() {
        run(1, 0);
        assertTrue(SoundManager.getInstance().isBgmPlaying());
        assertEquals(SoundManager.kSound_bgm_main_intro, SoundManager.getInstance().getBgmNo());
        int scroll = Global.gActionScroll;
        host.frames(10);
        // Ten frames add 80 to the scroll, 8 per frame.
        assertEquals(scroll + 80, Global.gActionScroll);
    }

    @Test
    public void theScreenHalvesSlideAndJumpAsTheControlSettingSays() {
        run(1, 0);
        // With control 0 the left half slides and the right half jumps, and control 1 swaps them;
        // the frames between presses wait before the next action.
        press(100, 400);
        assertEquals(SLIDING, step());
        host.frames(20);
        press(1000, 400);
        assertEquals(JUMP, step());

        run(1, 1);
        press(100, 400);
        assertEquals(JUMP, step());
        host.frames(40);
        press(1000, 400);
        assertEquals(SLIDING, step());
    }

    @Test
    public void tiltSetsThePace() {
        run(1, 0);
        SensorManager sm = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A y reading of -5 advances x by 2 in one frame, and +5 advances it by 12.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0f, -5f, 0f}).build());
        float x = player().x;
        host.frame();
        assertEquals(2f, player().x - x, 0f);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0f, 5f, 0f}).build());
        x = player().x;
        host.frame();
        assertEquals(12f, player().x - x, 0f);
    }

    @Test
    public void thePauseButtonPausesPlayAndMusicBeforeGameOverOnly() {
        run(1, 0);
        // A press near the top right corner is the pause button.
        press(Global.gScreenWidth - 40, 40);
        assertTrue(Global.gPauseFlag);
        assertFalse(SoundManager.getInstance().isBgmPlaying());
        int scroll = Global.gActionScroll;
        host.frames(5);
        // While paused, the scroll stays where it was over five frames.
        assertEquals(scroll, Global.gActionScroll);
        press(Global.gScreenWidth - 40, 40);
        assertFalse(Global.gPauseFlag);
        assertTrue(SoundManager.getInstance().isBgmPlaying());

        // Once damage has started the game over, the same press no longer pauses.
        ctrl.SetDamage(0);
        press(Global.gScreenWidth - 40, 40);
        assertFalse(Global.gPauseFlag);
    }

    @Test
    public void donutsFillTheGaugeIntoAStarAndADragFliesWithIt() {
        run(2, 0);
        set("mDonutsNum", 198);
        // A donut placed on the player is collected on the next frame, taking the preset 198 to
        // 199.
        spawn(DONUTS, 0, player().x, player().y);
        host.frame();
        assertEquals(199, (int) get("mDonutsNum"));
        spawn(DONUTS, 1, player().x, player().y);
        host.frame();
        // The mode 1 donut takes the count from 199 to 99 and adds one stored star.
        assertEquals(99, (int) get("mDonutsNum"));
        assertEquals(1, (int) get("mInvincibleStock"));

        // An upward drag uses the stored star to start flight with its own music.
        host.drag(500, 300, 500, 100, 4);
        assertEquals(INVINCIBLE, step());
        assertEquals(0, (int) get("mInvincibleStock"));
        assertEquals(SoundManager.kSound_bgm_fly_mode, SoundManager.getInstance().getBgmNo());
        float y = player().y;
        host.touch(MotionEvent.ACTION_DOWN, 1000, 300);
        host.frames(5);
        host.touch(MotionEvent.ACTION_UP, 1000, 300);
        // Holding a touch for five frames raises the player by 40, 8 per frame.
        assertEquals(y - 40, player().y, 0f);
        set("mInvincibleTime", 1);
        // With the flight time set to 1 just before, one frame ends flight and brings the main
        // music back.
        host.frame();
        assertFalse((boolean) get("mInvincibleFlag"));
        assertEquals(SoundManager.kSound_bgm_main_intro, SoundManager.getInstance().getBgmNo());
    }

    @Test
    public void aStarGivesASpareLifeUpToTheLevelsCount() {
        run(4, 0);
        // Three stars at level 4 leave mRemain at that level's spare-life count, which the level
        // table gives as 2, so the third star adds none.
        for (int i = 0; i < 3; i++) {
            spawn(STAR, 0, player().x, player().y);
            host.frame();
        }
        assertEquals(Utl.getContinueNum(), (int) get("mRemain"));
    }

    @Test
    public void aSpareLifeRevivesInFlightAndWithoutOneTheRunEnds() {
        run(1, 0);
        host.frames(40);
        set("mRemain", 1);
        // With one spare life set just before, damage goes to REVIVE and uses up that life.
        ctrl.SetDamage(0);
        for (int i = 0; i < 600 && step() != REVIVE; i++) host.frame();
        assertEquals(0, (int) get("mRemain"));
        // The revive passes through func 1 and then func 2 of ActionCtrl and resumes in flight.
        host.untilFunc(ActionCtrl.class, 1, 600);
        host.untilFunc(ActionCtrl.class, 2, 600);
        assertEquals(INVINCIBLE, step());

        ctrl.SetDamage(0);
        // With no spare life, the second damage ends the run.
        host.until(SceneStageEnd.class, 1000);
        long met = Global.gStageDistance;
        assertTrue(met > 0);
        // run seeds no total length, so the saved total equals this run's distance.
        assertEquals(met, GameHost.prefs().getLong(Save.kSaveTotalLength, 0));
        assertTrue(Global.gCaptureBitmap != null);
    }

    @Test
    public void aBeatenBestIsSavedAndSent() {
        run(1, 0);
        host.frames(40);
        // Lowering the in-memory best to 1 lets this run beat it.
        Global.gSave.saveData.highScore = 1;
        ctrl.SetDamage(1);
        host.until(SceneStageEnd.class, 1000);
        assertEquals(Global.gStageDistance, GameHost.prefs().getLong(Save.kSaveHighScore, 0));
        // The score submission is checked by the log line it writes under the Games tag.
        assertTrue(ShadowLog.getLogsForTag("Games").stream().anyMatch(l -> l.msg.equals("submitScore YOUR_LEADERBOARD_ID " + Global.gStageDistance)));
    }

    @Test
    public void theDossunTheRoadSpawnsIsInPlay() {
        run(1, 0);
        // These scroll and road values are ones under which RoadCreate places a dossun.
        Global.gActionScroll = 900 * 64;
        set("mRoadState", 6);
        set("mRoadWork", 3);
        set("mRoadWork2", 0);
        set("mBackCreate", 19);
        set("mRoadY", 17);
        ReflectionHelpers.callInstanceMethod(ctrl, "RoadCreate");
        boolean inPlay = false;
        // Any dossun slot that is in use passes.
        for (Object obj : (Object[]) get("mObjs")) {
            inPlay |= (int) ReflectionHelpers.callInstanceMethod(obj, "GetKind") == DOSSUN && (boolean) ReflectionHelpers.callInstanceMethod(obj, "GetUse");
        }
        assertTrue(inPlay);
    }

    @Test
    public void landingOnABallFishOrKillerStompsItAndTouchingItOtherwiseHurts() {
        run(1, 0);
        // Ball at y 1088: feet at 1000 are above it and stomp it into a jump, while feet level
        // with it at 1088 end the game.
        Object ball = spawn(BALL, 0, 2000, 1088);
        standAt(2000, 1000);
        assertTrue(touch("BallTouchCheck", ball));
        assertEquals(JUMP, step());
        assertTrue(damaged(ball));
        ball = spawn(BALL, 0, 2000, 1088);
        standAt(2000, 1088);
        assertTrue(touch("BallTouchCheck", ball));
        assertEquals(GAME_OVER, step());

        // A fish at 1088 follows the same rule, with feet at 1050 for the stomp.
        Object fish = spawn(FISH, 0, 3000, 1088);
        standAt(3000, 1050);
        touch("FishTouchCheck", fish);
        assertEquals(JUMP, step());
        fish = spawn(FISH, 0, 3000, 1088);
        standAt(3000, 1088);
        touch("FishTouchCheck", fish);
        assertEquals(GAME_OVER, step());

        // A killer at 1000 is stomped from 1010. At 1060 a sliding player passes under it without
        // harm and only sets mKillerTouch, while a walking one is hurt.
        Object killer = spawn(KILLER, 0, 4000, 1000);
        standAt(4000, 1010);
        assertTrue(touch("KillerTouchCheck", killer));
        assertEquals(JUMP, step());
        killer = spawn(KILLER, 0, 4000, 1000);
        standAt(4000, 1060);
        set("mStep", SLIDING);
        assertFalse(touch("KillerTouchCheck", killer));
        assertTrue((boolean) get("mKillerTouch"));
        standAt(4000, 1060);
        assertTrue(touch("KillerTouchCheck", killer));
        assertEquals(GAME_OVER, step());
    }

    @Test
    public void aDossunAlwaysHurtsUnlessTheFlightBreaksIt() {
        run(1, 0);
        Object dossun = spawn(DOSSUN, 0, 2000, 1088);
        // A dossun hurts even from above; in flight the touch still registers, but the dossun
        // takes the damage and the step stays WALK.
        standAt(2000, 1040);
        assertTrue(touch("DossunTouchCheck", dossun));
        assertEquals(GAME_OVER, step());
        standAt(2000, 1040);
        set("mInvincibleFlag", true);
        assertTrue(touch("DossunTouchCheck", dossun));
        assertTrue(damaged(dossun));
        assertEquals(WALK, step());
    }

    @Test
    public void aLandedDossunIsFootingInItsOwnCells() {
        run(1, 0);
        // mAtrb is indexed by row then column, with 64 pixels per cell, and columns wrap at 30.
        int[][] atrb = get("mAtrb");
        int col = (int) player().x / 64 + 3;
        // Four columns ahead of the player are cleared above row 10, which becomes their floor.
        for (int c = col; c < col + 4; c++) {
            for (int r = 0; r < 10; r++) atrb[r][c % 30] = 0;
            atrb[10][c % 30] = 1;
        }
        // The small dossun sits in the middle of col and the large one on the line between col+2
        // and col+3; both are given step 1 and dropped from y 400.
        Object small = spawn(DOSSUN, 0, col * 64 + 32, 400);
        Object large = spawn(DOSSUN, 1, (col + 3) * 64, 400);
        ReflectionHelpers.setField(small, "mStep", 1);
        ReflectionHelpers.setField(large, "mStep", 1);
        host.frames(30);
        assertEquals(2, (int) ReflectionHelpers.getField(large, "mStep"));
        // Once they have landed, row 9 is marked in col, col+2 and col+3 but not col+1, so the
        // small one holds one cell and the large one two; row 8 stays clear.
        for (int c = col; c < col + 4; c++) {
            assertEquals(c == col + 1 ? 0 : 1, atrb[9][c % 30]);
            assertEquals(0, atrb[8][c % 30]);
        }
    }

    /** Fingers at (xs[i], 400); a down or up is the last finger's, a move is all of theirs. */
    private void fingers(int action, float... xs) {
        // Coordinates are scaled by gScreenRateRev so the game reads them back as the given
        // values.
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i] * Global.gScreenRateRev;
            coords[i].y = 400 * Global.gScreenRateRev;
        }
        // For pointer down and up, the index packed with ACTION_POINTER_INDEX_SHIFT names the last
        // finger; a move uses index 0.
        int index = action == MotionEvent.ACTION_MOVE ? 0 : n - 1;
        host.activity.onTouchEvent(MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void twoStillFingersStartNoFlightButTheSecondOnesSwipeDoesAndAFourthIsLeftOut() {
        run(2, 0);
        set("mInvincibleStock", 2);
        // The first finger stays at x 100 and the second lands at 1000; with both held still for
        // five frames, the stock stays at 2.
        host.touch(MotionEvent.ACTION_DOWN, 100, 400);
        host.frame();
        fingers(MotionEvent.ACTION_POINTER_DOWN, 100, 1000);
        host.frames(5);
        assertEquals(2, (int) get("mInvincibleStock"));
        // The second finger moves left in steps of 75, from 925 to 700, and that swipe starts
        // flight.
        for (int x = 925; x >= 700; x -= 75) {
            fingers(MotionEvent.ACTION_MOVE, 100, x);
            host.frame();
        }
        assertEquals(700, host.scene().mMTouchPos[1].x, 1);
        assertEquals(INVINCIBLE, step());
        assertEquals(1, (int) get("mInvincibleStock"));
        // A third finger at 300 and a fourth at 900 go down; after the fourth lifts, tracked slot
        // 2 still holds the third finger's 300.
        fingers(MotionEvent.ACTION_POINTER_DOWN, 100, 700, 300);
        fingers(MotionEvent.ACTION_POINTER_DOWN, 100, 700, 300, 900);
        host.frame();
        fingers(MotionEvent.ACTION_POINTER_UP, 100, 700, 300, 900);
        host.frame();
        assertEquals(300, host.scene().mMTouchPos[2].x, 1);
    }

    @Test
    public void aMovingFloorCarriesAFallingPlayerButNotARisingOne() {
        run(1, 0);
        // Floor at 1000 and feet at 1008: a positive jump speed means falling, so the player lands
        // on it, walks, and is placed at y 1002.
        Object floor = spawn(MOVE_FLOOR, 0, 2000, 1000);
        standAt(2000, 1008);
        set("mStep", JUMP);
        set("mJumpSpeed", 4f);
        assertTrue(touch("MoveFloorTouchCheck", floor));
        assertTrue((boolean) get("mRide"));
        assertEquals(WALK, step());
        assertEquals(1002f, player().y, 0f);
        standAt(2000, 1008);
        set("mStep", JUMP);
        set("mJumpSpeed", -4f);
        // With the jump speed set negative, meaning rising, the same contact is not taken.
        assertFalse(touch("MoveFloorTouchCheck", floor));
    }

    @Test
    public void theLevelSetsStarsFlightTimeAndSpareLives() {
        // A fresh Save lets the level be set directly without starting the game.
        Global.gSave = new Save();
        // Each row holds level, stars, flight time and spare lives; for example, level 4 gives 2
        // stars, 600 flight time and 2 spare lives.
        int[][] expected = {{0, 1, 300, 0}, {1, 1, 300, 1}, {2, 2, 300, 1}, {3, 2, 600, 1}, {4, 2, 600, 2},
                {5, 3, 600, 2}, {6, 3, 900, 2}, {7, 3, 900, 3}, {8, 4, 900, 3}, {9, 4, 1200, 3}};
        for (int[] e : expected) {
            Global.gSave.saveData.level = e[0];
            assertEquals(e[1], Utl.getStockStarNum());
            assertEquals(e[2], Utl.getInvicibleTime());
            assertEquals(e[3], Utl.getContinueNum());
        }
    }
}
