/*
 * A collapsible section: tapping the title or the arrow flips the content text between shown and
 * gone, and the arrow image follows. Each constructor leads into one setup step that inflates the
 * layout, binds the child views, then applies the title and content read from XML attributes. A
 * single optional listener hears only about expansion.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class ExpandableView extends FrameLayout {

    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.contentView)
    TextView contentView;
    @BindView(R.id.arrowIcon)
    ImageView arrowIcon;

    /**
     * Optional; while null, expansions go unreported.
     */
    private IOnExpandableViewListener expandableViewListener;

    public ExpandableView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Children are inflated into this view before binding, because binding looks them up by id
        // and fails on any that are missing.
        View.inflate(context, R.layout.view_expandable, this);
        ButterKnife.bind(this);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExpandableView, defStyleAttr, defStyleRes);
        // Index 1 is used as the title and 0 as the content; an attribute that is not set gives
        // null, which the TextView shows as empty text.
        String title = a.getString(1);
        String content = a.getString(0);
        a.recycle();
        setTitle(title);
        setContent(content);

        titleTextView.setOnClickListener(v -> toggleState());
        arrowIcon.setOnClickListener(v -> toggleState());
    }

    public void setOnExpandableViewListener(IOnExpandableViewListener expandableViewListener) {
        this.expandableViewListener = expandableViewListener;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void toggleState() {
        // isShown is true only if the content and every ancestor are visible and attached to a
        // window, so while this whole view is hidden a toggle always expands.
        if (contentView.isShown()) {
            slideUp();
        } else {
            slideDown();
        }
    }

    public void slideDown() {
        // The listener is told before the content becomes visible; collapsing in slideUp notifies
        // no one.
        if (null != expandableViewListener) {
            expandableViewListener.onViewExpand(this);
        }
        arrowIcon.setImageResource(R.drawable.ic_arrow_up);
        contentView.setVisibility(VISIBLE);
    }

    public void slideUp() {
        arrowIcon.setImageResource(R.drawable.ic_arrow_down);
        contentView.setVisibility(GONE);
    }

    public interface IOnExpandableViewListener {

        void onViewExpand(ExpandableView expandableView);
    }
}
