// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker built from
// android.widget.NumberPicker wheels (one per enabled field, kept inside the date range), under a
// top bar with cancel, title and submit. returnData() hands the date the wheels show to the
// OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder.Options mOptions;
    private final Context mContext;
    private final FrameLayout mRootView;
    private final LinearLayout mContentContainer;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final Calendar mStart;
    private final Calendar mEnd;

    public TimePickerView(TimePickerBuilder.Options options) {
        mOptions = options;
        mContext = options.context;
        mStart = copyOrDefault(options.startDate, 1900);
        mEnd = copyOrDefault(options.endDate, 2100);
        if (options.endDate == null) {
            mEnd.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }

        mRootView = new FrameLayout(mContext);
        mRootView.setBackgroundColor(options.decorBackgroundColor);
        mRootView.setClickable(true);
        if (options.cancelable) {
            mRootView.setOnClickListener(v -> dismiss());
        }

        mContentContainer = new LinearLayout(mContext);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setClickable(true);
        mContentContainer.addView(buildTopBar());
        mContentContainer.addView(buildWheels());
        // In dialog mode this stub only centres the container inside the decor view, while the
        // library's picker shows itself in a separate Dialog in that mode.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                options.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        mRootView.addView(mContentContainer, params);

        Calendar initial = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        setTime(clamp(initial));
    }

    private static Calendar copyOrDefault(Calendar calendar, int year) {
        if (calendar != null) {
            return (Calendar) calendar.clone();
        }
        Calendar fallback = Calendar.getInstance();
        fallback.clear();
        fallback.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        return fallback;
    }

    private View buildTopBar() {
        LinearLayout topBar = new LinearLayout(mContext);
        int id = mContext.getResources().getIdentifier("rv_topbar", "id", mContext.getPackageName());
        if (id != 0) {
            topBar.setId(id);
        }
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(mContext);
        cancel.setText(mOptions.textContentCancel);
        cancel.setTextColor(mOptions.textColorCancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(mContext);
        title.setText(mOptions.textContentTitle);
        title.setGravity(Gravity.CENTER);
        TextView submit = new TextView(mContext);
        submit.setText(mOptions.textContentConfirm);
        submit.setTextColor(mOptions.textColorConfirm);
        submit.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });
        topBar.addView(cancel);
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        topBar.addView(submit);
        return topBar;
    }

    private View buildWheels() {
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setBackgroundColor(mOptions.bgColorWheel);
        wheels.setPadding(mOptions.paddingLeft, 0, mOptions.paddingRight, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(mContext);
            wheel.setWrapSelectorWheel(mOptions.cyclic);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> setTime(clamp(readTime())));
            mWheels[i] = wheel;
            boolean shown = i < mOptions.type.length && mOptions.type[i];
            wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
            wheels.addView(wheel);
            String label = i < mOptions.labels.length ? mOptions.labels[i] : null;
            if (shown && label != null && !label.isEmpty()) {
                TextView labelView = new TextView(mContext);
                labelView.setText(label);
                labelView.setTextColor(mOptions.textColorCenter);
                wheels.addView(labelView);
            }
        }
        return wheels;
    }

    private Calendar clamp(Calendar time) {
        if (time.before(mStart)) {
            return (Calendar) mStart.clone();
        }
        if (time.after(mEnd)) {
            return (Calendar) mEnd.clone();
        }
        return time;
    }

    /** The time the wheels show; hidden fields keep the value of the initial date. */
    private Calendar readTime() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(Calendar.YEAR, mWheels[0].getValue());
        time.set(Calendar.MONTH, mWheels[1].getValue() - 1);
        int maxDay = time.getActualMaximum(Calendar.DAY_OF_MONTH);
        time.set(Calendar.DAY_OF_MONTH, Math.min(mWheels[2].getValue(), maxDay));
        time.set(Calendar.HOUR_OF_DAY, mWheels[3].getValue());
        time.set(Calendar.MINUTE, mWheels[4].getValue());
        time.set(Calendar.SECOND, mWheels[5].getValue());
        return time;
    }

    /** Sets each wheel's range (narrowed at the ends of the date range) and value. */
    private void setTime(Calendar time) {
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = time.getActualMinimum(field);
            int max = time.getActualMaximum(field);
            if (i == 0) {
                min = mStart.get(Calendar.YEAR);
                max = mEnd.get(Calendar.YEAR);
            } else {
                if (samePrefix(time, mStart, i)) {
                    min = mStart.get(field);
                }
                if (samePrefix(time, mEnd, i)) {
                    max = mEnd.get(field);
                }
            }
            int offset = field == Calendar.MONTH ? 1 : 0;
            NumberPicker wheel = mWheels[i];
            wheel.setMinValue(0);
            wheel.setMaxValue(Integer.MAX_VALUE);
            wheel.setMinValue(min + offset);
            wheel.setMaxValue(max + offset);
            wheel.setValue(time.get(field) + offset);
        }
    }

    /** True when time and bound agree on every field before index. */
    private static boolean samePrefix(Calendar time, Calendar bound, int index) {
        for (int i = 0; i < index; i++) {
            if (time.get(FIELDS[i]) != bound.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    /** The container holding the top bar and the wheels. */
    public ViewGroup getDialogContainerLayout() {
        return mContentContainer;
    }

    /**
     * This stub attaches the view at once with no animation; the library plays an in animation
     * when it shows the picker.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup parent = mOptions.decorView;
        if (parent == null && mContext instanceof Activity) {
            parent = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        }
        if (parent != null) {
            parent.addView(mRootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return mRootView.getParent() != null;
    }

    /**
     * This stub removes the view at once; the library first plays its out animation and only then
     * removes the picker.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
    }

    /** Hands the date the wheels show to the listener. */
    public void returnData() {
        returnData(null);
    }

    private void returnData(View clickView) {
        if (mOptions.timeSelectListener != null) {
            Date date = clamp(readTime()).getTime();
            mOptions.timeSelectListener.onTimeSelect(date, clickView);
        }
    }
}
