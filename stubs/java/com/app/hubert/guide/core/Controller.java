// Stand-in for NewbieGuide (com.app.hubert.guide): shows the first guide page as an overlay on the
// activity's decor view (tinted background, a clickable area over each highlight, the relative
// guide layout beside it). show() calls onShowed and counts the show per label in
// SharedPreferences; remove() takes the overlay away and calls onRemoved.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.ArrayList;
import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> guidePages;
    private final OnGuideChangedListener onGuideChangedListener;
    private FrameLayout currentLayout;

    Controller(Builder builder) {
        activity = builder.activity;
        label = builder.label;
        alwaysShow = builder.alwaysShow;
        guidePages = new ArrayList<>(builder.guidePages);
        onGuideChangedListener = builder.onGuideChangedListener;
    }

    public void show() {
        if (currentLayout != null || guidePages.isEmpty()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int showed = prefs.getInt(label, 0);
        if (!alwaysShow && showed >= 1) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        // This stub shows only the first guide page, and a tap never moves on to another; the real
        // NewbieGuide shows the pages in turn, going to the next one when the current one is
        // dismissed.
        currentLayout = buildLayout(guidePages.get(0), decor.getWidth(), decor.getHeight());
        ((ViewGroup) decor).addView(currentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        prefs.edit().putInt(label, showed + 1).apply();
        if (onGuideChangedListener != null) {
            onGuideChangedListener.onShowed(this);
        }
    }

    public void remove() {
        if (currentLayout == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentLayout.getParent();
        if (parent != null) {
            parent.removeView(currentLayout);
        }
        currentLayout = null;
        if (onGuideChangedListener != null) {
            onGuideChangedListener.onRemoved(this);
        }
    }

    /**
     * Here the tint also covers each highlight, whose shape and round go unused and which is only
     * an empty clickable view, whereas the real library cuts each highlight out of the tinted
     * background in its given shape.
     */
    private FrameLayout buildLayout(GuidePage page, int parentWidth, int parentHeight) {
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(page.getBackgroundColor());
        layout.setClickable(true);
        if (page.isEverywhereCancelable()) {
            layout.setOnClickListener(v -> remove());
        }
        for (GuidePage.HighlightEntry entry : page.getHighlights()) {
            RectF rect = entry.rect;
            HighlightOptions options = entry.options;
            View area = new View(activity);
            FrameLayout.LayoutParams areaParams = new FrameLayout.LayoutParams(
                    Math.round(rect.width()), Math.round(rect.height()));
            areaParams.leftMargin = Math.round(rect.left);
            areaParams.topMargin = Math.round(rect.top);
            if (options != null && options.onClickListener != null) {
                area.setOnClickListener(options.onClickListener);
            }
            layout.addView(area, areaParams);
            if (options != null && options.relativeGuide != null) {
                RelativeGuide guide = options.relativeGuide;
                View guideView = LayoutInflater.from(activity).inflate(guide.layout, layout, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                switch (guide.gravity) {
                    case Gravity.LEFT:
                        params.gravity = Gravity.END | Gravity.TOP;
                        params.rightMargin = parentWidth - Math.round(rect.left) + guide.padding;
                        params.topMargin = Math.round(rect.top);
                        break;
                    case Gravity.TOP:
                        params.gravity = Gravity.START | Gravity.BOTTOM;
                        params.leftMargin = Math.round(rect.left);
                        params.bottomMargin = parentHeight - Math.round(rect.top) + guide.padding;
                        break;
                    case Gravity.BOTTOM:
                        params.leftMargin = Math.round(rect.left);
                        params.topMargin = Math.round(rect.bottom) + guide.padding;
                        break;
                    case Gravity.RIGHT:
                    default:
                        params.leftMargin = Math.round(rect.right) + guide.padding;
                        params.topMargin = Math.round(rect.top);
                        break;
                }
                layout.addView(guideView, params);
            }
        }
        return layout;
    }
}
