package com.garnelix.logiux.newjackcity.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.Dimensions;
import com.garnelix.logiux.newjackcity.helper.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Button with no default background that draws its own rounded rectangle: filled for primary,
 * outlined for secondary and nothing for tertiary, which shows text only.
 */
public class ActionButton extends AppCompatButton {

  //
  // Types
  //

  @IntDef({ ACTION_STYLE_PRIMARY, ACTION_STYLE_SECONDARY, ACTION_STYLE_TERTIARY })
  @Retention(RetentionPolicy.SOURCE)
  public @interface ActionStyle {}

  //
  // Statics
  //

  public static final int ACTION_STYLE_PRIMARY    = 0;
  /**
   * Styles are consecutive ints read with getInt in init, so the actionStyle XML values must use
   * the same numbers.
   */
  public static final int ACTION_STYLE_SECONDARY  = ACTION_STYLE_PRIMARY + 1;
  public static final int ACTION_STYLE_TERTIARY   = ACTION_STYLE_SECONDARY + 1;

  //
  // Member Variables
  //

  private int   mActionStyle  = ACTION_STYLE_PRIMARY;
  private int   mTintColor;
  private int   mCornerRadius;
  private Paint mPaint        = new Paint();

  //
  // Class Constructors
  //

  public ActionButton(Context context) {
    // Every constructor goes through init so defaults, XML attributes and defStyle are applied the
    // same way.
    super(context);
    init(null, 0);
  }

  public ActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public ActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  /**
   * setEnabled and setPressed both write the view alpha; a released press goes back to the
   * enabled or disabled opacity.
   */
  @Override
  public void setEnabled(boolean flag) {
    // Change default implementation
    super.setEnabled(flag);

    // Tint button on depending if it's enabled or not
    setAlpha(flag ? 1.0f : 0.3f);
  }

  @Override
  public void setPressed(boolean flag) {
    // Change default implementation
    super.setPressed(flag);

    // Tint button on depending if it's pressed or not
    setAlpha(flag ? 0.6f : (isEnabled() ? 1.0f : 0.3f));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Tertiary buttons skip the shape entirely and draw only their text.
    if (mActionStyle != ACTION_STYLE_TERTIARY) {
      // Is this a primary button?
      mPaint.setStyle(mActionStyle == ACTION_STYLE_PRIMARY ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
      mPaint.setAntiAlias(true);
      mPaint.setColor(mTintColor);

      // Set stroke width
      int strokeWidth = Dimensions.dpToPx(getResources(), 1);
      mPaint.setStrokeWidth(strokeWidth);

      // Create our rectangle to draw
      int offset    = strokeWidth / 2;
      float left    = (float) offset;
      float top     = (float) offset;
      float right   = (float) (getWidth() - offset);
      float bottom  = (float) (getHeight() - offset);

      // Blit to screen
      canvas.drawRoundRect(left, top, right, bottom, mCornerRadius, mCornerRadius, mPaint);
    }

    // The base class draws after the shape so the text lands on top of the fill or outline.
    super.onDraw(canvas);
  }

  private void init(AttributeSet attrs, int defStyle) {
    // Set the button style/font to use
    ViewHelper.setButtonTextStyle(this, R.style.Text_Button);

    // Change default implementation of button so that it doesn't actually look like a button
    setBackground(null);

    // No caps transform!
    setTransformationMethod(null);

    // Set minimum button dimensions
    int minHeight = Dimensions.fromResources(getResources(), R.dimen.button_min_height);
    int minWidth  = Dimensions.fromResources(getResources(), R.dimen.button_min_width);
    setMinHeight(minHeight);
    setMinWidth(minWidth);

    // Let's read XML attributes and initialize local member variables
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionButton, defStyle, 0);

    // Extract attributes into local variables
    boolean isAllCaps   = a.getBoolean(R.styleable.ActionButton_allCaps, false);
    int     actionStyle = a.getInt(R.styleable.ActionButton_actionStyle, ACTION_STYLE_PRIMARY);
    int     radius      = a.getDimensionPixelSize(R.styleable.ActionButton_cornerRadius, Dimensions.dpToPx(getResources(), 3));
    // With no attributes, the corner radius defaults to 3dp and the tint to colorPrimaryDark.
    int     tintColor   = a.getColor(R.styleable.ActionButton_tintColor, ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

    // Remove attributes that were bound to the variables
    a.recycle();

    // Assign attributes
    setActionStyle(actionStyle);
    // setTintColor picks the text color from mActionStyle; a later style change recolors the text
    // with the same tint.
    setTintColor(tintColor);
    setCornerRadius(radius);
    setAllCaps(isAllCaps);

    // Refresh the screen
    invalidate();
  }

  /**
   * Method used to update the action style to use with this button.
   * @param   style   Action style to apply to this button.
   */
  public void setActionStyle(@ActionButton.ActionStyle int style) {
    mActionStyle = style;
    // The text color depends on the style, so the tint is applied again; it also redraws.
    setTintColor(mTintColor);
  }

  /**
   * Method used to update the tint color to use for the foreground and border
   * color of the button.
   * @param   color   Tint color to use for the border and text color.
   */
  public void setTintColor(int color) {
    mTintColor = color;

    // Update background color if we are using it
    if (mActionStyle == ACTION_STYLE_PRIMARY) {
      // Primary buttons are filled with the tint, so the text is white to stand out against it.
      setTextColor(Color.WHITE);
    } else {
      // No background so we need to update the border and text color instead
      setTextColor(color);
    }

    // Refresh screen
    invalidate();
  }

  /**
   * Method used to set the corner radius for the rectangle to use.
   * @param   radius  Corner radius to use for the rectangle
   */
  public void setCornerRadius(int radius) {
    mCornerRadius = radius;
    invalidate();
  }
}
