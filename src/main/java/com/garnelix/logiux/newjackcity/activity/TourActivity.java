/*
 * Runs a five-page tour in a ViewPager: four half-screen pages followed by one full-screen page,
 * with a row of dot indicators and a close button. A page-change listener moves the active dot,
 * switches the close icon between white and black, and swaps between two page transformers as the
 * full page comes into view. Both transformers cancel the pager's own sliding so that pages stay
 * in place, while their text and image views slide across. Close goes back to the get-started
 * screen, Back steps to the previous page, and showOnboarding ends the tour with RESULT_OK.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.NJCActivity;
import com.garnelix.logiux.newjackcity.fragment.TourFullScreenPageFragment;
import com.garnelix.logiux.newjackcity.fragment.TourHalfScreenPageFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.ITourPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.TourPresenter;
import com.garnelix.logiux.newjackcity.ui.adapter.TourPageAdapter;
import com.garnelix.logiux.newjackcity.view.ITourView;

import java.util.ArrayList;
import java.util.List;

public class TourActivity extends NJCActivity<ITourPresenter> implements ITourView {
    //region [Constants]
    private static final int LAST_HALF_PAGE_INDEX = 3;
    private static final int FULL_PAGE_INDEX = 4;
    //endregion

    //region [BindViews]
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.closeButton)
    ImageButton mCloseButton;

    @BindView(R.id.pageIndicator)
    LinearLayout mPageIndicator;
    //endregion

    //region [Fields]
    TourPageAdapter mTourPageAdapter;
    /**
     * Both transformers are created once and swapped on the pager as the user scrolls.
     */
    HalfPageTransformer mHalfPageTransformer;
    FullPageTransformer mFullPageTransformer;
    /**
     * Holds one dot per adapter page, in page order, so setPager can index it by page position.
     */
    List<ImageView> mIndicators;
    //endregion

    //region [Override Methods]
    @Override
    protected ITourPresenter createPresenter() {
        return new TourPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the tour in from the bottom. finish applies the matching exit animation.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        setContentView(R.layout.activity_tour);
        // Binding has to follow setContentView so the annotated ids resolve in the inflated
        // layout.
        ButterKnife.bind(this);

        List<Fragment> pagerFragments = getTourFragments();
        mTourPageAdapter = new TourPageAdapter(getSupportFragmentManager(), pagerFragments);
        mViewPager.setAdapter(mTourPageAdapter);
        mHalfPageTransformer = new HalfPageTransformer();
        mFullPageTransformer = new FullPageTransformer();
        // The first page is a half page, so the half transformer starts active, and false keeps
        // the normal drawing order.
        mViewPager.setPageTransformer(false, mHalfPageTransformer);

        mIndicators = new ArrayList<>();
        for (int i = 0; i < mTourPageAdapter.getCount(); i++) {
            ImageView pager = new ImageView(this);
            // Only the first dot starts active because the pager opens on item 0.
            pager.setImageResource(i == 0 ? R.drawable.ic_pager_active : R.drawable.ic_pager);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not density-independent units.
            layoutParams.setMargins(8, 0, 8, 0);
            mPageIndicator.addView(pager, layoutParams);
            mIndicators.add(pager);
        }
        TourOnPageChangeListener onPageChangeListener = new TourOnPageChangeListener();
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    @OnClick(R.id.closeButton)
    public void onClosePressed() {
        FireLog.i(this, "USER - Pressed Close Button");
        // Close always goes to the get-started screen and ends the tour, whatever page is showing.
        startActivity(GetStartedActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left; only on page 0 does it fall through to the default behaviour.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Setting the exit animation here covers every path that calls finish, including close and
        // showOnboarding.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
        super.finish();
    }
    //endregion

    //region [ITourView]
    @Override
    public void showOnboarding() {
        // Reports RESULT_OK to a caller that started the tour for a result, then closes it.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showLearnMore() {
        // Opens the support link from string resources with whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_link)));
        startActivity(browserIntent);
    }
    //endregion

    //region [Service Methods]
    private List<Fragment> getTourFragments() {
        List<Fragment> list = new ArrayList<>();
        // The order of this list sets the page indices that the constants and the scroll checks
        // rely on.
        list.add(TourHalfScreenPageFragment.newInstance(R.drawable.image_onboarding_01, R.string.tour_page1_title, R.string.tour_page1_description));
        list.add(TourHalfScreenPageFragment.newInstance(R.drawable.image_onboarding_02, R.string.tour_page2_title, R.string.tour_page2_description));
        list.add(TourHalfScreenPageFragment.newInstance(R.drawable.image_onboarding_03, R.string.tour_page3_title, R.string.tour_page3_description));
        list.add(TourHalfScreenPageFragment.newInstance(R.drawable.image_onboarding_04, R.string.tour_page4_title, R.string.tour_page4_description));
        list.add(TourFullScreenPageFragment.newInstance(R.drawable.tour_speaker_images_b, R.string.tour_page5_title, R.string.tour_page5_description));
        return list;
    }
    //endregion

    //region [Inner Classes]
    private class TourOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // switches the close button image and page transformer once the full page comes into view
            if ((position == LAST_HALF_PAGE_INDEX && positionOffset > 0.01f) || position == FULL_PAGE_INDEX) {
                // With a 0.01 threshold, a scroll from page 3 with offset 0.5 turns the icon
                // black, while offset 0.005 or any earlier page keeps it white.
                mCloseButton.setImageResource(R.drawable.ic_icon_close_black);
                // The full transformer is not switched back here; onPageSelected restores the half
                // transformer once a half page is selected.
                mViewPager.setPageTransformer(false, mFullPageTransformer);
            } else {
                mCloseButton.setImageResource(R.drawable.ic_icon_close_white);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            setPager(position);
            // Selecting any page up to index 3 brings back the half-page behaviour that the full
            // page replaced.
            if (position <= LAST_HALF_PAGE_INDEX) {
                mViewPager.setPageTransformer(false, mHalfPageTransformer);
            }
        }

        private void setPager(int position) {
            for (int i = 0; i < mTourPageAdapter.getCount(); i++) {
                // Exactly one dot, the one at the selected position, gets the active image.
                mIndicators.get(i).setImageResource(i == position ? R.drawable.ic_pager_active : R.drawable.ic_pager);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class HalfPageTransformer implements ViewPager.PageTransformer {
        TextView title;
        TextView description;

        @Override
        public void transformPage(View page, float position) {
            // The title and description are looked up on every call because the pager reuses the
            // transformer for every visible page, and pages that lack these views give null.
            title = page.findViewById(R.id.tourTitle);
            description = page.findViewById(R.id.tourDescription);

            // This cancels the pager's horizontal move: with width 1000 and position 0.5 the page
            // is shifted -500 px, so it stays in place while it fades.
            page.setTranslationX(page.getWidth() * -position);

            if (title != null) {
                // The text moves width times position minus position, for example 499.5 px at
                // position 0.5 with width 1000, which roughly undoes the page shift so the text
                // slides at pager speed.
                title.setTranslationX(page.getWidth() * position - position);
            }
            if (description != null) {
                description.setTranslationX(page.getWidth() * position - position);
            }

            // Pages a full width or more away are hidden, and in between alpha falls off linearly,
            // so position -0.25 gives 0.75.
            if (position <= -1.0f || position >= 1.0f) {
                page.setAlpha(0.0f);
            } else if (position == 0.0f) {
                page.setAlpha(1.0f);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                page.setAlpha(1.0f - Math.abs(position));
            }
        }
    }

    private class FullPageTransformer implements ViewPager.PageTransformer {
        TextView fullPageTitle;
        TextView fullPageDescription;
        TextView halfPageTitle;
        TextView halfPageDescription;
        TextView learnMoreText;
        ImageView tourImage;
        View background;

        @Override
        public void transformPage(View page, float position) {
            // Half and full pages hold different views, so each lookup may give null, and only the
            // views that exist are moved.
            fullPageTitle = page.findViewById(R.id.fullPageTourTitle);
            fullPageDescription = page.findViewById(R.id.fullPageTourDescription);
            halfPageTitle = page.findViewById(R.id.tourTitle);
            halfPageDescription = page.findViewById(R.id.tourDescription);
            learnMoreText = page.findViewById(R.id.learnMore);
            tourImage = page.findViewById(R.id.fullPageTourImage);
            background = page.findViewById(R.id.fullPageBackground);

            if (background != null) {
                // The background fades in as the full page arrives: position 1 gives alpha 0, 0.5
                // gives 0.5 and 0 gives 1.
                background.setAlpha(1.0f - position);
            }

            if (fullPageTitle != null) {
                // Each child gets the same width times position minus position offset as in the
                // half transformer, so text and image slide while the page itself stays fixed.
                fullPageTitle.setTranslationX(page.getWidth() * position - position);
            }

            if (fullPageDescription != null) {
                fullPageDescription.setTranslationX(page.getWidth() * position - position);
            }

            if (learnMoreText != null) {
                learnMoreText.setTranslationX(page.getWidth() * position - position);
            }

            if (tourImage != null) {
                tourImage.setTranslationX(page.getWidth() * position - position);
            }

            if (halfPageTitle != null) {
                halfPageTitle.setTranslationX(page.getWidth() * position - position);
            }

            if (halfPageDescription != null) {
                halfPageDescription.setTranslationX(page.getWidth() * position - position);

            }
            // Unlike the half transformer, the page itself is kept fully opaque here, and only its
            // background alpha and child positions change.
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(1.0f);
        }
    }
    //endregion
}
