/*
 * A centered, dimmed dialog that shows a caller-supplied prompt over a text field and, when the
 * confirm button is pressed, hands the typed text to its CountDone callback, hides the keyboard
 * and dismisses. Any text is passed on, empty text included. Window setup, keyboard hiding on
 * outside presses and reference clearing on detach follow the same steps as FitCountFillDialog,
 * which differs only in demanding exactly 15 characters.
 */
package com.zenbeto.mango_operation.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeto.mango_operation.R;

public class InputRemarkDialog extends AlertDialog {
    private LinearLayout lin;
    private EditText edt;
    private Context context;
    private CountDone cd;

    /**
     * Requires an Activity as context, since it is cast to one to reach the layout inflater; the
     * label text is fixed here, so a different prompt needs a new dialog.
     */
    public InputRemarkDialog(Context context, String s, CountDone countDone) {
        super(context, R.style.AppCompatDialog_Transparent);
        this.context = context;
        this.cd = countDone;
        Activity activity = (Activity) context;
        this.lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_dialog_vin_number, null, false);
        this.edt = (EditText) this.lin.findViewById(R.id.rename_dialog_edt);
        TextView tv = (TextView) this.lin.findViewById(R.id.rename_dialog_tv);
        tv.setText(s);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once these are cleared, a detached dialog no longer holds the caller's callback.
        this.lin = null;
        this.cd = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.lin);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.CommentDialogAnim);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            layoutParams.softInputMode = 5;
            layoutParams.flags = 2;
            // The window takes 90% of the display width, truncated to an int: a 720-pixel-wide
            // display gives 648.
            layoutParams.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
            layoutParams.dimAmount = 0.5f;
            layoutParams.alpha = 1.0f;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);
        addListeners();
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only hides the keyboard; the cancel comes from super.onTouchEvent, enabled by
        // setCanceledOnTouchOutside(true) in onCreate.
        if (isShowing() && shouldCloseOnTouch(getContext(), event)) {
            hideKeyBoard();
        }
        return super.onTouchEvent(event);
    }

    private void hideKeyBoard() {
        /**隐藏键盘**/
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    /**
     * 判断 当触摸outside的时候是否应该消失
     */
    public boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(context, event) && getWindow().peekDecorView() != null;
    }

    /**
     * 判断MotionEvent 是否超过边界
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        //触摸x,y坐标
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The touch slop widens the decor view's bounds on all four sides: with slop 16 and a
        // 600-pixel-wide decor view, x = 610 is inside and x = 620 is outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();

        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    private void addListeners() {
        this.lin.findViewById(R.id.rename_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = edt.getText().toString();
                // There is no validation: the callback receives the raw text, and the dialog
                // closes after every click.
                if (cd != null) {
                    cd.countDone(s);
                }
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                dismiss();
            }
        });
    }

    public interface CountDone {
        void countDone(String s);
    }
}
