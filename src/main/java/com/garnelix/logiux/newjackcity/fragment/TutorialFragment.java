/*
 * Shows a non-cancelable, three-page tutorial dialog whose pages are child fragments in a
 * ViewPager, with a row of dot indicators and a speaker image tinted from the colour passed to
 * newInstance. The next button and the back key move one page forward or back. Scrolling toward
 * the last page cross-fades the action buttons into the done button. The finish and done buttons
 * record that the tutorial was shown and dismiss the dialog, and every dismissal then posts a
 * DismissInstructionEvent on the app event bus.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.DismissInstructionEvent;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.model.DeviceColourHelper;
import com.garnelix.logiux.newjackcity.ui.adapter.TutorialPageAdapter;
import com.garnelix.logiux.newjackcity.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends DialogFragment {
	public static final String TAG = "TutorialFragment";
	/**
	 * Bundle key for the colour int; newInstance writes it and onCreateView reads it back, so the
	 * fragment must be created through newInstance or getArguments() is null.
	 */
	private static final String ARG_COLOR = "color";

	@BindView(R.id.tutorialLayout)
	RelativeLayout mTutorialLayout;
	@BindView(R.id.viewPager)
	ViewPager mViewPager;
	@BindView(R.id.doneButton)
	Button mDoneButton;
	@BindView(R.id.actionButtonsLayout)
	LinearLayout mActionButtonsLayout;
	@BindView(R.id.speakerImage)
	ImageView mSpeakerImage;
	@BindView(R.id.pagerIndicator)
	LinearLayout mPagerIndicator;


	TutorialPageAdapter mTutorialPageAdapter;
	TutorialOnPageChangeListener mListener;
	/**
	 * Holds one indicator per adapter page, in page order, so setPager can index it directly by
	 * page position.
	 */
	List<ImageView> mIndicators;
	private Animation mFadeIn;
	private Animation mFadeOut;

	public TutorialFragment() {
		// Required empty public constructor
	}

	/**
	 * @return A new instance of fragment TutorialFragment.
	 */
	public static final TutorialFragment newInstance(int color) {
		Preconditions.checkNotNull(color);
		Bundle args = new Bundle();
		args.putInt(ARG_COLOR, color);
		TutorialFragment fragment = new TutorialFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set here, before onCreateDialog builds the Dialog from getTheme().
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ModalDialog);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With outside taps disabled and the back key overridden in onCreateDialog, finish and
		// done are the only ways this class closes the dialog.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
		ButterKnife.bind(this, rootView);

		List<Fragment> fragments = getTutorialFragments();

		mTutorialPageAdapter = new TutorialPageAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mTutorialPageAdapter);

		mIndicators = new ArrayList<>();
		// Builds one dot per page, with the first page's dot active because the pager opens on
		// item 0.
		for (int i = 0; i < mTutorialPageAdapter.getCount(); i++) {
			final ImageView indicator = new ImageView(getContext());
			indicator.setImageResource(i == 0 ? R.drawable.ic_pager_active_white : R.drawable.ic_pager_white);
			LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// These margins are in pixels, not dp.
			indicatorParams.setMargins(8, 0, 8, 0);
			mPagerIndicator.addView(indicator, indicatorParams);
			mIndicators.add(indicator);
		}

		mListener = new TutorialOnPageChangeListener();
		mViewPager.addOnPageChangeListener(mListener);

		mFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		mFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

		//set speaker image based on color
		setSpeakerColor(getArguments().getInt(ARG_COLOR));

		rootView.startAnimation(mFadeIn);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		getView().startAnimation(mFadeOut);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			Log.d(TAG, "Can't show DialogFragment", e);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				// Back steps to the previous page instead of dismissing; on the first page it does
				// nothing.
				showPrevious();
			}
		};
	}

	@OnClick(R.id.finishButton)
	public void onFinishButtonPressed() {
		showFinished();
	}

	@OnClick(R.id.nextButton)
	public void onNextPressed() {
		showNext();
	}

	@OnClick(R.id.doneButton)
	public void onDonePressed() {
		showFinished();
	}

	private void showNext() {
		int currentItem = mViewPager.getCurrentItem();
		// Stops at the last index: with three pages, pressing next on index 2 leaves the pager
		// where it is.
		if (currentItem < (mTutorialPageAdapter.getCount() - 1)) {
			mViewPager.setCurrentItem(currentItem + 1);
		}
	}

	private void showPrevious() {
		int currentItem = mViewPager.getCurrentItem();
		if (currentItem > 0) {
			mViewPager.setCurrentItem(currentItem - 1);
		}
	}

	private void showFinished() {
		// The preference is written before dismissing, so the tutorial counts as shown even if the
		// dismissal is lost to state loss.
		Prefs.get().setShownTutorial(true);

		// The flag is raised only for the duration of the dismiss call and lowered straight after
		// it returns.
		FragmentUtils.isAnimationDisabled = true;
		AlphaAnimation animationEnd = new AlphaAnimation(1f, 0);
		animationEnd.setDuration(300);
		mTutorialLayout.startAnimation(animationEnd);

		dismissAllowingStateLoss();

		FragmentUtils.isAnimationDisabled = false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Runs on every dismissal, so listeners get the event whichever path closed the dialog.
		NJCEventBus.get().post(new DismissInstructionEvent());
	}

	//region Helpers
	public void setSpeakerColor(int resourceId) {
		mSpeakerImage.setImageResource(DeviceColourHelper.getSpeakerColor(resourceId).getImageResId());
	}

	private List<Fragment> getTutorialFragments() {
		List<Fragment> fragments = new ArrayList<>();

		// Insertion order is page order, so the adapter gets three pages, and the index arithmetic
		// in the page listener depends on that count.
		TutorialAlexaCommandsFragment alexaCommandsPage2 =
				TutorialAlexaCommandsFragment.newInstance(
						R.string.alexa_tutorial_page_2_title, R.string.alexa_tutorial_page_2_description,
						true, true
				);
		fragments.add(alexaCommandsPage2);

		TutorialSpotifyFragment spotifyPage = TutorialSpotifyFragment.newInstance();
		fragments.add(spotifyPage);

		TutorialBluetoothMusicFragment bluetoothMusicPage = TutorialBluetoothMusicFragment.newInstance();
		fragments.add(bluetoothMusicPage);

		return fragments;
	}
	//endregion

	//region OnPageChangeListener

	private class TutorialOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionChange, int positionChangePixels) {
			// With three pages this fires while dragging from index 1 toward index 2: at
			// positionChange 0.25 the action buttons get alpha 0.75 and the done button 0.25.
			if (position == mTutorialPageAdapter.getCount() - 2 && positionChange > 0f) {
				mActionButtonsLayout.setAlpha(1 - positionChange);
				mDoneButton.setAlpha(positionChange);
			}

			// Only the last page hides the action buttons; the done button shows on the last page
			// and while fading in toward it.
			mActionButtonsLayout.setVisibility(position == mTutorialPageAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
			// On index 2 the action buttons are hidden and done is shown; on index 0, or on index
			// 1 at rest, done is hidden.
			mDoneButton.setVisibility(position >= mTutorialPageAdapter.getCount() - 1
					|| (position == mTutorialPageAdapter.getCount() - 2 && positionChange > 0f) ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void onPageSelected(int position) {
			setPager(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		private void setPager(int position) {
			// Only the selected page's dot gets the active drawable; all others are reset to the
			// inactive one.
			for (int i = 0; i < mTutorialPageAdapter.getCount(); i++) {
				mIndicators.get(i).setImageResource(i == position ? R.drawable.ic_pager_active_white : R.drawable.ic_pager_white);
			}
		}
	}
	//endregion
}
