package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.model.SupportSectionItem;
import com.garnelix.logiux.newjackcity.presenter.ILicensingPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.LicensingPresenter;
import com.garnelix.logiux.newjackcity.ui.adapter.SupportOptionsAdapter;
import com.garnelix.logiux.newjackcity.view.ISupportView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the third-party libraries. Each row's id is the string resource of the library name; the
 * presenter turns a selected id into the bundled license page.
 */
public class LicensingFragment extends NJCFragment<ILicensingPresenter> implements ISupportView {

    /**
     * Rows in display order. Every id here has a license page in LicensingPresenter.
     */
    private static final int[] LICENSES = {
            R.string.licenses_android_support,
            R.string.licenses_appache_commons,
            R.string.licenses_butterknife,
            R.string.licenses_calligraphy,
            R.string.licenses_guava,
            R.string.licenses_mixpanel,
            R.string.licenses_okhttp,
            R.string.licenses_okio,
            R.string.licenses_proguard_rules,
            R.string.licenses_rxandroid,
            R.string.licenses_rxandroidble,
            R.string.licenses_rxjava
    };

    public LicensingFragment() {
        // Required empty public constructor
    }

    public static LicensingFragment newInstance() {
        return new LicensingFragment();
    }

    @Override
    protected ILicensingPresenter createPresenter() {
        return new LicensingPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_licensing, container, false);

        RecyclerView licensesList = rootView.findViewById(R.id.licensesList);
        licensesList.setLayoutManager(new LinearLayoutManager(getContext()));

        ArrayList<SupportSectionItem> licenses = new ArrayList<>();
        for (int license : LICENSES) {
            licenses.add(new SupportSectionItem(getTitle(license), license));
        }
        // No row has sub-items, so every row reports its own id when selected.
        SupportOptionsAdapter adapter = new SupportOptionsAdapter(getContext(), licenses, new HashMap<>());
        adapter.setOptionsListener(license -> mPresenter.onOptionSelected(license));
        licensesList.setAdapter(adapter);

        return rootView;
    }

    @Override
    public String getTitle(int title) {
        return getString(title);
    }

    @Override
    public boolean isNavigationMenuSupported() {
        return false;
    }
}
