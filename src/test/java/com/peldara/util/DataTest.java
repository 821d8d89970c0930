/*
 * Checks the shipped animation files through BpaData, along with Sprite's texture slots, BpText's
 * textures and Utl's digest. Each test first launches the game with host.start(), then loads files
 * into fresh BpaData objects. load builds and initialises one file, and lists reads its animation
 * lists by reflection. framesToEnd plays a list without looping, one drawAnim per frame, and
 * counts the frames. The texture tests use a recording GL10 proxy that hands out texture names
 * from a chosen start, so they can see which names are generated and deleted.
 */
package com.peldara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.peldara.gl.GLTextureLoader;
import com.peldara.mrrocketsrun.GameHost;
import com.peldara.system.Sprite;
import com.peldara.system.Texture;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The shipped game data as BpaData loads and animates it, Sprite's texture slots, BpText's textures and Utl's digest. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * JUnit builds a new instance for each test, so each test has its own host.
     */
    private final GameHost host = new GameHost();

    private static BpaData load(String name) {
        BpaData data = new BpaData();
        data.init(name);
        return data;
    }

    private static BpaAnimList[] lists(BpaData data) { return ReflectionHelpers.getField(data, "mAnimList"); }

    /** Frames a non-looping list takes to end, as drawAnim counts them. */
    private static int framesToEnd(BpaData data, int list) {
        // Restarts the list without looping, so that it can finish.
        data.InitAnim(list, false);
        int frames = 0;
        // The 1000 cap keeps a list that never finishes from hanging the test. Such a list returns
        // 1000, which fails every upper bound below.
        while (!data.isAnimFinished(list) && frames < 1000) {
            data.drawAnim(list, 0, 0, 0);
            frames++;
        }
        return frames;
    }

    @Test
    public void everyFileLoadsWithTheObjectsAndListsTheCodeUses() {
        host.start();
        String[] files = {"loading", "title", "action_all", "stage_start", "stage_end", "stage_common", "info", "bg", "help_j", "help_e"};
        // Objects the code draws by number (none where it draws only through lists), and lists.
        int[][] needed = {{1, 1}, {10, 7}, {122, 13}, {0, 3}, {0, 6}, {26, 12}, {0, 11}, {0, 2}, {6, 0}, {6, 0}};
        for (int i = 0; i < files.length; i++) {
            BpaData data = load(files[i] + ".dab");
            int objects = ReflectionHelpers.getField(data, "mObjNum");
            if (needed[i][0] > 0) assertTrue(files[i], objects >= needed[i][0]);
            assertEquals(files[i], needed[i][1], (int) ReflectionHelpers.getField(data, "mAnimListNum"));
            // Every file's texture transfer must report success.
            assertTrue(files[i], data.TextureTrans());
            for (BpaAnimList list : lists(data)) {
                assertTrue(files[i], list.GetTotalFrame() >= 1);
                // Every piece must point at an object number below the file's object count.
                for (int e = 0; e < list.GetPieceNum(); e++) assertTrue(files[i], list.GetPieceData(e).GetObjectNo() < objects);
            }
        }
    }

    @Test
    public void theListsTheCodeWaitsOnEndInTime() {
        host.start();
        BpaData title = load("title.dab"), action = load("action_all.dab"), common = load("stage_common.dab");
        BpaData start = load("stage_start.dab"), end = load("stage_end.dab"), info = load("info.dab");
        // The allowed frame ranges for title lists 1, 5 and 4, in that order: 40 to 45, 15 to 30
        // and 1 to 90.
        int[][] range = {{40, 45}, {15, 30}, {1, 90}};
        int[] titleLists = {1, 5, 4};
        for (int i = 0; i < 3; i++) {
            int f = framesToEnd(title, titleLists[i]);
            assertTrue("title " + titleLists[i] + ": " + f, range[i][0] <= f && f <= range[i][1]);
        }
        // Action list 1 must last at least 121 frames. The other lists checked below must end
        // within their upper bounds.
        assertTrue(framesToEnd(action, 1) >= 121);
        assertTrue(framesToEnd(action, 0) <= 15);
        assertTrue(framesToEnd(common, 11) <= 20);
        assertTrue(framesToEnd(start, 2) <= 40);
        for (int l = 1; l <= 3; l++) assertTrue(framesToEnd(end, l) <= 40);
        for (int l : new int[]{0, 2, 4, 5}) assertTrue(framesToEnd(info, l) <= 15);
    }

    @Test
    public void aPieceMovesLinearlyBetweenItsRectsAndNoPieceHidesTheObject() {
        host.start();
        BpaAnimList[] title = lists(load("title.dab"));
        BpaAnimData slideIn = title[1].GetPieceData(0);
        BpRect from = slideIn.GetStartRect(0), to = slideIn.GetEndRect(0);
        int show = slideIn.GetShowTime(0), hide = slideIn.GetHideTime(0);
        // At its show time, the piece's rect equals its start rect.
        assertTrue(slideIn.GetTime2Rect(show));
        assertTrue(slideIn.GetCalcRect().equal(from));
        assertTrue(slideIn.GetTime2Rect((show + hide) / 2));
        // Halfway through, the left edge is the integer mean of the start and end lefts, so the
        // motion is linear.
        assertEquals((from.left + to.left) / 2, slideIn.GetCalcRect().left);
        assertTrue(slideIn.GetTime2Rect(hide));
        assertTrue(slideIn.GetCalcRect().equal(to));

        BpaAnimData blink = title[4].GetPieceData(0);
        // One frame past its hide time, the piece gives no rect. Later in the list, at the last
        // frame, it gives one again.
        assertFalse(blink.GetTime2Rect(blink.GetHideTime(0) + 1));
        assertTrue(blink.GetTime2Rect(title[4].GetTotalFrame() - 1));
    }

    private static GL10 gl(List<String> calls, int firstName) {
        int[] next = {firstName};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, m, args) -> {
            // Records each method name. For glDeleteTextures it also records the name being
            // deleted.
            calls.add(m.getName() + (m.getName().equals("glDeleteTextures") ? " " + ((int[]) args[1])[0] : ""));
            // glGenTextures writes successive names starting at firstName.
            if (m.getName().equals("glGenTextures")) ((int[]) args[1])[0] = next[0]++;
            // Methods returning int get 0. Every other method gets null.
            return m.getReturnType() == int.class ? 0 : null;
        });
    }

    @Test
    public void aSlotTakesANewPictureAndIsBuiltAgainInANewContext() {
        host.start();
        Sprite spr = Sprite.getInstance();
        List<String> calls = new ArrayList<>();
        GLTextureLoader.setGL10(gl(calls, 7));
        int no = spr.setTextureReserve(64, 64);
        Texture slot = spr.getTexture(no);
        spr.GenTextureRequest(no);
        spr.drawSprite(GLTextureLoader.getGL10());
        // A reserved slot with no pixels gets no texture name, even after a request and a draw.
        assertEquals(0, slot.getTextureId());

        Bitmap first = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), second = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        spr.setTexturePixels(no, first);
        spr.GenTextureRequest(no);
        spr.drawSprite(GLTextureLoader.getGL10());
        int name = slot.getTextureId();
        // Once pixels are set, a request and a draw give a name from the first proxy, 7 or above.
        assertTrue(name >= 7);
        // The second picture is set without a request. It is the pixels the rebuild below must
        // use.
        spr.setTexturePixels(no, second);

        GLTextureLoader.setGL10(gl(calls, 100));
        // A new proxy starting at 100 stands for a new GL context. resume then rebuilds the slot.
        spr.resume();
        spr.drawSprite(GLTextureLoader.getGL10());
        int rebuilt = slot.getTextureId();
        assertTrue(rebuilt >= 100);
        calls.clear();
        spr.DeleteTexture(no);
        // Deleting the slot deletes only the rebuilt name, and makes no other GL call.
        assertEquals("[glDeleteTextures " + rebuilt + "]", calls.toString());
    }

    @Test
    public void aTextWrapsAtItsBreakWidthAndFreesItsTextureOnce() {
        host.start();
        Sprite spr = Sprite.getInstance();
        BpText text = new BpText();
        text.SetFontSize(32);
        text.SetText("a line that is far too wide");
        int first = text.CreateTexture(false);
        int breakWidth = text.getWidth() / 2;
        text.SetBreakWidth(breakWidth);
        text.SetText("a line that is too wide");
        // After the break width is set and the text changes, CreateTexture reuses the same slot
        // number.
        assertEquals(first, text.CreateTexture(false));
        // The rebuilt texture is exactly as wide as the break width, which is half the unbroken
        // width.
        assertEquals(breakWidth, text.getWidth());

        text.DeleteText();
        int other = spr.setTextureBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        text.destroy();
        // The new bitmap may take the slot that DeleteText freed. destroy must not free that slot
        // a second time, so the new texture must still be there.
        assertNotNull(spr.getTexture(other));
    }

    @Test
    public void theDigestIsTheStandardMd5Hex() {
        // Compares with a fixed 32-character lowercase hex digest of the one-character input "a".
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utl.getMD5("a"));
    }
}
