package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class XutilsApplicationTest {

    @Test
    public void startConfiguresInsaidbAndCopiesAssets() throws Exception {
        XutilsApplication app = (XutilsApplication) RuntimeEnvironment.getApplication();
        assertEquals("Insaidb", app.getDaoConfig().getDbName());

        File dir = new File(Environment.getExternalStorageDirectory(), "squaredance");
        File png = new File(dir, "share80.png");
        File mp4 = new File(dir, "2017111311260114.mp4");
        for (int i = 0; i < 50 && !(png.length() > 0 && mp4.length() > 0); i++) {
            Thread.sleep(100);
        }
        assertTrue(png.length() > 0);
        assertTrue(mp4.length() > 0);
    }
}
