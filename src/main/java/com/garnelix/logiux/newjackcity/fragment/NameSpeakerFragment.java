/*
 * Shows a screen where the user types or generates a name for the speaker at a given address, and
 * passes every edit and button press to an INameSpeakerPresenter. The address goes from
 * newInstance into the arguments Bundle, and createPresenter reads it back from there. For that
 * reason the arguments must be set before the presenter is created. The presenter drives the
 * screen back through updateSpeakerName, getTypedSpeakerName and enableContinueButton. The only
 * name state the fragment keeps is the text in the field.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.InputHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.INameSpeakerPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.NameSpeakerPresenter;
import com.garnelix.logiux.newjackcity.view.INameSpeakerView;

public class NameSpeakerFragment extends NJCFragment<INameSpeakerPresenter> implements INameSpeakerView {

    /**
     * Bundle key that newInstance writes and createPresenter reads, so both must use this same
     * constant.
     */
    public static final String ARG_ADDRESS = "address";

    @BindView(R.id.speakerTitleField)
    TextInputEditText mSpeakerTitleField;

    @BindView(R.id.generateNameButton)
    Button mGenerateNameButton;

    @BindView(R.id.continueButton)
    Button mContinueButton;

    /**
     * Factory that stores the address in the fragment arguments, which Android restores when the
     * fragment is re-created. This lets createPresenter rebuild the presenter from the same
     * address.
     */
    public static NameSpeakerFragment newInstance(String address) {
        NameSpeakerFragment fragment = new NameSpeakerFragment();
        Bundle args = new Bundle();

        args.putString(ARG_ADDRESS, address);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_speaker, container, false);

        // Binding must happen here, before onViewCreated, because onViewCreated uses
        // mSpeakerTitleField straight away.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is focused and the keyboard opened as soon as the view exists, so the user can
        // start typing without tapping first.
        mSpeakerTitleField.requestFocus();
        InputHelper.showSoftKeyboard(mSpeakerTitleField);
        mSpeakerTitleField.setOnEditorActionListener((tv, actionId, event) -> {

            // Only the IME done action is consumed, by returning true. Any other action returns
            // false, so the editor's default handling still runs.
            if(actionId == EditorInfo.IME_ACTION_DONE){
                FireLog.i(this, "USER - Pressed keyboard next button.");

                // The keyboard is hidden before continuing so it does not stay over whatever the
                // presenter shows next.
                InputHelper.hideSoftKeyboard(mSpeakerTitleField);
                mPresenter.onContinuePressed();
                return true;
            }

            return false;
        });

        mSpeakerTitleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Reports the whole current text after each change, including text put in by
                // updateSpeakerName. For example, typing "ab" reports "a" and then "ab".
                mPresenter.onTypedNameChanged(editable.toString());
            }
        });
    }

    @Override
    protected INameSpeakerPresenter createPresenter() {
        // getString returns null when ARG_ADDRESS was never put, so a fragment built without
        // newInstance passes null to the presenter.
        String address = getArguments().getString(ARG_ADDRESS);

        return new NameSpeakerPresenter(address);
    }

    @OnClick(R.id.generateNameButton)
    void onGenerateButtonPressed() {
        FireLog.i(this, "USER - Pressed generate name button.");
        mPresenter.onGenerateNamePressed();
    }

    @OnClick(R.id.continueButton)
    void onContinueButtonPressed() {
        FireLog.i(this, "USER - Pressed continue button.");
        mPresenter.onContinuePressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard each time the fragment leaves the foreground, not only when
        // continuing.
        InputHelper.hideSoftKeyboard(mSpeakerTitleField);
    }

    @Override
    public void updateSpeakerName(String name) {
        // setText fires the TextWatcher above, so the presenter also gets the generated name
        // through onTypedNameChanged. selectAll then highlights the name so that typing replaces
        // it.
        mSpeakerTitleField.setText(name);
        mSpeakerTitleField.selectAll();
    }

    @Override
    public String getTypedSpeakerName() {
        // Reads the live content of the field; nothing is cached.
        return mSpeakerTitleField.getText().toString();
    }

    @Override
    public void enableContinueButton(boolean enabled) {
        mContinueButton.setEnabled(enabled);
    }
}
