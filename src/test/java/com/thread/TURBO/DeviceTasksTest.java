package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.MainActivity;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Device tasks of a signed-in participant: Validic from the profile, iHealth and GpSkin from the activities tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTasksTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.openSignIn();
        // the notification prompt may be on screen over the tab: taps reach the screen under it
        driver.run(Arrays.asList("type id:et_email pat@example.com", "type id:et_pswd Secret123!", "tap id:bt_next", "wait",
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Only the study's apps are offered; connecting closes the page at the sync address; disconnecting asks first. */
    @Test
    public void validicAppConnectedThenDisconnected() throws Exception {
        // the study offers its Validic apps (the app starts again: its passcode)
        driver.run(Arrays.asList("study validic", "type id:pincode 1234", "tap id:action_profile", "tap id:tv_update_devices"));
        assertTrue(driver.texts().containsAll(Arrays.asList("Fitbit", "Omron")));
        assertFalse(driver.texts().contains("Garmin Connect"));
        driver.run(Arrays.asList("tap id:connectBtn", "web follow"));
        assertEquals(Collections.singleton("fitbit"), backend.byEmail("pat@example.com").validicApps);
        assertTrue(MainApp.appComponents.getResourceManager().isValidicConnected());
        driver.run(Arrays.asList("tap id:rsb_submit_bar_positive", "tap id:nextBtn", "tap id:tv_update_devices",
                "tap id:disconnect", "tap text:OK"));
        assertTrue(backend.byEmail("pat@example.com").validicApps.isEmpty());
        assertFalse(MainApp.appComponents.getResourceManager().isValidicConnected());
        assertTrue(driver.texts().contains("Connect"));
    }

    /** Closing the connect page takes its web page off the screen. */
    @Test
    public void closedConnectPageLeavesNoWebView() throws Exception {
        driver.run(Arrays.asList("study validic", "type id:pincode 1234", "tap id:action_profile", "tap id:tv_update_devices",
                "tap id:connectBtn", "web follow"));
        ViewGroup container = (ViewGroup) driver.find("id:container");
        for (int i = 0; i < container.getChildCount(); i++) assertFalse(container.getChildAt(i) instanceof WebView);
    }

    /** Going on without Bluetooth ends on the screen to go on without the monitor. */
    @Test
    public void iHealthWithoutBluetooth() throws Exception {
        driver.run(Arrays.asList("task open blood-pressure", "tap id:next_btn", "tap id:next_btn", "tap id:next_btn",
                "tap id:continuewithoutbluetooth"));
        assertTrue(driver.texts().contains("Unable to connect"));
    }
}
