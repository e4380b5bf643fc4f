/*
 * Scans a QR code with the camera (dm7 barcodescanner, ZXing) for the fragment that started it
 * with startActivityForResult: it finishes with RESULT_OK and the code's raw text in the String
 * extra "QRCODE". Back leaves with RESULT_CANCELED and no data.
 */
package pt.isa.mammut.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import pt.isa.mammut.localstorage.enums.BundleKey;

public class ScanQrCodeActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        data.putExtra(BundleKey.QRCODE.toString(), result.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
