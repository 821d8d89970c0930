/*
 * Robolectric tests of the screens around a run: stage start, the result screen with its level-up,
 * record, share and review flows, and the heart count that limits play. Each test seeds saved
 * preferences with player, starts the game through GameHost, and reaches a screen either by
 * tapping boxes or by setting SceneStageEnd directly. Helpers wait a bounded number of frames for
 * a function step, a dialog or an opened message window, and fail if none comes.
 */
package com.GalraNor.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import com.GalraNor.scene.SceneAction;
import com.GalraNor.scene.SceneStageEnd;
import com.GalraNor.scene.SceneTitle;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.peldara.mrrocketsrun.GameHost;
import com.peldara.system.Global;
import com.peldara.system.Save;
import com.peldara.system.SceneManager;
import com.peldara.util.Utl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The stage start and result screens, hearts and the rewarded ad, from the start. */
@RunWith(RobolectricTestRunner.class)
public class StageTest {
    /**
     * Four numbers per button, passed unchanged to host.tapBox.
     */
    private static final int[] CLOSE = {333, -313, 135, 99};
    private static final int[] PLAY = {122, 139, 371, 181};
    private final GameHost host = new GameHost();

    /** Saved data as a returning player's; the hearts were last counted just now. */
    private static void player(int hearts, long highScore, long total, int level, int gameCount) {
        GameHost.prefs().edit().putLong(Save.kSaveHighScore, highScore).putInt(Save.kSaveHeart, hearts)
                .putLong(Save.kSaveHeartReviveTime, System.currentTimeMillis()).putLong(Save.kSaveTotalLength, total)
                .putInt(Save.kSaveLevel, level).putInt(Save.kSaveHelp, 1).putInt(Save.kSaveGameCount, gameCount).commit();
    }

    private void tap(int[] box) { host.tapBox(box[0], box[1], box[2], box[3]); }

    private static int step(Object ctrl) { return ReflectionHelpers.getField(ctrl, "mStep"); }

    private StageStartCtrl stageStart() { return host.start().toStageStart(); }

    /** The result screen after a run of the given distance, its input step reached. */
    private StageEndCtrl result(int distance) {
        host.start();
        // The title must reach func 2 before the scene is replaced, and the distance is set before
        // SceneStageEnd is created.
        host.untilFunc(TitleCtrl.class, 2, 300);
        Global.gStageDistance = distance;
        SceneManager.getInstance().setScene(new SceneStageEnd());
        return host.untilFunc(StageEndCtrl.class, 2, 300);
    }

    private AlertDialog dialog() {
        // Polls through host.await until the latest AlertDialog is showing.
        return host.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        }, "dialog");
    }

    private MsgWindow openWindow() {
        for (int i = 0; i < 100; i++) {
            MsgWindow w = host.action(MsgWindow.class);
            // Waits for the window to finish opening and then two more frames; after 100 frames
            // without one, the test fails.
            if (w != null && w.isOpenEnd()) {
                host.frames(2);
                return w;
            }
            host.frame();
        }
        throw new AssertionError("no window opened");
    }

    @Test
    public void stageStartCloseReturnsToTheTitle() {
        player(3, 100, 100, 0, 0);
        stageStart();
        tap(CLOSE);
        host.until(SceneTitle.class, 100);
    }

    @Test
    public void stageStartPlaySpendsAHeartAndStartsTheRun() {
        player(3, 100, 100, 0, 0);
        stageStart();
        tap(PLAY);
        host.until(SceneAction.class, 100);
        // The heart is spent both in memory and in saved preferences.
        assertEquals(2, Global.gHeart);
        assertEquals(2, GameHost.prefs().getInt(Save.kSaveHeart, 0));
    }

    @Test
    public void noHeartsPlaysTheAdAndItsRewardGivesACoin() {
        player(0, 100, 100, 0, 0);
        StageStartCtrl ctrl = stageStart();
        tap(PLAY);
        // With no hearts, PLAY opens a message window, and the reward has already brought the
        // heart count to 1.
        MsgWindow window = openWindow();
        assertEquals(1, Global.gHeart);
        assertEquals(1, GameHost.prefs().getInt(Save.kSaveHeart, 0));
        // A tap closes the window: it is gone within 60 frames, marked for deletion, and the stage
        // start controller has moved to step 1.
        host.tap(500, 300);
        for (int i = 0; i < 60 && host.action(MsgWindow.class) != null; i++) host.frame();
        assertNull(host.action(MsgWindow.class));
        assertTrue(window.isDelWait());
        assertEquals(1, step(ctrl));
    }

    @Test
    public void aRewardNeverTakesTheHeartsAboveThree() {
        player(3, 100, 100, 0, 0);
        host.start();
        // The ad's reward at three hearts leaves the count at 3 but still sets the end flag.
        new AdColonyV4VCAd().withListener(host.activity).show();
        assertEquals(3, Global.gHeart);
        assertTrue(Global.gV4VCEndFlag);
    }

    @Test
    public void aRunEndsOnTheResultScreenWhoseOneMoreStartsAnotherAndCloseLeaves() {
        player(3, 100000, 100, 1, 0);
        stageStart();
        tap(PLAY);
        // The first run plays to its end without input, and the saved total grows by its distance
        // from the seeded 100.
        host.until(SceneStageEnd.class, 20000);
        assertEquals(100 + Global.gStageDistance, GameHost.prefs().getLong(Save.kSaveTotalLength, 0));
        StageEndCtrl end = host.untilFunc(StageEndCtrl.class, 2, 300);
        // Waits up to 100 frames for the result controller's step 1 before tapping.
        for (int i = 0; i < 100 && step(end) != 1; i++) host.frame();
        tap(PLAY);
        host.until(SceneAction.class, 100);
        // Two runs have each spent a heart from three.
        assertEquals(1, Global.gHeart);
        SceneManager.getInstance().setScene(new SceneStageEnd());
        end = host.untilFunc(StageEndCtrl.class, 2, 300);
        for (int i = 0; i < 100 && step(end) != 1; i++) host.frame();
        tap(CLOSE);
        host.until(SceneTitle.class, 100);
    }

    @Test
    public void levelsReachedOpenTheirPerkWindowsInAChain() {
        player(3, 100000, 6000, 0, 0);
        // A total of 6000 at level 0 reaches two levels; each opens its own window in turn, and
        // each level is saved as its window opens.
        result(50);
        MsgWindow window = openWindow();
        assertEquals(Utl.getLevelUpDesc(1), ReflectionHelpers.getField(ReflectionHelpers.getField(window, "mMsg"), "mText"));
        assertEquals(1, GameHost.prefs().getInt(Save.kSaveLevel, 0));
        host.tap(500, 300);
        host.frames(30);
        window = openWindow();
        assertEquals(Utl.getLevelUpDesc(2), ReflectionHelpers.getField(ReflectionHelpers.getField(window, "mMsg"), "mText"));
        assertEquals(2, GameHost.prefs().getInt(Save.kSaveLevel, 0));
        // The achievement unlock is checked by its log line under the Games tag.
        assertTrue(ShadowLog.getLogsForTag("Games").stream().anyMatch(l -> l.msg.equals("unlock YOUR_ACHIEVEMENT_LEVEL_3_ID")));
    }

    @Test
    public void aNewRecordOffersToShareTheRunWithItsPicture() {
        // A best of 40 and a run of 55 make a new record.
        player(3, 40, 100, 1, 0);
        host.start();
        // A capture is taken and marked with a red pixel at the death position, so the shared
        // picture's crop can be located.
        host.activity.screenCapture();
        Global.gCaptureBitmap.setPixel(1200, 100, Color.RED);
        Global.gDeadPosX = 1200;
        Global.gDeadPosY = 100;
        result(55);
        openWindow();
        // This box is the record window's share button.
        host.tapBox(-196, 85, 192, 73);
        Intent share = host.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I ran 55 sugar! Good Sugar! #GalraNorRun ", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The picture is the half-size window around where the run ended, here the top right.
        assertEquals(Color.RED, Global.gSaveBitmap.getPixel(1200 - 640, 100));
    }

    /** The review prompt after a seventh game with no record, from a fresh save. */
    private AlertDialog reviewPrompt() {
        // Clearing the preferences first drops any earlier review answer. A game count of 6 makes
        // this result the seventh game, and a best of 100000 keeps the run of 10 from being a
        // record.
        GameHost.prefs().edit().clear().commit();
        player(3, 100000, 100, 1, 6);
        result(10);
        return dialog();
    }

    @Test
    public void theReviewPromptFromTheSeventhGame() {
        // Rating opens a view intent and marks the review done.
        reviewPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, host.nextStarted().getAction());
        assertTrue(GameHost.prefs().getBoolean(Save.kSaveEndReview, false));

        // Declining saves the no-review flag.
        reviewPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.frames(3);
        assertTrue(GameHost.prefs().getBoolean(Save.kSaveNoReview, false));

        // Later resets the game count to 0 without setting the no-review flag; the defaults -5 and
        // true make a missing key fail.
        reviewPrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.frames(3);
        assertEquals(0, GameHost.prefs().getInt(Save.kSaveGameCount, -5));
        assertFalse(GameHost.prefs().getBoolean(Save.kSaveNoReview, true));
    }

    @Test
    public void theResultCommentChoosesLevelUpThenRecordThenPlain() {
        player(3, 100000, 1000000, 8, 0);
        // Level 8 with a large total gets level-up comment 1, while level 9 gets plain comment 3
        // even with a larger total.
        assertEquals(1, (int) ReflectionHelpers.getField(result(10), "mCommentAnim"));
        player(3, 100000, 5000000, 9, 0);
        assertEquals(3, (int) ReflectionHelpers.getField(result(10), "mCommentAnim"));
        player(3, 100, 100, 1, 0);
        // A run equal to the best counts as a record, giving comment 2; one below it gets 3.
        assertEquals(2, (int) ReflectionHelpers.getField(result(100), "mCommentAnim"));
        player(3, 101, 100, 1, 0);
        assertEquals(3, (int) ReflectionHelpers.getField(result(100), "mCommentAnim"));
    }

    @Test
    public void noReviewPromptAfterARecordOrOnceDeclined() {
        player(3, 10, 100, 1, 6);
        StageEndCtrl end = result(50);
        // After a record, the result leaves func 2 and reaches func 4 with no review prompt.
        for (int i = 0; i < 200 && GameHost.func(end) == 2; i++) host.frame();
        assertEquals(4, GameHost.func(end));
        // Once declined, a non-record seventh game stays in func 2 at step 1 with no prompt.
        GameHost.prefs().edit().putBoolean(Save.kSaveNoReview, true).commit();
        player(3, 100000, 100, 1, 6);
        end = result(10);
        host.frames(5);
        assertEquals(2, GameHost.func(end));
        assertEquals(1, step(end));
    }

    @Test
    public void heartsComeBackWithTheTimeThatPassed() {
        player(0, 100, 100, 0, 0);
        host.start();
        long now = System.currentTimeMillis();
        // 700 seconds since the last count at 0 hearts add two hearts of 300 seconds each. The
        // saved time moves on by 600 seconds, leaving 100 already spent toward the third heart, so
        // the countdown is 12000, two thirds of the full 18000.
        Global.gSave.saveData.heartReviveTime = now - 700 * 1000L;
        Global.gHeart = 0;
        Utl.HeartReviveTimeCheck();
        assertEquals(2, Global.gHeart);
        assertEquals(12000, Global.gHeartReviveTime);
        assertTrue(Math.abs(Global.gSave.saveData.heartReviveTime - (now - 100 * 1000L)) < 1000);

        // 3000 seconds cap the hearts at 3 and reset the countdown to the full 18000.
        Global.gSave.saveData.heartReviveTime = now - 3000 * 1000L;
        Utl.HeartReviveTimeCheck();
        assertEquals(3, Global.gHeart);
        assertEquals(18000, Global.gHeartReviveTime);

        Global.gHeart = 1;
        // A revive time in the future adds no heart.
        Global.gSave.saveData.heartReviveTime = now + 600 * 1000L;
        Utl.HeartReviveTimeCheck();
        assertEquals(1, Global.gHeart);
        assertEquals(18000, Global.gHeartReviveTime);
    }

    @Test
    public void aHeartComesBackEveryFiveMinutesOfPlay() {
        player(3, 100, 100, 0, 0);
        host.start();
        Global.gHeart = 2;
        // With two frames left on the countdown, two frames add a heart, save it, and restart the
        // count at 18000.
        Global.gHeartReviveTime = 2;
        host.frames(2);
        assertEquals(3, Global.gHeart);
        assertEquals(3, GameHost.prefs().getInt(Save.kSaveHeart, 0));
        assertEquals(18000, Global.gHeartReviveTime);
    }
}
