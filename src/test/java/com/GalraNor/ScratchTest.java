package com.GalraNor;

import com.GalraNor.action.*;
import com.GalraNor.scene.*;
import com.peldara.mrrocketsrun.GameHost;
import com.peldara.system.Global;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void journey() {
        GameHost h = new GameHost();
        h.verbose = true;
        h.start();
        h.untilFunc(TitleCtrl.class, 2, 300);
        System.out.println("menu at " + h.frame);
        h.tapBox(-433, -157, 304, 120);
        h.until(SceneHelp.class, 300);
        h.frames(30);
        for (int i = 0; i < 6; i++) { h.tap(500, 300); h.frames(25); }
        h.until(SceneStageStart.class, 300);
        h.untilFunc(StageStartCtrl.class, 2, 300);
        h.frames(5);
        System.out.println("hearts " + Global.gHeart);
        h.tapBox(122, 139, 371, 181);
        h.until(SceneAction.class, 300);
        h.frames(400);
        Object ctrl = h.action(ActionCtrl.class);
        System.out.println("step " + ReflectionHelpers.getField(ctrl, "mStep") + " scroll " + Global.gActionScroll);
        h.until(SceneStageEnd.class, 20000);
        System.out.println("dist " + Global.gStageDistance + " total " + Global.gSave.saveData.totalLength + " best " + Global.gSave.saveData.highScore);
        h.frames(300);
        Object end = h.action(StageEndCtrl.class);
        System.out.println("end func " + GameHost.func((com.peldara.system.Action) end) + " step " + ReflectionHelpers.getField(end, "mStep"));
    }
}
