/*
 * Builds a title bar as a RelativeLayout from six optional slots: centre text, left and right
 * text, left and right buttons, and a small extra view at the top right. Each slot is given as a
 * layout resource id by a subclass, and XML attributes may replace it. The constructors first fill
 * the slot fields from the subclass hooks, then read the attributes, then call init, which
 * inflates every non-zero slot with its layout id doubling as the view id. The chained setters
 * look up the slots by that same id, so when a slot is 0 its setters only return the bar.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbeto.mango.core.R;

/**
 * @File TitleAbstractView
 * @Description 所有 TitleView 父类
 */
public abstract class TitleAbstractView extends RelativeLayout {

    /**
     * Pixel size of R.dimen.height_42, used as the default bar height and as the width of the left
     * button slot. It is resolved in the field initializer, which runs after the RelativeLayout
     * constructor, so getResources is already available.
     */
    private int height_48 = getResources().getDimensionPixelSize(R.dimen.height_42);// default height

    /**
     * Background from the titleview_bg attribute. It stays null in the one-argument constructor or
     * when the attribute is absent, and init then falls back to R.drawable.title_bg_base.
     */
    private Drawable titleView_bg;

    /**
     * Each slot field holds a layout resource id, or 0 when the slot is not shown. The same value
     * becomes the id of the inflated view, which is how every setter below finds its view with
     * findViewById.
     */
    private int tv_title;// 标题文字         R.layout.titleview_tv_center
    private int tv_left;//   左文字
    private int tv_right;//   右文字
    private int bt_left;//    左按键
    private int bt_right;//   右按键
    private int view_right_additional;// 右上角附加视图

    /**
     * Bar height in pixels; it starts as height_48 and may be replaced by the titleview_height
     * attribute.
     */
    private int titleView_height;

    /**
     * Without attributes the slots come straight from the subclass hooks. These hooks run inside
     * this constructor, before any subclass field is assigned, so they must return constants and
     * not read subclass state.
     */
    public TitleAbstractView(Context context) {
        super(context);
        tv_title = tv_center();
        tv_left = tv_left();
        tv_right = tv_right();
        bt_left = bt_left();
        bt_right = bt_right();
        view_right_additional = view_additional();
        titleView_height = height_48;
        init(context);
    }

    /**
     * titleView_height is set before initAttr because its attribute read falls back to the current
     * value. initAttr must run before init so that attribute overrides reach the inflated views.
     */
    public TitleAbstractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv_title = tv_center();
        tv_left = tv_left();
        tv_right = tv_right();
        bt_left = bt_left();
        bt_right = bt_right();
        view_right_additional = view_additional();
        titleView_height = height_48;
        initAttr(context, attrs);
        init(context);
    }

    /**
     * defStyleAttr goes only to the superclass; initAttr reads the slot attributes from attrs and
     * the theme without it.
     */
    public TitleAbstractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tv_title = tv_center();
        tv_left = tv_left();
        tv_right = tv_right();
        bt_left = bt_left();
        bt_right = bt_right();
        view_right_additional = view_additional();
        titleView_height = height_48;
        initAttr(context, attrs);
        init(context);
    }

    /**
     * Each slot attribute is read as a plain integer with the subclass value as the default, so a
     * layout can swap a slot or drop it by giving 0. For example, a TitleCenterTvView with no
     * tv_left attribute keeps tv_left at 0 and gets no left text.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleAbstractView);
        tv_title = a.getInt(R.styleable.TitleAbstractView_tv_center, tv_center());
        tv_left = a.getInt(R.styleable.TitleAbstractView_tv_left, tv_left());
        tv_right = a.getInt(R.styleable.TitleAbstractView_tv_right, tv_right());
        bt_left = a.getInt(R.styleable.TitleAbstractView_bt_left, bt_left());
        bt_right = a.getInt(R.styleable.TitleAbstractView_bt_right, bt_right());
        view_right_additional = a.getResourceId(R.styleable.TitleAbstractView_view_right_additional, view_additional());

        // The height is read with getInt, so it is taken as a raw pixel count; when the attribute
        // is missing it keeps the height_48 value set by the constructor.
        titleView_height = a.getInt(R.styleable.TitleAbstractView_titleview_height, titleView_height);
        titleView_bg = a.getDrawable(R.styleable.TitleAbstractView_titleview_bg);
        a.recycle();
    }

    /**
     * Fills the bar from the final slot values; the views it adds are later found only through
     * those ids.
     */
    private void init(Context context) {

        if (titleView_bg == null) {
            titleView_bg = ContextCompat.getDrawable(context, R.drawable.title_bg_base);
        }

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView_height));
        setBackgroundDrawable(titleView_bg);

        // Every slot follows the same pattern. A ViewStub gets the slot layout and the same id as
        // its inflated id, is added with its position rules, and is inflated at once, so it is
        // replaced by the real view carrying that id. The centre text wraps its content and is
        // centred both ways.
        if (tv_title != 0) {
            ViewStub stub_1 = new ViewStub(context);
            stub_1.setLayoutResource(tv_title);
            stub_1.setInflatedId(tv_title);
            LayoutParams layout_params_1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layout_params_1.addRule(CENTER_IN_PARENT);
            addView(stub_1, layout_params_1);
            stub_1.inflate();
        }

        // The right text fills the bar height at the right edge.
        if (tv_right != 0) {
            ViewStub stub_2 = new ViewStub(context);
            stub_2.setLayoutResource(tv_right);
            stub_2.setInflatedId(tv_right);
            LayoutParams layout_params_2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layout_params_2.addRule(ALIGN_PARENT_RIGHT);
            addView(stub_2, layout_params_2);
            stub_2.inflate();
        }

        // The left text fills the bar height at the left edge.
        if (tv_left != 0) {
            ViewStub stub_3 = new ViewStub(context);
            stub_3.setLayoutResource(tv_left);
            stub_3.setInflatedId(tv_left);
            LayoutParams layout_params_3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layout_params_3.addRule(ALIGN_PARENT_LEFT);
            addView(stub_3, layout_params_3);
            stub_3.inflate();
        }

        // The left button is height_48 wide and full height, so with the default bar height its
        // touch area is square.
        if (bt_left != 0) {
            ViewStub stub_4 = new ViewStub(context);
            stub_4.setLayoutResource(bt_left);
            stub_4.setInflatedId(bt_left);
            LayoutParams layout_params_4 = new LayoutParams(height_48, LayoutParams.MATCH_PARENT);
            layout_params_4.addRule(ALIGN_PARENT_LEFT);
            addView(stub_4, layout_params_4);
            stub_4.inflate();
        }

        if (bt_right != 0) {
            ViewStub stub_5 = new ViewStub(context);
            stub_5.setLayoutResource(bt_right);
            stub_5.setInflatedId(bt_right);
            LayoutParams layout_params_5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layout_params_5.addRule(ALIGN_PARENT_RIGHT);
            addView(stub_5, layout_params_5);
            stub_5.inflate();
        }

        // The extra view is a fixed pd_8 square, set in by pd_12 from the top, right and left with
        // no bottom margin. It is added last, so it draws above the other slots where they
        // overlap.
        if (view_right_additional != 0) {
            ViewStub stub_6 = new ViewStub(context);
            stub_6.setLayoutResource(view_right_additional);
            stub_6.setInflatedId(view_right_additional);
            LayoutParams layout_params_6 = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.pd_8), getResources().getDimensionPixelOffset(R.dimen.pd_8));
            layout_params_6.setMargins(getResources().getDimensionPixelOffset(R.dimen.pd_12), getResources().getDimensionPixelOffset(R.dimen.pd_12), getResources().getDimensionPixelOffset(R.dimen.pd_12), 0);
            layout_params_6.addRule(ALIGN_PARENT_RIGHT);
            addView(stub_6, layout_params_6);
            stub_6.inflate();
        }
    }

    /**
     * Slot hooks return a layout resource id, or 0 to leave the slot out. They are
     * package-private, so only classes in this package can supply slots, and they are called from
     * the constructors.
     */
    abstract int tv_center();//标题
    abstract int tv_left();//左文字
    abstract int tv_right();//右文字
    abstract int bt_left();//左按键
    abstract int bt_right();//右按键
    abstract int view_additional();//右上角附加视图

    /**
     * Every setter returns this for chaining and does nothing else when its slot is 0. This one
     * leaves visibility alone and needs the slot layout's root to be a TextView.
     */
    public TitleAbstractView setTitleText(String text) {
        if (tv_title != 0) {
            TextView tv_center = (TextView) findViewById(tv_title);
            tv_center.setText(text);
        }
        return this;
    }

    /**
     * Makes the left text visible before setting it, so a slot hidden earlier or in its layout
     * shows again. The root must be a TextView.
     */
    public TitleAbstractView setLeftTvText(String text) {
        if (tv_left != 0) {
            findViewById(tv_left).setVisibility(VISIBLE);
            TextView leftTV = (TextView) findViewById(tv_left);
            leftTV.setText(text);
        }
        return this;
    }

    /**
     * Forces the left text visible and clickable before attaching the listener.
     */
    public TitleAbstractView setLeftTvClickListener(OnClickListener onClickListener) {
        if (tv_left != 0) {
            findViewById(tv_left).setVisibility(VISIBLE);
            findViewById(tv_left).setClickable(true);
            findViewById(tv_left).setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Forces the left text visible and clickable before attaching the long-click listener.
     */
    public TitleAbstractView setLeftTvLongClickListener(OnLongClickListener onLongClickListener) {
        if (tv_left != 0) {
            findViewById(tv_left).setVisibility(VISIBLE);
            findViewById(tv_left).setClickable(true);
            findViewById(tv_left).setOnLongClickListener(onLongClickListener);
        }
        return this;
    }

    /**
     * Shows the right text before setting it; the root must be a TextView.
     */
    public TitleAbstractView setRightTvText(String text) {
        if (tv_right != 0) {
            findViewById(tv_right).setVisibility(VISIBLE);
            TextView rightTV = (TextView) findViewById(tv_right);
            rightTV.setText(text);
        }
        return this;
    }

    /**
     * Changes only the enabled state; visibility stays as it is.
     */
    public TitleAbstractView setRightTvEnable(boolean enable) {
        if (tv_right != 0) {
            findViewById(tv_right).setEnabled(enable);
        }
        return this;
    }

    /**
     * Forces the right text visible and clickable before attaching the listener.
     */
    public TitleAbstractView setRightTvClickListener(OnClickListener onClickListener) {
        if (tv_right != 0) {
            findViewById(tv_right).setVisibility(VISIBLE);
            findViewById(tv_right).setClickable(true);
            findViewById(tv_right).setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Button listeners force the button visible but do not call setClickable the way the text
     * setters do.
     */
    public TitleAbstractView setLeftButtonClickListener(OnClickListener onClickListener) {
        if (bt_left != 0) {
            findViewById(bt_left).setVisibility(VISIBLE);
            findViewById(bt_left).setOnClickListener(onClickListener);
        }
        return this;
    }

    public TitleAbstractView setRightButtonClickListener(OnClickListener onClickListener) {
        if (bt_right != 0) {
            findViewById(bt_right).setVisibility(VISIBLE);
            findViewById(bt_right).setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Casts the view to ImageButton, so the button slot layouts must have an ImageButton root.
     */
    public TitleAbstractView setLeftButtonRes(int resource_id) {
        if (bt_left != 0) {
            findViewById(bt_left).setVisibility(VISIBLE);
            ImageButton button_bt_left = (ImageButton) findViewById(bt_left);
            button_bt_left.setImageResource(resource_id);
        }
        return this;
    }

    public TitleAbstractView setRightButtonRes(int resource_id) {
        if (bt_right != 0) {
            findViewById(bt_right).setVisibility(VISIBLE);
            ImageButton button_bt_right = (ImageButton) findViewById(bt_right);
            button_bt_right.setImageResource(resource_id);
        }
        return this;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public TitleAbstractView setRightTvVisibility(int visibility) {
        if (tv_right != 0) {
            findViewById(tv_right).setVisibility(visibility);
        }
        return this;
    }

    /**
     * When open is true the extra view is shown; when false it is set to GONE rather than
     * INVISIBLE, so it also gives up its layout space.
     */
    public TitleAbstractView setNotificationStatus(boolean open) {
        if (view_right_additional != 0) {
            if (open) {
                findViewById(view_right_additional).setVisibility(VISIBLE);
            } else {
                findViewById(view_right_additional).setVisibility(GONE);
            }
        }
        return this;
    }
}
