/*
 * Runs a timed walk through the installed packages, presented as an animated scan, and then hands
 * over to ResultActivity. onStart loads every package into AppInfo objects on a worker thread,
 * then on the main thread sets the totals and posts scanRunnable to the handler. Each run of that
 * runnable shows one app in one of six rotating icon-and-name slots and colours up to four
 * progress bars by how far the count has got. It then reposts itself, so the whole list takes
 * about seven seconds. When the list is exhausted it colours all five bars green, shows the
 * loading dialog and, 500 ms later, starts ResultActivity and finishes.
 */
package com.prilevex.battery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevex.battery.helpers.ProgressDialog;
import com.prilevex.battery.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class OptimizeActivity extends Activity implements View.OnClickListener  {


    /**
     * Created on the main thread in onCreate. showResultDelayed replaces it with a new Handler,
     * and onDestroy clears whichever one is current.
     */
    private Handler handler;
    private Runnable scanRunnable;

    /**
     * Index of the next app to show; it goes up by one per scan step and returns to 0 when the
     * scan ends.
     */
    int scannedCount = 0;
    ArrayList<AppInfo> apps;
    /**
     * One fifth of the app count, used as the width of each progress stage; written by the worker
     * thread in onStart.
     */
    float stepSize = 0;


    ImageView appIcon1;
    ImageView appIcon2;
    ImageView appIcon3;
    ImageView appIcon4;
    ImageView appIcon5;
    ImageView appIcon6;

    TextView appName1Text;

    TextView appName2Text;

    TextView appName3Text;
    TextView appName4Text;
    TextView appName5Text;
    TextView appName6Text;


    TextView analyzedCountText;
    TextView totalCountText;


    TextView versionText;

    View loadingView1;
    View loadingView2;
    View loadingView3;
    View loadingView4;
    View loadingView5;

    private Thread scanThread = null;

    @Override
    public void onClick(View v) {
    }

    /**
     * Left empty, so the back key does nothing while this screen is open.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Shows the loading dialog, then after 500 ms hides it, opens ResultActivity and finishes this
     * activity so it is not returned to.
     */
    private void showResultDelayed() {
        runOnUiThread(() -> toggleLoadingDialog(true));

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                runOnUiThread(() -> {
                    toggleLoadingDialog(false);
                    Intent mainIntent = new Intent(OptimizeActivity.this, ResultActivity.class);
                    OptimizeActivity.this.startActivity(mainIntent);
                    OptimizeActivity.this.finish();
                });
            }
        }, 500);
    }


    /**
     * Each stage colours one more bar: red fills bar 1, orange bars 1-2, yellow 1-3, light green
     * 1-4 and green all five.
     */
    private void setStageRed() {
        runOnUiThread(() ->
                loadingView1.setBackgroundColor(Color.parseColor("#E10808")));

    }

    private void setStageOrange() {
        runOnUiThread(() -> {

            loadingView1.setBackgroundColor(Color.parseColor("#FF9900"));
            loadingView2.setBackgroundColor(Color.parseColor("#FF9900"));

        });


    }

    private void setStageYellow() {
        runOnUiThread(() -> {

            loadingView1.setBackgroundColor(Color.parseColor("#F8EA06"));
            loadingView2.setBackgroundColor(Color.parseColor("#F8EA06"));
            loadingView3.setBackgroundColor(Color.parseColor("#F8EA06"));

        });


    }

    private void setStageLightGreen() {
        runOnUiThread(() -> {

            loadingView1.setBackgroundColor(Color.parseColor("#5FE10B"));
            loadingView2.setBackgroundColor(Color.parseColor("#5FE10B"));
            loadingView3.setBackgroundColor(Color.parseColor("#5FE10B"));
            loadingView4.setBackgroundColor(Color.parseColor("#5FE10B"));

        });

    }

    private void setStageGreen() {
        runOnUiThread(() -> {

            loadingView1.setBackgroundColor(Color.parseColor("#08CC0F"));
            loadingView2.setBackgroundColor(Color.parseColor("#08CC0F"));
            loadingView3.setBackgroundColor(Color.parseColor("#08CC0F"));
            loadingView4.setBackgroundColor(Color.parseColor("#08CC0F"));
            loadingView5.setBackgroundColor(Color.parseColor("#08CC0F"));

        });

    }

    private ProgressDialog loadingDialog = null;

    /**
     * Creates the dialog lazily on first use and keeps it. hide leaves it for reuse, while
     * dismissDialog releases it and clears the field.
     */
    private void toggleLoadingDialog(boolean show) {

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.hide();
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }




    /**
     * Entries whose flags carry ApplicationInfo.FLAG_SYSTEM are collected first and the rest
     * appended after them. Each AppInfo is loaded here, which is why this runs on a worker thread
     * in onStart.
     */
    private ArrayList<AppInfo> loadInstalledApps() {
        // System apps first, then the rest
        ArrayList<AppInfo> apps = new ArrayList<>();
        ArrayList<AppInfo> otherApps = new ArrayList<>();

        //Get installed packages
        PackageManager packageManager = getPackageManager();
        // Flags 0 asks for basic package info only; each AppInfo then loads its own details from
        // the package name and version name.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo installedPackage : installedPackages) {
            if (installedPackage != null && installedPackage.applicationInfo != null
                    && (installedPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.load(installedPackage.packageName, installedPackage.versionName, getApplicationContext());
                apps.add(appInfo);
            } else {
                AppInfo appInfo = new AppInfo();
                appInfo.load(installedPackage.packageName, installedPackage.versionName, getApplicationContext());
                otherApps.add(appInfo);
            }
        }
        apps.addAll(otherApps);
        return apps;
    }


    private void createScanTask() {

        scanRunnable = new Runnable() {
            @Override
            public void run() {

                // An empty list goes straight to the finishing branch, so the divisor in the
                // repost delay below is never zero.
                if (scannedCount < apps.size()) {
                    // This runnable runs on the main-thread handler, so runOnUiThread runs the
                    // block at once and reads scannedCount before the increment below. The slot is
                    // scannedCount % 6, so index 6, the seventh app, goes back into the first
                    // slot.
                    runOnUiThread(() -> {
                        if (scannedCount % 6 == 0) {
                            appIcon1.setImageDrawable(apps.get(scannedCount).getIcon());
                            appName1Text.setText(apps.get(scannedCount).getName());

                        } else if (scannedCount % 6 == 1) {
                            appIcon2.setImageDrawable(apps.get(scannedCount).getIcon());
                            appName2Text.setText(apps.get(scannedCount).getName());

                        } else if (scannedCount % 6 == 2) {
                            appIcon3.setImageDrawable(apps.get(scannedCount).getIcon());
                            appName3Text.setText(apps.get(scannedCount).getName());

                        } else if (scannedCount % 6 == 3) {
                            appIcon4.setImageDrawable(apps.get(scannedCount).getIcon());
                            appName4Text.setText(apps.get(scannedCount).getName());

                        } else if (scannedCount % 6 == 4) {
                            appIcon5.setImageDrawable(apps.get(scannedCount).getIcon());
                            appName5Text.setText(apps.get(scannedCount).getName());
                        } else if (scannedCount % 6 == 5) {
                            appIcon6.setImageDrawable(apps.get(scannedCount).getIcon());
                            appName6Text.setText(apps.get(scannedCount).getName());
                        }

                        analyzedCountText.setText(String.valueOf(scannedCount));
                    });

                    scannedCount++;
                    // Stages follow the count after the increment. With 10 apps stepSize is 2.0:
                    // counts 1-2 give red, 3-4 orange, 5-6 yellow and 7-8 light green. Counts 9-10
                    // match no branch, so light green stays until the finishing branch sets green.
                    if (scannedCount <= stepSize)
                        setStageRed();
                    else if (scannedCount > stepSize && scannedCount <= stepSize * 2)
                        setStageOrange();
                    else if (scannedCount > (stepSize * 2) && scannedCount <= stepSize * 3)
                        setStageYellow();
                    else if (scannedCount > (stepSize * 3) && scannedCount <= stepSize * 4)
                        setStageLightGreen();


                    // Spreads the scan over about seven seconds: 10 apps give 7000 / 10 = 700 ms
                    // per step. Integer division rounds down, so above 7000 apps the delay is 0.
                    handler.postDelayed(this, (1000 * 7) / apps.size());
                } else {
                    runOnUiThread(() -> {

                        analyzedCountText.setText(String.valueOf(scannedCount));
                        setStageGreen();
                    });
                    // Resets the counter so a later scan starts at the first app, and clears any
                    // queued copy of this runnable before the result screen is scheduled.
                    scannedCount = 0;
                    handler.removeCallbacks(this);
                    showResultDelayed();
                }
            }
        };
    }



    private void initHandler() {
        // onCreate runs on the main thread, so this handler uses its looper; scanRunnable and the
        // delayed result both execute there.
        handler = new Handler();
    }


    /**
     * Binds the layout views.
     */

    private void bindViews() {
        loadingView1 = findViewById(R.id.loadingOne);
        loadingView2 = findViewById(R.id.loadingTwo);
        loadingView3 = findViewById(R.id.loadingThree);
        loadingView4 = findViewById(R.id.loadingFour);
        loadingView5 = findViewById(R.id.loadingFive);

        // Field numbers run one ahead of the id suffixes: appIcon1 is R.id.appIcon, appIcon2 is
        // R.id.appIcon1, and the name fields follow the same pattern.
        appIcon1 = findViewById(R.id.appIcon);
        appIcon2 = findViewById(R.id.appIcon1);
        appIcon3 = findViewById(R.id.appIcon2);
        appIcon4 = findViewById(R.id.appIcon3);
        appIcon5 = findViewById(R.id.appIcon4);
        appIcon6 = findViewById(R.id.appIcon5);

        appName1Text = findViewById(R.id.appName);
        appName2Text = findViewById(R.id.appName1);
        appName3Text = findViewById(R.id.appName2);
        appName4Text = findViewById(R.id.appName3);
        appName5Text = findViewById(R.id.appName4);
        appName6Text = findViewById(R.id.appName5);

        analyzedCountText = findViewById(R.id.analyzedAppCount);
        totalCountText = findViewById(R.id.allAppCount);

        versionText = findViewById(R.id.versionText_);
        versionText.setText("v8.1.0");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize);

        // Keeps the display on while this window is visible, for the length of the timed scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindViews();

        initHandler();
        // scanRunnable has to exist before onStart posts it; onCreate always precedes onStart.
        createScanTask();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        toggleLoadingDialog(true);
        // Package loading runs on a worker thread. Views are touched only through runOnUiThread,
        // which also posts the scan to the handler created on the main thread in onCreate.
        scanThread = new Thread(() -> {
            // apps is written here on the worker thread and is read by scanRunnable only after the
            // runOnUiThread hand-off below.
            apps = loadInstalledApps();

            // Float division keeps the fraction: 23 apps give 4.6 per stage.
            stepSize = apps.size() / 5.0f;
            runOnUiThread(() -> {
                toggleLoadingDialog(false);

                // Number of all apps
                totalCountText.setText(String.valueOf(apps.size()));
                analyzedCountText.setText(String.valueOf(0));
                // One scan at a time: a run left from an earlier onStart is dropped, and none
                // starts once the activity is destroyed.
                handler.removeCallbacks(scanRunnable);
                if (!isDestroyed()) handler.post(scanRunnable);
            });
        });
        scanThread.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending scan run or result screen, which would outlive the activity.
        handler.removeCallbacksAndMessages(null);
        // Releases the dialog so its window does not outlive the activity.
        dismissDialog();
        super.onDestroy();
    }

}
