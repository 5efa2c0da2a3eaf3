package com.zenbeto.mango_operation.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeto.mango_operation.R;

/**
 * Centered input dialog for a vehicle number: the trimmed text is handed to CountDone before the
 * dialog is dismissed; empty text is refused.
 */
public class StockNumberDialog extends AlertDialog {
    private LinearLayout lin;
    private EditText edt;
    private Context context;
    private CountDone cd;

    public StockNumberDialog(Context context, String s, CountDone countDone) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.lin);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.CommentDialogAnim);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Keyboard visible with the dialog, window pans.
            layoutParams.softInputMode = 5;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);
        this.lin.findViewById(R.id.rename_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = edt.getText().toString().trim();
                if (s.isEmpty()) {
                    Toast.makeText(context, "请输入车辆编号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cd != null) {
                    cd.countDone(s);
                }
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt.getWindowToken(), 0);
                dismiss();
            }
        });
    }

    public interface CountDone {
        void countDone(String number);
    }
}
