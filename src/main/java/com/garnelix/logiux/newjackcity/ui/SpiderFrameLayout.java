package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of the grouping screens. It places speakers on numbered spots whose layout follows the
 * display mode:
 * <ul>
 * <li>Solo: one spot (0) in the middle.</li>
 * <li>DoubleUP: two spots side by side, 0 on the left and 1 on the right; stereo mode moves them
 * further apart.</li>
 * <li>MegaUP and MonsterUP: spot 0 in the middle for the host, the others on rings around it (the
 * spider's legs), as many spots as there are speakers.</li>
 * </ul>
 * The container only keeps the spot reservations and computes positions; the callers move the
 * views (setX/setY or animations). Positions are the top-left corner that centers the given view
 * on the spot, in this container's coordinates.
 */
public class SpiderFrameLayout extends FrameLayout {

    public enum DisplayMode {
        DoubleUP, MegaUP, MonsterUP, Solo
    }

    /**
     * Half the distance between the two double-up spots, as a fraction of the width.
     */
    private static final float DOUBLE_UP_OFFSET = 0.22f;
    private static final float STEREO_OFFSET = 0.3f;
    /**
     * Outer ring radius as a fraction of half the smaller dimension.
     */
    private static final float RING_RADIUS_FRACTION = 0.85f;
    /**
     * Ring n (from 1) holds up to n * SPOTS_PER_RING_STEP spots.
     */
    private static final int SPOTS_PER_RING_STEP = 6;

    private DisplayMode mDisplayMode = DisplayMode.Solo;
    private boolean mInStereoMode = false;
    /**
     * Spot number to the view holding it. A view holds at most one spot.
     */
    private final SparseArray<View> mReservedSpots = new SparseArray<>();

    public SpiderFrameLayout(Context context) {
        super(context);
    }

    public SpiderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpiderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
    }

    public boolean isInStereoMode() {
        return mInStereoMode;
    }

    public void setInStereoMode(boolean inStereoMode) {
        mInStereoMode = inStereoMode;
    }

    /**
     * The spot that belongs to the host in the current mode: 0 in Solo, MegaUP and MonsterUP; -1
     * in DoubleUP, where either spot can be the host's.
     */
    public int getMasterSpot() {
        return mDisplayMode == DisplayMode.DoubleUP ? -1 : 0;
    }

    /**
     * Gives the spot to the view. The view's previous spot is freed, and a view that held this spot
     * before loses it. A negative spot or a null view changes nothing.
     */
    public void reserveSpot(int spot, View view) {
        if (spot < 0 || view == null) {
            return;
        }
        releaseSpot(view);
        mReservedSpots.put(spot, view);
    }

    public void releaseSpot(View view) {
        for (int i = mReservedSpots.size() - 1; i >= 0; i--) {
            if (mReservedSpots.valueAt(i) == view) {
                mReservedSpots.removeAt(i);
            }
        }
    }

    /**
     * Returns the view's spot, or -1 when it holds none.
     */
    public int getSpot(View view) {
        int index = mReservedSpots.indexOfValue(view);
        return index < 0 ? -1 : mReservedSpots.keyAt(index);
    }

    /**
     * Returns the view holding the spot, or null.
     */
    public View getViewBySpot(int spot) {
        return mReservedSpots.get(spot);
    }

    /**
     * Top-left position that puts the view's center on the spot. An unknown spot (negative or
     * beyond the current layout) gives the middle of the container.
     */
    public PointF getSpotPosition(int spot, View view) {
        PointF center = getSpotCenter(spot);
        float width = view != null ? view.getWidth() : 0;
        float height = view != null ? view.getHeight() : 0;
        return new PointF(center.x - width / 2f, center.y - height / 2f);
    }

    /**
     * Returns the spot whose center is nearest to (x, y), in this container's coordinates.
     */
    public int getClosestSpot(float x, float y) {
        return findClosestSpot(x, y, false);
    }

    /**
     * Like getClosestSpot, but only among spots not held by a speaker in this container. Returns -1
     * when every spot is taken.
     */
    public int getClosestFreeSpot(float x, float y) {
        return findClosestSpot(x, y, true);
    }

    private int findClosestSpot(float x, float y, boolean freeOnly) {
        int closest = -1;
        float closestDistance = Float.MAX_VALUE;
        int count = getSpotCount();
        for (int spot = 0; spot < count; spot++) {
            if (freeOnly && isSpotTaken(spot)) {
                continue;
            }
            PointF center = getSpotCenter(spot);
            float dx = center.x - x;
            float dy = center.y - y;
            float distance = dx * dx + dy * dy;
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = spot;
            }
        }
        return closest;
    }

    /**
     * A spot held by a view that has since left the container counts as free.
     */
    private boolean isSpotTaken(int spot) {
        View holder = mReservedSpots.get(spot);
        return holder != null && holder.getParent() == this;
    }

    private int getSpotCount() {
        switch (mDisplayMode) {
            case Solo:
                return 1;
            case DoubleUP:
                return 2;
            case MegaUP:
            case MonsterUP:
            default:
                // One spot per speaker, and never fewer than the highest spot a speaker here
                // still holds, so that spot keeps a position.
                int count = getChildCount();
                for (int i = 0; i < mReservedSpots.size(); i++) {
                    if (mReservedSpots.valueAt(i).getParent() == this) {
                        count = Math.max(count, mReservedSpots.keyAt(i) + 1);
                    }
                }
                return Math.max(count, 1);
        }
    }

    private PointF getSpotCenter(int spot) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float contentWidth = Math.max(0, getWidth() - left - getPaddingRight());
        float contentHeight = Math.max(0, getHeight() - top - getPaddingBottom());
        float centerX = left + contentWidth / 2f;
        float centerY = top + contentHeight / 2f;

        if (spot < 0 || spot >= getSpotCount()) {
            return new PointF(centerX, centerY);
        }

        switch (mDisplayMode) {
            case DoubleUP: {
                float offset = contentWidth * (mInStereoMode ? STEREO_OFFSET : DOUBLE_UP_OFFSET);
                return new PointF(spot == 0 ? centerX - offset : centerX + offset, centerY);
            }
            case MegaUP:
            case MonsterUP: {
                if (spot == 0) {
                    return new PointF(centerX, centerY);
                }
                return getRingSpotCenter(spot, getSpotCount() - 1, centerX, centerY,
                        Math.min(contentWidth, contentHeight) / 2f * RING_RADIUS_FRACTION);
            }
            case Solo:
            default:
                return new PointF(centerX, centerY);
        }
    }

    /**
     * Spots 1..legs fill rings from the inside out; ring n holds up to 6n spots, the outermost ring
     * takes what is left, and each ring spreads its spots evenly starting at the top. Rings are
     * evenly spaced up to maxRadius.
     */
    private static PointF getRingSpotCenter(int spot, int legs, float centerX, float centerY, float maxRadius) {
        int ringCount = 0;
        int capacity = 0;
        while (capacity < legs) {
            ringCount++;
            capacity += ringCount * SPOTS_PER_RING_STEP;
        }

        int index = spot - 1;
        int ring = 1;
        int ringStart = 0;
        while (index >= ringStart + ring * SPOTS_PER_RING_STEP) {
            ringStart += ring * SPOTS_PER_RING_STEP;
            ring++;
        }
        int spotsInRing = Math.min(ring * SPOTS_PER_RING_STEP, legs - ringStart);
        int position = index - ringStart;

        float radius = maxRadius * ring / ringCount;
        // Odd and even rings are turned by half a step against each other so legs do not line up.
        double step = 2 * Math.PI / spotsInRing;
        double angle = -Math.PI / 2 + position * step + (ring % 2 == 0 ? step / 2 : 0);
        return new PointF((float) (centerX + radius * Math.cos(angle)),
                (float) (centerY + radius * Math.sin(angle)));
    }
}
