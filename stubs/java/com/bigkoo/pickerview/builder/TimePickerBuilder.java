// Stand-in for Android-PickerView (com.bigkoo.pickerview): collects the options of a date/time
// picker and builds a TimePickerView from them.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimePickerBuilder {
    /** The options read by TimePickerView. */
    public static final class Options {
        public final Context context;
        public final OnTimeSelectListener timeSelectListener;
        public boolean[] type = {true, true, true, false, false, false};
        /**
         * Cancel and Confirm are fixed English defaults in this stub, whereas the real picker
         * takes its button texts from its own string resources when none are set.
         */
        public String textContentCancel = "Cancel";
        public String textContentConfirm = "Confirm";
        public String textContentTitle = "";
        public float lineSpacingMultiplier = 1.6f;
        public int itemsVisibleCount = 9;
        public int paddingLeft;
        public int paddingRight;
        public boolean cyclic;
        public boolean cancelable = true;
        public int textColorConfirm = Color.BLUE;
        public int textColorCancel = Color.BLUE;
        public int textColorCenter = Color.BLACK;
        public int dividerColor = Color.LTGRAY;
        public int bgColorWheel = Color.WHITE;
        public int decorBackgroundColor = Color.TRANSPARENT;
        public Calendar startDate;
        public Calendar endDate;
        public Calendar date;
        public String[] labels = {"", "", "", "", "", ""};
        public boolean isDialog;
        public boolean isCenterLabel = true;
        public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
        public ViewGroup decorView;

        Options(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }
    }

    private final Options mOptions;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mOptions = new Options(context, listener);
    }

    /** year, month, day, hours, minutes, seconds: which wheels are shown. */
    public TimePickerBuilder setType(boolean[] type) {
        mOptions.type = type;
        return this;
    }

    public TimePickerBuilder setCancelText(String textCancel) {
        mOptions.textContentCancel = textCancel;
        return this;
    }

    public TimePickerBuilder setSubmitText(String textConfirm) {
        mOptions.textContentConfirm = textConfirm;
        return this;
    }

    public TimePickerBuilder setTitleText(String textTitle) {
        mOptions.textContentTitle = textTitle;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        mOptions.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int count) {
        mOptions.itemsVisibleCount = count;
        return this;
    }

    public TimePickerBuilder setPaddingLeft(int paddingLeft) {
        mOptions.paddingLeft = paddingLeft;
        return this;
    }

    public TimePickerBuilder setPaddingRight(int paddingRight) {
        mOptions.paddingRight = paddingRight;
        return this;
    }

    public TimePickerBuilder setCyclic(boolean cyclic) {
        mOptions.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        mOptions.cancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int textColorConfirm) {
        mOptions.textColorConfirm = textColorConfirm;
        return this;
    }

    public TimePickerBuilder setCancelColor(int textColorCancel) {
        mOptions.textColorCancel = textColorCancel;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int textColorCenter) {
        mOptions.textColorCenter = textColorCenter;
        return this;
    }

    public TimePickerBuilder setDividerColor(int dividerColor) {
        mOptions.dividerColor = dividerColor;
        return this;
    }

    public TimePickerBuilder setBgColor(int bgColorWheel) {
        mOptions.bgColorWheel = bgColorWheel;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mOptions.startDate = startDate;
        mOptions.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        mOptions.date = date;
        return this;
    }

    public TimePickerBuilder setLabel(String labelYear, String labelMonth, String labelDay,
                                      String labelHours, String labelMins, String labelSeconds) {
        mOptions.labels = new String[]{labelYear, labelMonth, labelDay, labelHours, labelMins, labelSeconds};
        return this;
    }

    public TimePickerBuilder setDialog(boolean isDialog) {
        mOptions.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder setCenterLabel(boolean isCenterLabel) {
        mOptions.isCenterLabel = isCenterLabel;
        return this;
    }

    public TimePickerBuilder setDividerType(WheelView.DividerType dividerType) {
        mOptions.dividerType = dividerType;
        return this;
    }

    public TimePickerBuilder setDecorBackgroundColor(int color) {
        mOptions.decorBackgroundColor = color;
        return this;
    }

    /** The picker is added to this view on show() instead of the activity's decor view. */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        mOptions.decorView = decorView;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mOptions);
    }
}
