package com.zenbenex.squaredance;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field f : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) {
                continue; // a library's own layout
            }
            try {
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
    }
}
