package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.calvetec.root.saver.hibernation.pro.logic.AppAccessibilityService389;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HibernationTest {
    AppAccessibilityService389 mService;
    List<String> mStopped = new ArrayList<>();

    @Before
    public void setUp() {
        Device.installSampleApps();
        Device.grantOverlay(true);
        mService = Device.connectAccessibilityService();
        Device.idle();
        Device.startedActivities();
    }

    String awaitPage() {
        final String[] page = new String[1];
        Device.waitFor(() -> (page[0] = Device.nextAppInfoPage()) != null);
        return page[0];
    }

    void forceStop(String pkg) {
        Device.showWindow(mService, Device.appInfoPage(pkg, true, mStopped));
        Device.waitFor(() -> mStopped.contains(pkg));
        Device.showWindow(mService, Device.confirmDialog());
    }

    View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(mService.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.progress) != null || view.findViewById(R.id.dimming_title) != null) return view;
        }
        return null;
    }

    @Test
    public void startButtonHibernatesRunningAppsThroughAppInfo() throws Exception {
        MainActivity activity = MainScreenTest.launch();
        activity.findViewById(R.id.start).performClick();
        Device.idle();
        Device.runStartedServices();

        assertEquals("com.example.chat", awaitPage());
        forceStop("com.example.chat");
        assertEquals("com.example.maps", awaitPage());
        DonutProgress progress = overlay().findViewById(R.id.progress);
        assertEquals("33%", progress.getText());
        forceStop("com.example.maps");
        assertEquals("com.android.settings", awaitPage());
        forceStop("com.android.settings");
        Device.waitFor(() -> overlay() == null, 200);

        assertTrue(Device.isStopped("com.example.chat"));
        assertTrue(Device.isStopped("com.example.maps"));
    }
}
