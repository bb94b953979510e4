/*
 * Scanner screen that IntentIntegrator launches as its capture activity. CaptureManager reads the
 * scan options from the launching intent, decodes continuously on the DecoratedBarcodeView and
 * returns the result to the caller's onActivityResult. Each lifecycle callback is forwarded to
 * CaptureManager so it can start and stop the camera with the screen.
 */
package cn.lannevo.baba.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class SimpleScannerActivity extends BaseActivity {
    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner1);
        leftIcon=findViewById(R.id.iv_left);
        titleText=findViewById(R.id.tv_title);
        rightText=findViewById(R.id.tv_right);
        rightIcon=findViewById(R.id.iv_right);
        titleText.setText("当前购买扫一扫");
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without a result reaches the caller as a cancelled scan.
                finish();
            }
        });
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        // initializeFromIntent takes savedInstanceState so a recreated screen restores its state
        // before decode() starts scanning.
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance at each key; only keys it does not consume reach
        // the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
