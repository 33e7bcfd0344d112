/*
 * Shows help for one speaker model. newInstance stores the model name in the arguments.
 * onCreateView builds a SpeakerModelType from that name and fills in the title, description and
 * image, picking the small or large image view by model. It also decides whether to show an action
 * button, which opens the model's link with an ACTION_VIEW intent. The presenter is created with
 * no arguments, and back navigation goes through close().
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.SpeakerModelType;
import com.garnelix.logiux.newjackcity.presenter.ISpeakerModelHelpPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.SpeakerModelHelpPresenter;
import com.garnelix.logiux.newjackcity.view.ISpeakerModelHelpView;

public class SpeakerModelHelpFragment extends NJCFragment<ISpeakerModelHelpPresenter> implements ISpeakerModelHelpView {

    /**
     * Arguments key for the model name; newInstance writes it and onCreateView reads it.
     */
    public static final String ARG_SPEAKER_MODEL = "arg_speaker_model";

    /**
     * Assigned in onCreateView only when the model name argument is present.
     */
    private SpeakerModelType mSpeakerModelType;


    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.toolbar_help) TextView mHelpButton;
    @BindView(R.id.toolbar_back) ImageButton mBackButton;
    @BindView(R.id.titleView) TextView mTitle;
    @BindView(R.id.descriptionView) TextView mDescription;
    @BindView(R.id.speakerImageLarge) ImageView mSpeakerImageLarge;
    @BindView(R.id.speakerImageSmall) ImageView mSpeakerImageSmall;
    @BindView(R.id.actionButton) Button mActionButton;
    @BindView(R.id.helpWebView) WebView mHelpWebView;

    public static SpeakerModelHelpFragment newInstance(String speakerModel) {
        SpeakerModelHelpFragment fragment = new SpeakerModelHelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SPEAKER_MODEL, Preconditions.checkNotNull(speakerModel));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_model_help, container, false);

        // Binding must come before any of the annotated view fields below are used.
        ButterKnife.bind(this, view);

        // The toolbar help entry is always hidden on this screen, whatever the model.
        mHelpButton.setVisibility(View.GONE);

        String name = getArguments().getString(ARG_SPEAKER_MODEL);
        // With no model name, the inflated layout is returned as it is: text, images and the
        // action button keep their layout defaults.
        if (name != null) {
            mSpeakerModelType = new SpeakerModelType(getContext(), name);
        } else {
            return view;
        }

        mTitle.setText(getString(mSpeakerModelType.getTitleID()));
        mDescription.setText(getString(mSpeakerModelType.getDescriptionID()));
        // Wonderboom and Roll use the small image view and every other model uses the large one.
        // Exactly one of the two is visible afterwards, and it shows getImageID.
        if (mSpeakerModelType.getName().equals(getString(R.string.speaker_models_wonderboom)) ||
                mSpeakerModelType.getName().equals(getString(R.string.speaker_models_roll))) {
            mSpeakerImageLarge.setVisibility(View.GONE);
            mSpeakerImageSmall.setVisibility(View.VISIBLE);
            mSpeakerImageSmall.setImageResource(mSpeakerModelType.getImageID());
        } else {
            mSpeakerImageSmall.setVisibility(View.GONE);
            mSpeakerImageLarge.setVisibility(View.VISIBLE);
            mSpeakerImageLarge.setImageResource(mSpeakerModelType.getImageID());
        }

        // Blast and Megablast hide the button before the link is checked, so a link on those
        // models is never offered.
        if (mSpeakerModelType.getName().equals(getString(R.string.speaker_models_blast)) ||
                mSpeakerModelType.getName().equals(getString(R.string.speaker_models_megablast))) {
            // don't provide action button for blasts
            mActionButton.setVisibility(View.GONE);
        }
        else if (mSpeakerModelType.getLink() != null) { // only set action button visible if a link exists
            mActionButton.setVisibility(View.VISIBLE);
            // The label is a format string resource filled with the model name.
            mActionButton.setText(getString(R.string.all_speakers_help_action_button_text, mSpeakerModelType.getName()));
        } else {
            mActionButton.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Unlike the settings fragments, this presenter gets no speaker address or model from the
     * arguments.
     */
    @Override protected ISpeakerModelHelpPresenter createPresenter() {
        return new SpeakerModelHelpPresenter();
    }

    @OnClick(R.id.toolbar_back) public void onClickToolbarBackButton() {
        FireLog.i(this, "User - clicked on toolbar button");
        close();
    }
    /**
     * Only reachable when the button is visible, which onCreateView allows only for models with a
     * non-null link.
     */
    @OnClick(R.id.actionButton) public void onClickedActionButton() {
        FireLog.i(this, "User - clicked on action button");
        // Any exception from building or starting the intent is caught, for example when no
        // installed app handles the URI. The user then sees a long toast instead of a crash.
        try {
            String link = mSpeakerModelType.getLink();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Unable to Find App", Toast.LENGTH_LONG).show();
        }

    }

}
