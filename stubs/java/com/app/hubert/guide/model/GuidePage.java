// Stand-in for NewbieGuide (com.app.hubert.guide): one page of a guide: its highlights, background
// colour and whether a tap anywhere closes it.
package com.app.hubert.guide.model;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuidePage {
    /** One highlighted area with its shape and options. */
    public static final class HighlightEntry {
        public final RectF rect;
        public final HighLight.Shape shape;
        public final int round;
        public final HighlightOptions options;

        HighlightEntry(RectF rect, HighLight.Shape shape, int round, HighlightOptions options) {
            this.rect = rect;
            this.shape = shape;
            this.round = round;
            this.options = options;
        }
    }

    private static final int DEFAULT_BACKGROUND = 0xb2000000;

    private final List<HighlightEntry> highlights = new ArrayList<>();
    private boolean everywhereCancelable = true;
    private int backgroundColor = DEFAULT_BACKGROUND;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(RectF rectF, HighLight.Shape shape, int round, HighlightOptions options) {
        highlights.add(new HighlightEntry(new RectF(rectF), shape, round, options));
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public GuidePage setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public List<HighlightEntry> getHighlights() {
        return Collections.unmodifiableList(highlights);
    }
}
