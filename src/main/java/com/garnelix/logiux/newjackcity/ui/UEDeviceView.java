/*
 * Renders a speaker image that can fade between a filled front drawable and an outline drawable,
 * in one of three display sizes. The mode picks the size limits and drawables, and the color picks
 * the device type and fill image. setMode stores size limits in mMaxWidth/mMaxHeight, and
 * onMeasure later reads them to size both image views and the view itself. Color changes redraw
 * the fill and request a new layout. setIsLoading shows a spinner and sets the two images' alphas.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.DeviceType;
import com.garnelix.logiux.newjackcity.model.GroupingDeviceImages;

/**
 * The two image views are stacked: the front shows the colored fill and the back shows the
 * outline. Alpha changes decide which one is visible.
 */
public class UEDeviceView extends FrameLayout  {

    public static final String TAG = "UEDeviceView";
    /**
     * Duration in milliseconds of a full fade from alpha 0 to 1. Partial fades are scaled down
     * from this value.
     */
    private static final int FILL_TIME = 600;

    /**
     * Holds the last fill animation so that stopAnimator can cancel it before the next one starts.
     */
    private Animator mAnimator;

    private ImageView mFrontImageView;
    private ImageView mBackImageView;

    private CircleSpinner mLoadingSpinner;

    /**
     * Default color code. init overrides it with the styled attribute at index 0, which falls back
     * to the same value.
     */
    private int mColor = 267;
    /**
     * Size limits in pixels used by onMeasure outside MODE_DOT. Each setMode call overwrites them,
     * including values set through setMaxWidth/setMaxHeight.
     */
    private float mMaxHeight = 0;
    private float mMaxWidth = 0;
    private DisplayMode mMode = DisplayMode.MODE_NORMAL;

    public enum DisplayMode {
        MODE_DOT,   // View is looking like a dot
        MODE_SMALL, // View is in between normal and dot
        MODE_NORMAL // View is in normal size
    }

    public UEDeviceView(final Context context) {
        this(context, null);
    }

    public UEDeviceView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UEDeviceView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs){
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root with attachToRoot true adds the layout's children directly to
        // this view, so the three lookups below search those children.
        final View v = inflater.inflate(R.layout.ue_device_layout, this, true);

        mFrontImageView = v.findViewById(R.id.front_image);
        mBackImageView = v.findViewById(R.id.outline_image);
        mLoadingSpinner = v.findViewById(R.id.loading);

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.UEDeviceView, 0, 0);
        // The color is set before the mode, so setMode below already sees the attribute's color
        // when it picks the device type for the size limits.
        setDeviceColor(ta.getInt(0, 267));
        // The mode attribute is used as an index into DisplayMode.values(), so it must be 0, 1 or
        // 2. The default 1 picks MODE_SMALL.
        setMode(DisplayMode.values()[ta.getInt(3, 1)]);
        ta.recycle();

        // In the layout editor the background image is not loaded here, and getDeviceFrontImage
        // returns null.
        if (!isInEditMode()) {
            Drawable backgroundImage = getDeviceBackgroundImage();
            setBackgroundImage(backgroundImage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The result of super.onMeasure is overwritten by setMeasuredDimension at the end. The
        // incoming measure specs therefore never change this view's final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Point pointSize;

        // Dot mode uses the fixed dot dimensions directly. The other modes scale the device's
        // proportions into the limits that setMode stored.
        if(mMode == DisplayMode.MODE_DOT){
            pointSize = getDeviceMaxDimensions(mMode, DeviceType.byColor(mColor), getContext());
        }else{
            pointSize = calculateDevicesSize(mColor, mMaxWidth, mMaxHeight, getContext());
        }

        // Both images get exactly the same size so that the fill and the outline line up when they
        // cross-fade.
        mFrontImageView.measure(MeasureSpec.makeMeasureSpec(pointSize.x,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pointSize.y,
                MeasureSpec.EXACTLY));

        mBackImageView.measure(MeasureSpec.makeMeasureSpec(pointSize.x,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pointSize.y,
                MeasureSpec.EXACTLY));

        int spinnerSize = 0;

        if(mMode == DisplayMode.MODE_DOT){
            spinnerSize = getResources().getDimensionPixelSize(R.dimen.speaker_spinner_size_small);
        }else{
            spinnerSize = getResources().getDimensionPixelSize(R.dimen.speaker_spinner_size);
        }

        // AT_MOST lets the spinner pick a smaller size, up to the dimension resource for this
        // mode.
        mLoadingSpinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize,
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(spinnerSize,
                MeasureSpec.AT_MOST));

        setMeasuredDimension(pointSize.x, pointSize.y);
    }

    /**
     * Because the size limits depend on both the mode and the device type, they are recomputed
     * here. Both drawables are reloaded for the new mode.
     */
    public void setMode(DisplayMode mode) {

        mMode = mode;
        setDeviceMaxDimensions(DeviceType.byColor(mColor));

        refreshAppearance();
        requestLayout();

        // The size of this view changes with the mode, so the parent is also asked to lay out
        // again.
        if(getParent() != null) {
            getParent().requestLayout();
        }
    }

    public DisplayMode getMode(){
        return mMode;
    }

    public int getDeviceColor() {
        return mColor;
    }

    public void setDeviceColor(final int color) {
        setDeviceColor(color, false);
    }

    public void setMaxWidth(float maxWidth) {
        mMaxWidth = maxWidth;
    }

    public float getMaxWidth() {
        return mMaxWidth;
    }

    public void setMaxHeight(float maxHeight) {
        mMaxHeight = maxHeight;
    }

    public float getMaxHeight() {
        return mMaxHeight;
    }

    /**
     * The old mColor is still in place during the comparison, so the animated path only runs when
     * the color really changes. The public setter always passes false, which sets the alphas at
     * once.
     */
    private void setDeviceColor(final int color, final boolean fireEvent) {

        if(fireEvent) {
            if(color != mColor) {
                updateImageWithAnimation(color);
            }
        }else {
            updateImageNoAnimation(color);
        }

        mColor = color;

        Drawable backgroundImage = getDeviceBackgroundImage();
        setBackgroundImage(backgroundImage);

        requestLayout();
    }

    /**
     * Fades the fill in and the outline out, starting from the current alphas. For example, with
     * the front at 0.5 and the back at 0, the front fade takes round(0.5 * 600) = 300 ms and the
     * back fade takes 0 ms.
     */
    private void fillInDevice(int color) {

        Drawable fill = getDeviceFrontImage(color);
        setFrontImage(fill);

        stopAnimator();
        mAnimator = new AnimatorSet();
        ((AnimatorSet) mAnimator).play(ObjectAnimator.ofFloat(mFrontImageView, View.ALPHA, 1f)
                .setDuration(Math.round((1 - mFrontImageView.getAlpha()) * FILL_TIME)))
                .with(ObjectAnimator.ofFloat(mBackImageView, View.ALPHA, 0f)
                        .setDuration(Math.round(mBackImageView.getAlpha() * FILL_TIME)));
        mAnimator.start();
    }

    /**
     * Mirror of fillInDevice: it fades the fill out and the outline back in. Each duration is the
     * remaining distance to the target alpha times FILL_TIME.
     */
    private void fillOutDevice() {

        stopAnimator();
        mAnimator = new AnimatorSet();
        ((AnimatorSet) mAnimator).play(ObjectAnimator.ofFloat(mFrontImageView, View.ALPHA, 0f)
                .setDuration(Math.round(mFrontImageView.getAlpha() * FILL_TIME)))
                .with(ObjectAnimator.ofFloat(mBackImageView, View.ALPHA, 1f)
                        .setDuration(Math.round((1 - mBackImageView.getAlpha()) * FILL_TIME)));
        mAnimator.start();
    }

    private void updateImageNoAnimation(int color) {

        Drawable fill = getDeviceFrontImage(color);
        setFrontImage(fill);

        mFrontImageView.setAlpha(1f);
        mBackImageView.setAlpha(0f);
    }

    private void updateImageWithAnimation(int selectedColor) {

        // A negative color or 255 takes the fade-out path. Every other value loads that color's
        // fill and fades it in.
        if(selectedColor < 0 || selectedColor == 255){
            this.fillOutDevice();
        }else{
            this.fillInDevice(selectedColor);
        }
    }

    private void stopAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void setBackgroundImage(final Drawable drawable) {
        mBackImageView.setImageDrawable(drawable);
    }

    private void setFrontImage(final Drawable drawable) {
        mFrontImageView.setImageDrawable(drawable);
    }

    private Drawable getDeviceFrontImage(final int color) {

        if(isInEditMode()) {
            return null;
        }else{
            return getDeviceFrontImage(color, mMode);
        }
    }

    private Drawable getDeviceBackgroundImage() {

        return getDeviceBackgroundImage(mColor, mMode);
    }

    /**
     * The color argument does not affect the result. The outline drawable depends only on the
     * mode, through getDeviceDefaultResourceID.
     */
    private Drawable getDeviceBackgroundImage(int color, DisplayMode mode) {

        return getDrawable(getDeviceDefaultResourceID(mode));
    }

    private void refreshAppearance() {

        setBackgroundImage(getDeviceBackgroundImage());
        setFrontImage(getDeviceFrontImage(mColor));
    }

    /**
     * Loading shows the spinner over a half-transparent fill. When loading ends, the spinner
     * becomes INVISIBLE, not GONE, so it still takes part in measuring, and the fill returns to
     * full opacity. The outline is hidden in both states.
     */
    public void setIsLoading(boolean isLoading) {
        if(isLoading) {

            mLoadingSpinner.setVisibility(VISIBLE);

            mFrontImageView.setAlpha(0.5f);
            mBackImageView.setAlpha(0f);
        }else{

            mLoadingSpinner.setVisibility(INVISIBLE);

            mFrontImageView.setAlpha(1f);
            mBackImageView.setAlpha(0f);
        }
    }

    /**
     * Holds the width and height of a device type, read from integer resources.
     * calculateDevicesSize uses only their ratio, so the units do not matter there.
     */
    private static class DeviceDimension{
        int width;
        int height;
        DeviceType type;

        public DeviceDimension(DeviceType type, int width, int height) {
            this.type = type;
            this.width = width;
            this.height = height;
        }

        public DeviceType getDeviceType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Scales the device against the tallest device, then fits the result into maxWidth. For
     * example, with the device at 100x150, Manhattan height 200, maxHeight 400 and maxWidth 150:
     * height = round(150/200*400) = 300, width = round(300*0.667) = 200, which is over 150, so
     * width = 150 and height = round(150/0.667) = 225. The height resources must be non-zero,
     * because they are used as divisors.
     */
    public static Point calculateDevicesSize(int color, float maxWidth, float maxHeight, Context context){
        int width = 0;
        int height = 0;
        Point pointSize;

        final DeviceDimension manhattanDimension = getDeviceSize(DeviceType.MANHATTAN, context);

        final DeviceDimension deviceDimension = getDeviceSize(DeviceType.byColor(color), context);
        final float aspectRatio = (float) deviceDimension.getWidth() / deviceDimension.getHeight();
        // Height is scaled relative to the tallest device (Manhattan)
        height = Math.round(deviceDimension.getHeight() / (float)manhattanDimension.getHeight() *
                maxHeight);
        width = Math.round(height * aspectRatio);

        // Only width is checked again. Height can only exceed maxHeight when the device is taller
        // than Manhattan.
        if (width > maxWidth) {
            width = (int) maxWidth;
            height = Math.round(width / aspectRatio);
        }

        pointSize = new Point(width, height);

        return pointSize;
    }

    /**
     * Keep these values the same as the branches of getDeviceMaxDimensions. onMeasure uses the
     * stored values outside dot mode and the static method in dot mode.
     */
    private void setDeviceMaxDimensions(DeviceType deviceType){

        switch (mMode){
            case MODE_NORMAL:
                mMaxWidth = deviceType == DeviceType.BROOKLYN ?
                        getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_width_small)
                        : getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_width_big);

                mMaxHeight = deviceType == DeviceType.BROOKLYN ?
                        getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_height_small)
                        : getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_height_big);

                break;

            case MODE_SMALL:
                mMaxWidth = getResources().getDimensionPixelSize(R.dimen.small_speaker_max_width);

                mMaxHeight = deviceType == DeviceType.BROOKLYN ?
                        getResources().getDimensionPixelSize(R.dimen.small_speaker_max_height_small)
                        : getResources().getDimensionPixelSize(R.dimen.small_speaker_max_height_big);

                break;

            case MODE_DOT:
                mMaxWidth = getResources().getDimensionPixelSize(R.dimen.dot_speaker_max_width);

                mMaxHeight = getResources().getDimensionPixelSize(R.dimen.dot_speaker_max_height);

                break;

            default:
                TypedArray ta = getContext().getTheme().obtainStyledAttributes(null, R.styleable.UEDeviceView, 0, 0);
                mMaxWidth = ta.getDimension(2,
                        getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_width_small));
                mMaxHeight = ta.getDimension(1,
                        getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_height_small));
                ta.recycle();
                break;
        }
    }

    private static DeviceDimension getDeviceSize(DeviceType deviceType, Context context){
        DeviceDimension deviceDimension;

        // Only MANHATTAN has its own dimensions. Any other device type uses the Brooklyn
        // dimensions.
        switch (deviceType) {

            case MANHATTAN:
                deviceDimension = new DeviceDimension(deviceType,
                        context.getResources().getInteger(R.integer.manhattan_width),
                        context.getResources().getInteger(R.integer.manhattan_height));
                break;
            default:
                deviceDimension = new DeviceDimension(deviceType,
                        context.getResources().getInteger(R.integer.brooklyn_width),
                        context.getResources().getInteger(R.integer.brooklyn_height));
                break;
        }

        return deviceDimension;
    }

    /**
     * Returns the size a device of this color would be drawn at, without needing a view instance.
     * For the normal and small modes, the same limits as setDeviceMaxDimensions go through
     * calculateDevicesSize. Dot mode returns the dot limits unscaled.
     */
    public static Point getDeviceDimensions(DisplayMode mode, int color, Context context){
        int maxWidth = 0;
        int maxHeight = 0;

        Point pointSize = new Point();

        switch (mode){
            case MODE_NORMAL:
                maxWidth = DeviceType.byColor(color).equals(DeviceType.BROOKLYN) ?
                        context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_width_small)
                        : context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_width_big);

                maxHeight = DeviceType.byColor(color).equals(DeviceType.BROOKLYN) ?
                        context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_height_small)
                        : context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_height_big);

                pointSize = calculateDevicesSize(color, maxWidth, maxHeight, context);
                break;

            case MODE_SMALL:
                maxWidth = context.getResources().getDimensionPixelSize(R.dimen.small_speaker_max_width);

                maxHeight = DeviceType.byColor(color).equals(DeviceType.BROOKLYN) ?
                        context.getResources().getDimensionPixelSize(R.dimen.small_speaker_max_height_small)
                        : context.getResources().getDimensionPixelSize(R.dimen.small_speaker_max_height_big);

                pointSize = calculateDevicesSize(color, maxWidth, maxHeight, context);
                break;

            case MODE_DOT:
                pointSize.x = context.getResources().getDimensionPixelSize(R.dimen.dot_speaker_max_width);
                pointSize.y = context.getResources().getDimensionPixelSize(R.dimen.dot_speaker_max_height);
                break;
        }

        return pointSize;
    }

    /**
     * Returns the raw size limits for a mode and device type, with no aspect scaling. Only
     * Brooklyn gets the "small" limits in the normal mode, and in the small mode only the height
     * changes with the device type.
     */
    public static Point getDeviceMaxDimensions(DisplayMode mode, DeviceType deviceType, Context context){
        Point size = new Point();

        switch (mode){
            case MODE_NORMAL:
                size.x = deviceType == DeviceType.BROOKLYN ?
                        context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_width_small)
                        : context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_width_big);

                size.y = deviceType == DeviceType.BROOKLYN ?
                        context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_height_small)
                        : context.getResources().getDimensionPixelSize(R.dimen.normal_speaker_max_height_big);
                break;

            case MODE_SMALL:
                size.x = context.getResources().getDimensionPixelSize(R.dimen.small_speaker_max_width);

                size.y = deviceType == DeviceType.BROOKLYN ?
                        context.getResources().getDimensionPixelSize(R.dimen.small_speaker_max_height_small)
                        : context.getResources().getDimensionPixelSize(R.dimen.small_speaker_max_height_big);
                break;

            case MODE_DOT:
                size.x = context.getResources().getDimensionPixelSize(R.dimen.dot_speaker_max_width);
                size.y = context.getResources().getDimensionPixelSize(R.dimen.dot_speaker_max_height);
                break;
        }

        return size;
    }

    /**
     * MODE_SMALL falls through to the default and uses the large outline image.
     */
    public static int getDeviceDefaultResourceID(DisplayMode mode){

        switch (mode){
            case MODE_DOT:
                return GroupingDeviceImages.BROOKLYN_GRAPHITE.dotResId;

            case MODE_NORMAL:
            default:
                return GroupingDeviceImages.BROOKLYN_GRAPHITE.largeResId;
        }
    }

    private Drawable getDrawable(int id) {
        return getDrawable(getContext(), id);
    }

    private static Drawable getDrawable(final Context context, final int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * As with the outline image, MODE_SMALL uses the large image for the given color.
     */
    private static int getResourceID(final int color, final DisplayMode mode) {

        switch (mode){
            case MODE_NORMAL:
            default:
                return GroupingDeviceImages.byColor(color).largeResId;

            case MODE_DOT:
                return GroupingDeviceImages.byColor(color).dotResId;
        }
    }

    private Drawable getDeviceFrontImage(final int color, final DisplayMode mode) {

        int resource =  getResourceID(color, mode);
        return getDrawable(resource);
    }
}
