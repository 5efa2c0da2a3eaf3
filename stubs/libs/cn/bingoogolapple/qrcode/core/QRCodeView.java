// Stand-in for BGAQRCode's QRCodeView: a camera-less scan view; a "spot" reads the image named by -Dstandin.scan.image.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final View scanRect;
    private Delegate delegate;
    private boolean spotting;

    private final Runnable spotTask = new Runnable() {
        @Override
        public void run() {
            // One spot gives at most one result, like a single camera scan; the app calls startSpot again to rescan.
            spotting = false;
            String text = decodeImage(System.getProperty("standin.scan.image"));
            // No code seen means no callback (a real camera would just keep looking); the app's
            // ScanActivity treats a null result as fatal (result!!).
            if (text != null && delegate != null) {
                delegate.onScanQRCodeSuccess(text);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFF202020);
        float density = context.getResources().getDisplayMetrics().density;
        int side = (int) (200 * density);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke((int) (2 * density), Color.WHITE);
        scanRect = new View(context);
        scanRect.setBackground(frame);
        scanRect.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(side, side);
        lp.addRule(CENTER_IN_PARENT);
        addView(scanRect, lp);
    }

    /** Returns the text of the code in the image at path, or null when there is none. */
    protected abstract String decodeImage(String path);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** There is no camera; nothing to open. */
    public void startCamera() {
    }

    /** There is no camera; stopping it also stops spotting and hides the scan rect. */
    public void stopCamera() {
        stopSpot();
        hiddenScanRect();
    }

    public void showScanRect() {
        scanRect.setVisibility(View.VISIBLE);
    }

    public void hiddenScanRect() {
        scanRect.setVisibility(View.GONE);
    }

    public void startSpot() {
        if (spotting) return;
        spotting = true;
        mainHandler.post(spotTask);
    }

    public void stopSpot() {
        spotting = false;
        mainHandler.removeCallbacks(spotTask);
    }

    /** There is no torch. */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopSpot();
        delegate = null;
    }
}
