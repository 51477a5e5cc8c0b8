/*
 * Shows the closing screen after the scan. Every bound image and layout closes the activity on
 * tap, as does the back key, and the screen is kept on while it is shown.
 */
package com.prilevex.battery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevex.battery.helpers.ProgressDialog;

public class ResultActivity extends Activity implements View.OnClickListener  {

    ImageView batteryImage;
    ImageView rocketImage;
    ImageView successImage;
    TextView versionText;

    RelativeLayout rocketLayout;
    LinearLayout batteryLayout;
    LinearLayout successLayout;


    /**
     * Result page for battery when its finished.
     */


    @Override
    public void onClick(View v) {
        // Taps go through onBackPressed, which here only calls finish, so it makes no difference
        // which view was tapped.
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    private ProgressDialog loadingDialog = null;

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Binds the layout views.
     */

    private void bindViews() {
        batteryImage = findViewById(R.id.toBatteryImage);
        rocketImage = findViewById(R.id.toRocketImage);
        successImage = findViewById(R.id.toSuccessImage);
        versionText = findViewById(R.id.versionText__);

        rocketLayout = findViewById(R.id.toRocket);
        batteryLayout = findViewById(R.id.toBattery);
        successLayout = findViewById(R.id.toSuccess);

        // All six views share this activity as their click listener.
        batteryImage.setOnClickListener(this);
        rocketImage.setOnClickListener(this);
        successImage.setOnClickListener(this);

        rocketLayout.setOnClickListener(this);
        batteryLayout.setOnClickListener(this);
        successLayout.setOnClickListener(this);
        versionText.setText("v8.1.0");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // The screen stays on while this window is visible, as on the scan screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindViews();

    }

    @Override
    protected void onDestroy() {
        // dismissDialog acts only when loadingDialog is non-null, and it clears the field
        // afterwards.
        dismissDialog();
        super.onDestroy();
    }

}
