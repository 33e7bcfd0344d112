/*
 * Shows a help screen that lists speaker models and reports which one the user taps. `newInstance`
 * stores whether the back button should be hidden in the arguments bundle. `onCreateView` inflates
 * and binds the layout, hides the toolbar help text, and applies that flag to the back button.
 * Each model row's click handler passes a localized display string to the presenter's
 * `onSpeakerSelected`, and the back button calls `close()`.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IAllSpeakerModelsHelpPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.AllSpeakerModelsHelpPresenter;
import com.garnelix.logiux.newjackcity.view.IAllSpeakerModelsHelpView;

public class AllSpeakerModelsHelpFragment extends NJCFragment<IAllSpeakerModelsHelpPresenter> implements IAllSpeakerModelsHelpView {

    /**
     * Arguments key read back in `onCreateView` with a default of false, so a fragment created
     * without `newInstance` keeps its back button.
     */
    private static final String KEY_HIDE_BACK_BUTTON = "hideBackButton";
    /**
     * All bound fields are filled by `ButterKnife.bind` in `onCreateView` and set back to null by
     * the binding's `unbind`, so they are only usable between those two calls.
     */
    @BindView(R.id.toolbar_help)
    TextView mHelpButton;
    @BindView(R.id.toolbar_back)
    ImageButton mBackButton;
    @BindView(R.id.blastHelpButton)
    LinearLayout mBlastHelpButton;
    @BindView(R.id.megablastHelpButton)
    LinearLayout mMegablastHelpButton;
    @BindView(R.id.boomboom2HelpButton)
    LinearLayout mBoomboom2HelpButton;
    @BindView(R.id.megaboomHelpButton)
    LinearLayout mMegaboomHelpButton;
    @BindView(R.id.wonderboomHelpButton)
    LinearLayout mWonderboomHelpButton;
    @BindView(R.id.rollHelpButton)
    LinearLayout mRollHelpButton;
    @BindView(R.id.toolbar)
    View mToolbar;

    /**
     * The flag goes into the arguments bundle rather than a field, so it is kept when the system
     * recreates the fragment from its arguments.
     */
    public static AllSpeakerModelsHelpFragment newInstance(boolean hideBackButton) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_HIDE_BACK_BUTTON, hideBackButton);
        AllSpeakerModelsHelpFragment fragment = new AllSpeakerModelsHelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_speaker_models_help, container, false);
        ButterKnife.bind(this, view);
        // The help text is hidden on every inflation, so this screen never offers its own help
        // entry.
        mHelpButton.setVisibility(View.GONE);

        // The null check covers a fragment made with the plain constructor. For example,
        // `newInstance(true)` sets the back button to GONE, while `newInstance(false)` or no
        // arguments leaves it as the layout declares.
        if (getArguments() != null && getArguments().getBoolean(KEY_HIDE_BACK_BUTTON, false)) {
            mBackButton.setVisibility(View.GONE);
        }

        return view;
    }

    @OnClick(R.id.toolbar_back)
    public void onClickToolbarBackButton() {
        close();
    }

    @OnClick(R.id.blastHelpButton)
    public void onClickedBlastHelpButton() {
        // `getString` resolves the resource in the current locale, so the presenter receives
        // display text, not a resource id. The six row handlers differ only in which string they
        // pass.
        mPresenter.onSpeakerSelected(getString(R.string.speaker_models_blast));
    }

    @OnClick(R.id.megablastHelpButton)
    public void onClickedMegablastHelpButton() {
        mPresenter.onSpeakerSelected(getString(R.string.speaker_models_megablast));
    }

    @OnClick(R.id.boomboom2HelpButton)
    public void onClickedBoomBoom2HelpButton() {
        mPresenter.onSpeakerSelected(getString(R.string.speaker_models_boom_boom2));
    }

    @OnClick(R.id.megaboomHelpButton)
    public void onClickedMegaboomHelpButton() {
        mPresenter.onSpeakerSelected(getString(R.string.speaker_models_mega_boom));
    }

    @OnClick(R.id.wonderboomHelpButton)
    public void onClickedWonderboomHelpButton() {
        mPresenter.onSpeakerSelected(getString(R.string.speaker_models_wonderboom));
    }

    @OnClick(R.id.rollHelpButton)
    public void onClickedRollHelpButton() {
        mPresenter.onSpeakerSelected(getString(R.string.speaker_models_roll));
    }

    /**
     * Builds a new presenter on each call, with no arguments taken from the bundle.
     */
    @Override
    protected IAllSpeakerModelsHelpPresenter createPresenter() {
        return new AllSpeakerModelsHelpPresenter();
    }

}
