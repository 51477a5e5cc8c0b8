/*
 * Robolectric tests of OptimizeActivity's app scan and of ResultActivity. The scan needs real time
 * to pass as well as looper time, so each test alternates short sleeps with idling the main
 * looper, up to 200 rounds, until the expected state appears. The first test installs six labelled
 * packages beside the app and checks the counts, the six name and icon rows, the final indicator
 * colour and the move to ResultActivity; the second checks that a screen destroyed mid-scan opens
 * nothing.
 */
package com.prilevex.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {

    @Test
    public void scanListsTheInstalledAppsThenOpensTheResult() throws InterruptedException {
        // The app itself, labelled "Battery", is installed too and is counted by the scan, so
        // seven apps in all.
        Set<String> labels = new HashSet<>();
        labels.add("Battery");
        for (String name : new String[] {"Maps", "Mail", "Camera", "Clock", "Notes", "Music"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = "org.example." + name.toLowerCase();
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            // nonLocalizedLabel is what getApplicationLabel returns when there is no label
            // resource.
            app.applicationInfo.nonLocalizedLabel = name;
            shadowOf(Device.app().getPackageManager()).installPackage(app);
            labels.add(name);
        }

        OptimizeActivity scan = Robolectric.buildActivity(OptimizeActivity.class).setup().get();
        Intent result = null;
        // Each round sleeps 5 ms and runs 100 ms of looper time; if ResultActivity never starts,
        // result stays null and the next line throws.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            result = shadowOf(scan).getNextStartedActivity();
        }
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(scan.isFinishing());

        // Both counts are 7: six installed packages plus the app itself.
        assertEquals("7", ((TextView) scan.findViewById(R.id.allAppCount)).getText().toString());
        assertEquals("7", ((TextView) scan.findViewById(R.id.analyzedAppCount)).getText().toString());
        // The last step indicator, loadingFive, ends with the colour #08CC0F.
        assertEquals(Color.parseColor("#08CC0F"), ((ColorDrawable) scan.findViewById(R.id.loadingFive).getBackground()).getColor());
        int[] names = {R.id.appName, R.id.appName1, R.id.appName2, R.id.appName3, R.id.appName4, R.id.appName5};
        int[] icons = {R.id.appIcon, R.id.appIcon1, R.id.appIcon2, R.id.appIcon3, R.id.appIcon4, R.id.appIcon5};
        Set<String> shown = new HashSet<>();
        // Six rows must show six distinct labels, all from the installed set, each with an icon.
        for (int i = 0; i < 6; i++) {
            shown.add(((TextView) scan.findViewById(names[i])).getText().toString());
            assertNotNull(((ImageView) scan.findViewById(icons[i])).getDrawable());
        }
        assertEquals(6, shown.size());
        assertTrue(labels.containsAll(shown));
        // The seventh app goes back to the first row.
        PackageManager pm = Device.app().getPackageManager();
        // With seven apps and six rows, the seventh in installed-package order is written back
        // into the first row.
        assertEquals(pm.getApplicationLabel(pm.getInstalledPackages(0).get(6).applicationInfo),
                ((TextView) scan.findViewById(R.id.appName)).getText().toString());

        ResultActivity done = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The toRocket button closes the result screen.
        done.findViewById(R.id.toRocket).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void screenDestroyedDuringTheScanOpensNothing() throws InterruptedException {
        ActivityController<OptimizeActivity> controller = Robolectric.buildActivity(OptimizeActivity.class).setup();
        TextView total = controller.get().findViewById(R.id.allAppCount);
        // Waits until the total count is shown, so the scan is under way before the screen is
        // destroyed.
        for (int i = 0; i < 200 && total.getText().length() == 0; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
        // Gives the scan real time and ten seconds of looper time to finish; a destroyed screen
        // must still start no ResultActivity.
        Thread.sleep(50);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
