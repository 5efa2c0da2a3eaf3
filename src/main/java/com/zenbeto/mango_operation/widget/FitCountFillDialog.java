/*
 * A centered, dimmed dialog that shows a caller-supplied prompt above a text field and hands the
 * typed text to a CountDone callback once it is exactly 15 characters long. The constructor
 * inflates the layout and finds its views, onCreate installs that layout and sizes the window, and
 * addListeners wires the confirm button. A press outside the dialog hides the soft keyboard before
 * the base class cancels the dialog, and detaching clears the layout and callback references.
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
import android.widget.Toast;

import com.zenbeto.mango_operation.R;

public class FitCountFillDialog extends AlertDialog {
    private LinearLayout lin;
    private EditText edt;
    private Context context;
    private CountDone cd;

    /**
     * The context must be an Activity, because it is cast to one to reach its layout inflater; the
     * prompt label is filled here, once, before the dialog is shown.
     */
    public FitCountFillDialog(Context context, String s, CountDone countDone) {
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
            // These fields are assigned outright rather than combined, so this flags value
            // replaces whatever flags the window attributes already held.
            layoutParams.flags = 2;
            // The width is 90% of the display width, truncated to an int: a 1080-pixel-wide
            // display gives 972 pixels.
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
        // This only hides the keyboard; the cancel itself happens in super.onTouchEvent, enabled
        // by setCanceledOnTouchOutside(true) in onCreate.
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
        // Only the first press (ACTION_DOWN) counts, and only when it lands outside the window
        // while a decor view exists; moves and releases never qualify.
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
        // Coordinates are relative to the dialog window, and the slop widens the bounds on every
        // side: with slop 16, x = -10 still counts as inside but x = -20 is outside.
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
                // Empty, shorter and longer entries all get the toast and leave the dialog open;
                // only an exact length of 15 reaches the callback.
                if (s.length() != 15) {
                    Toast.makeText(lin.getContext(), "请输入正确的车架号", Toast.LENGTH_SHORT).show();
                } else {
                    if (cd != null) {
                        cd.countDone(s);
                    }
                    InputMethodManager inputMethodManager= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                    dismiss();
                }
            }
        });
    }

    public  interface CountDone{
        void countDone(String s);
    }
}
