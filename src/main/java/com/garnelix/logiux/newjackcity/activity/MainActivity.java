/*
 * Hosts the main screen: a drawer-based shell that swaps full-screen fragments in one container
 * and acts as the view for the presenter returned by createPresenter. The presenter drives
 * navigation by calling the many show* methods, each of which builds a fragment or launches
 * another activity. Drawer taps flow the other way, from MainMenuView's listener into the
 * presenter. Toolbar title, drawer lock and the hamburger-or-back indicator are refreshed from the
 * fragment in the container, both when a show* method calls onFragmentUpdated and whenever the
 * back stack changes. Bluetooth on/off broadcasts, permission results and results from the
 * onboarding and Wi-Fi settings activities become alerts or presenter calls.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.NJCFragmentActivity;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.fragment.AMUPromoEmailFragment;
import com.garnelix.logiux.newjackcity.fragment.AlexaSettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.AllSpeakerModelsHelpFragment;
import com.garnelix.logiux.newjackcity.fragment.DeezerPromoEmailFragment;
import com.garnelix.logiux.newjackcity.fragment.DevOptionsFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingAuthGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingCountOnlyFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingFirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingReceiverFirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingWifiGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.LicensingFragment;
import com.garnelix.logiux.newjackcity.fragment.ManualGroupingGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.NameSpeakerFragment;
import com.garnelix.logiux.newjackcity.fragment.NoInternetFragment;
import com.garnelix.logiux.newjackcity.fragment.PrivacySettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.SecureSPPFragment;
import com.garnelix.logiux.newjackcity.fragment.SettingsFirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsAutoUpdateFirmwareFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpotifyInfoFragment;
import com.garnelix.logiux.newjackcity.fragment.SupportFragment;
import com.garnelix.logiux.newjackcity.fragment.ThingsToAskAlexaFragment;
import com.garnelix.logiux.newjackcity.fragment.WebViewFragment;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.presenter.IMainPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.MainPresenter;
import com.garnelix.logiux.newjackcity.ui.MainMenuView;
import com.garnelix.logiux.newjackcity.utils.FragmentUtils;
import com.garnelix.logiux.newjackcity.utils.InternetUtils;
import com.garnelix.logiux.newjackcity.view.IMainView;
import com.garnelix.logiux.newjackcity.view.IWifiView;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.utils.PermissionUtils;

import java.util.List;

public class MainActivity extends NJCFragmentActivity<IMainPresenter> implements IMainView
{

    /**
     * Intent extra read once in onStart and then reset to false on the same intent, so the flag
     * applies to a single start of the activity.
     */
    public static final String ARG_DO_NOT_CHECK_CONNECTION = "do_not_connect_on_resume";
    /**
     * Key used both for the argument passed to the Wi-Fi settings activity and for the extra read
     * back from its result intent.
     */
    public static final String ARG_INITIAL_ADDRESS = "address";
    public static final int REQUEST_CODE_BLUETOOTH_PERMISSIONS = 557;

    private static final int DRAWER_GRAVITY = Gravity.START;
    /**
     * The request codes 555, 556 and 557 are distinct, so onActivityResult and
     * onRequestPermissionsResult can tell the flows apart.
     */
    private static final int REQUEST_CODE_SETUP_NEW_SPEAKER = 555;
    private static final int REQUEST_CODE_WIFI_SETTINGS = 556;
    /**
     * The single container that every fragment screen here is placed into; getContainerId returns
     * the same id.
     */
    private static final int ID_CONTAINER_VIEW = R.id.containerView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.activityLayout)
    LinearLayout mActivityLayout;

    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    /**
     * Drawer content; its listener, set in onCreate, forwards item and speaker taps to private
     * handlers that notify the presenter.
     */
    @BindView(R.id.drawer)
    MainMenuView mMainMenuView;

    /**
     * Created in onCreate. updateToolbarStyle and resetToolbarStyle both dereference it, so
     * neither may run before it exists.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Each alert is kept so that a repeat request can check isShowing and avoid a second copy;
     * mBTDisabledAlert is also dismissed when Bluetooth comes back on.
     */
    private AlertDialog mNewSpeakerFoundDialog;
    private AlertDialog mLocationServicesDisabledAlert;
    private AlertDialog mBTDisabledAlert;

    /**
     * Both start at Java's default of 0 until updateToolbarColors or a setter runs; as an ARGB
     * int, 0 is fully transparent. The foreground value tints the menu icons in
     * onPrepareOptionsMenu.
     */
    private int mToolbarForegroundColor;
    private int mToolbarBackgroundColor;


    /**
     * One permission list, checked by areAllPermissionsGranted and requested as a whole by
     * showBluetoothPermissions.
     */
    private List<String> permissions = PermissionUtils.getBluetoothPermissions();


    /**
     * Width in pixels, read in onCreate and used to scale the content's slide while the drawer
     * moves.
     */
    private int mScreenWidth = 0;

    /**
     * Registered in onResume and unregistered in onPause, so Bluetooth state changes are seen only
     * while the activity is in the foreground.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // A missing extra yields BluetoothAdapter.ERROR, which matches no case below.
                // Transitional states such as STATE_TURNING_ON are ignored too, so the alert
                // changes only on the settled on and off states.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state)
                {
                    case BluetoothAdapter.STATE_ON:
                        showBluetoothDisabled(false);
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        showBluetoothDisabled(true);
                        break;
                }
            }
        }
    };


    /**
     * {@inheritDoc}
     */
    @Override
    protected IMainPresenter createPresenter()
    {
        return new MainPresenter();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FireLog.i(this, "onCreate called.");

        // Slide the activity in from the right.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, because the @BindView fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        // setSupportActionBar must come before the getSupportActionBar calls below, which would
        // otherwise return null.
        setSupportActionBar(mToolbar);

        // Toggle built with 0 for both accessibility string ids; its onDrawerSlide override moves
        // and shrinks the main content together with the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0)
        {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open. On a 1080 px wide screen at
                // offset 0.5, the content shifts 432 px and scales to 0.95; fully open, it sits
                // 864 px to the right (80% of the width) at 0.9 scale.
                float x = mScreenWidth * (slideOffset * 0.80f);
                float zoom = (1.0f - slideOffset * 0.10f);
                mActivityLayout.setTranslationX(x);
                mActivityLayout.setScaleX(zoom);
                mActivityLayout.setScaleY(zoom);
            }

        };

        // Registering the toggle gives it the drawer's open, close and slide callbacks, including
        // the override above.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // clear any background (removes animated black screen background)
        mDrawerLayout.setScrimColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // hide default toolbar title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // set toolbar color scheme
        resetToolbarStyle();


        // Each back stack change reapplies title, drawer lock and the hamburger-or-back indicator
        // from the fragment now in the container.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);


        // Drawer taps go to private handlers that notify the presenter and close the drawer 300 ms
        // later.
        mMainMenuView.setListener(new MainMenuView.Listener()
        {
            @Override
            public void onItemSelected(MainMenuView.MainMenuItem item)
            {
                MainActivity.this.onMenuItemSelected(item);
            }

            @Override
            public void onSpeakerSelected(int index)
            {
                MainActivity.this.onMenuSpeakerSelected(index);
            }
        });


        //show speaker controls view
        showSpeakerControls(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart()
    {
        FireLog.i(this, "onStart");

        // Reads the flag from the launching intent and hands it to the presenter before
        // super.onStart().
        boolean doNotCheckConnectionState = getIntent().getBooleanExtra(ARG_DO_NOT_CHECK_CONNECTION, false);
        mPresenter.didReturnFromAmazonSignIn(doNotCheckConnectionState);
        // getIntent keeps returning the same intent, so resetting the extra here makes later
        // onStart calls, such as after returning from the background, pass false unless a new
        // intent sets it again.
        getIntent().putExtra(ARG_DO_NOT_CHECK_CONNECTION, false);

        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with the unregister in onPause; every resume registers afresh.
        registerReceiver(mBluetoothReceiver, filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Mirrors the registration in onResume. The pair must stay balanced, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mBluetoothReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        // Unregisters this activity from the shared event bus and flushes pending analytics before
        // super tears the activity down.
        NJCEventBus.get().unregister(this);
        AnalyticsManager.get().flush();

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button toggles the drawer only on the root screen; with any back stack entry it
        // pops instead, matching the indicator that onBackStackChanged sets.
        if (item.getItemId() == android.R.id.home)
        {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                toggleNavigationMenu();
            else
                popFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Tints every menu icon with the stored foreground color. updateToolbarStyle and
        // onFragmentUpdated invalidate the menu, so this runs again after each style change.
        for (int i = 0; i < menu.size(); i++)
        {
            final Drawable icon = menu.getItem(i).getIcon();
            if (icon != null)
                icon.mutate().setColorFilter(mToolbarForegroundColor, PorterDuff.Mode.SRC_ATOP);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Two request codes are handled here; any other code goes to the superclass.
        if (requestCode == REQUEST_CODE_SETUP_NEW_SPEAKER)
        {
            if (resultCode == RESULT_OK)
            {
                // Onboarding returns the new speaker's address and connection type as string
                // extras.
                final String speakerAddress = data.getStringExtra("new_speaker_address");
                // ConnectionType.valueOf throws NullPointerException when the extra is absent and
                // IllegalArgumentException when the text names no constant.
                final ConnectionType connectionType = ConnectionType.valueOf(data.getStringExtra("new_speaker_connection_type"));
                mPresenter.onNewSpeakerSetUp(speakerAddress, connectionType);
            }
        }
        else if (requestCode == REQUEST_CODE_WIFI_SETTINGS)
        {
            // Only RESULT_WIFI_CONNECTED is acted on; cancel or any other result code leaves the
            // presenter untouched.
            if (resultCode == IWifiView.RESULT_WIFI_CONNECTED)
            {
                final String receiverAddress = data.getStringExtra(ARG_INITIAL_ADDRESS);
                mPresenter.onWifiChange(receiverAddress);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Titles go to the custom toolbar TextView, because the action bar's own title is hidden
        // in onCreate.
        mToolbarTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId)
    {
        mToolbarTitle.setText(getString(titleId));
    }

    @Override
    public void updateToolbarColors(int foregroundColor, int backgroundColor)
    {
        // Both values are stored, but updateToolbarStyle paints fixed colors; the foreground value
        // reaches the screen as the menu icon tint through onPrepareOptionsMenu.
        mToolbarForegroundColor = foregroundColor;
        mToolbarBackgroundColor = backgroundColor;
        updateToolbarStyle();
    }

    @Override
    public void updateToolbarTitle(String title)
    {
        setTitle(title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showToolbar(boolean show)
    {
        // GONE rather than INVISIBLE, so a hidden toolbar gives up its layout space.
        if (show)
        {
            mToolbar.setVisibility(View.VISIBLE);
        }
        else
        {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showNavigationMenu(boolean show)
    {
        // Three cases: open when asked to show while closed; close when asked to hide while open;
        // otherwise the drawer is already in the requested state, where a hide still calls
        // closeDrawer and the state is logged.
        if (show && !mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY))
        {
            mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            FireLog.i(this, "UI - Opened main menu drawer.");
        }
        else if (!show && mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY))
        {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
            FireLog.i(this, "UI - Closed main menu drawer.");
        }
        else
        {
            if (!show)
                mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
            FireLog.i(this, "UI - Main menu was already %s.", show ? "open" : "closed");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toggleNavigationMenu()
    {
        // Reached from the home button when the back stack is empty.
        if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY))
        {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
            FireLog.i(this, "UI - Closed main menu drawer (toggled).");
        }
        else
        {
            mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            FireLog.i(this, "UI - Opened main menu drawer (toggled).");

            // Dev options are only switched on here, while opening, when the presenter allows it;
            // this method never hides them.
            boolean showDevOptions = mPresenter.getShowDevOptions();
            if (showDevOptions)
            {
                mMainMenuView.showDevOptions(showDevOptions);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enableNavigationMenu(boolean enable)
    {
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks swipe gestures. onFragmentUpdated
        // sets the mode from each NJCFragment's isNavigationMenuSupported.
        mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        FireLog.i(this, "UI - %s main menu drawer.", enable ? "Enabled" : "Disabled");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSpeakerMenuItems(List<DeviceRec> speakerItems)
    {
        // speakerItems must be non-null, because size() is called for the log before the list is
        // handed to the menu.
        FireLog.i(this, "UI - Updating main main menu with %d speakers.", speakerItems.size());
        mMainMenuView.setSpeakerItems(speakerItems);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSpeakerMenuItems(int index, DeviceRec speaker)
    {
        FireLog.i(this, "UI - Updating main menu speaker item number %d.", index);
        mMainMenuView.updateSpeakerItem(index, speaker);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showSpeakerSelectedInMenu(int index)
    {
        FireLog.i(this, "UI - Selecting main menu speaker at index %d.", index);
        mMainMenuView.setSpeakerSelectedAtIndex(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showSpeakerControls(String address)
    {
        FireLog.i(this, "Show - Speaker controls");


        // An attached controls fragment found under this tag is reused, and only its active device
        // changes. Otherwise a new one is created and shown with showFragment, not the
        // back-stacked variant. onCreate reaches this path with a null address.
        SpeakerControlsFragment fragment = (SpeakerControlsFragment) getSupportFragmentManager().findFragmentByTag("SpeakerControlsFragment");
        if (fragment != null && fragment.isAdded())
        {
            fragment.changeActiveDevice(address);
        }
        else
        {
            fragment = SpeakerControlsFragment.newInstance(address);
            showFragment(fragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(fragment);
        }
    }

    @Override
    public void showSpeakerSettings(String address)
    {
        FireLog.i(this, "Show - Speaker controls");
        SpeakerSettingsFragment fragment = SpeakerSettingsFragment.newInstance(address);
        fragment.setTitle(getString(R.string.speaker_settings_title));
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
        // Forces the toolbar visible, since showToolbar(false) may have hidden it on an earlier
        // screen.
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showGrouping(String address)
    {
        FireLog.i(this, "Show - Speaker grouping");

        // The static FragmentUtils flag is set for just this transaction and cleared right after,
        // so later screens keep their transitions.
        FragmentUtils.isAnimationDisabled = true;
        GroupingFragment fragment = GroupingFragment.newInstance(address);
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
        FragmentUtils.isAnimationDisabled = false;
    }

    @Override
    public void showGroupingBtClassic(String address)
    {
        FireLog.i(this, "Show - Speaker grouping BT classic");

        // Same animation-off bracket as showGrouping.
        FragmentUtils.isAnimationDisabled = true;
        GroupingCountOnlyFragment fragment = GroupingCountOnlyFragment.newInstance(address);
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
        FragmentUtils.isAnimationDisabled = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showLicenses()
    {
        FireLog.i(this, "Show - Licenses");
        LicensingFragment fragment = LicensingFragment.newInstance();
        fragment.setTitle(getString(R.string.support_licenses));
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showLicensesOption(String link)
    {
        FireLog.i(this, "Show - Licensing option");
        // The link goes to the web view unchanged.
        WebViewFragment webFragment = WebViewFragment.newInstance(link);
        webFragment.setTitle(getString(R.string.support_licenses));
        showFragmentBackStacked(webFragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(webFragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showSpeakerWifiSettings(String address)
    {
        FireLog.i(this, "Show - Speaker settings wifi settings");

        // Wi-Fi settings run in their own activity. The address travels as an argument under
        // ARG_INITIAL_ADDRESS and comes back in the result that onActivityResult handles.
        final Bundle args = new Bundle();
        args.putString(ARG_INITIAL_ADDRESS, address);

        startActivityForResult(SpeakerSettingsWifiActivity.class, REQUEST_CODE_WIFI_SETTINGS, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showAlexaSettings(String address, boolean showNoSignInWarning)
    {
        FireLog.i(this, "Show - Alexa settings");

        AlexaSettingsFragment fragment = new AlexaSettingsFragment();
        fragment = AlexaSettingsFragment.newInstance(address, showNoSignInWarning);
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showAddNewSpeaker()
    {
        FireLog.i(this, "Show - Add new speaker.");
        // The result returns to onActivityResult under REQUEST_CODE_SETUP_NEW_SPEAKER, carrying
        // the new speaker's address and connection type.
        startActivityForResult(OnboardingActivity.class, REQUEST_CODE_SETUP_NEW_SPEAKER);
    }

    @Override
    public void showNewSpeakerFoundDialog(String address)
    {
        // Creation is skipped while an earlier dialog is still on screen, so repeated discoveries
        // never stack dialogs; a dismissed dialog is replaced by a new instance.
        if (mNewSpeakerFoundDialog == null || !mNewSpeakerFoundDialog.isShowing())
        {
            FireLog.i(this, "Show - New speaker found dialog");

            mNewSpeakerFoundDialog = AlertFactory.createAlert(
                    this,
                    getString(R.string.speakers_new_speaker_found_title),
                    getString(R.string.speaker_new_speaker_found_description, address),
                    false,
                    new Pair<>(getString(R.string.general_setup), di -> {
                        // The setup choice dismisses the dialog first, then starts onboarding
                        // through showAddNewSpeaker.
                        di.dismiss();
                        showAddNewSpeaker();
                    }),
                    null,
                    new Pair<>(getString(R.string.general_cancel), di -> di.dismiss())
            );

            mNewSpeakerFoundDialog.show();
            AlertFactory.applyStyle(this, mNewSpeakerFoundDialog);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showThingsToAskAlexa(boolean showAlexaButtons)
    {
        FireLog.i(this, "Show - Things To Ask Alexa");
        ThingsToAskAlexaFragment fragment = new ThingsToAskAlexaFragment();
        fragment.setTitle(getString(R.string.alexa_title));
        Bundle args = new Bundle();
        // The flag reaches the fragment through its arguments under the key "show_button".
        args.putBoolean("show_button", showAlexaButtons);
        fragment.setArguments(args);
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showSupport(int productRec)
    {
        FireLog.i(this, "Show - Support");
        // Marks the help item in the drawer as current before the screen opens.
        mMainMenuView.setItemSelected(MainMenuView.MainMenuItem.HELP);
        SupportFragment fragment = SupportFragment.newInstance(productRec);
        fragment.setTitle(getString(R.string.general_help));
        // Uses the "once" variant of the back-stacked show, as showSpotifyInfo does.
        showFragmentBackStackedOnce(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showTroubleshooting(int productType)
    {
        FireLog.i(this, "Show - Troubleshooting");

        // product type 5 has its own support link
        final String link = productType == 5 ? getString(R.string.support_megablast_link) : getString(R.string.support_blast_link);

        // Connectivity is checked once, at call time. When offline, a NoInternetFragment with the
        // same title takes the web view's place.
        if (InternetUtils.isInternetAvailable(this))
        {
            WebViewFragment webFragment = WebViewFragment.newInstance(link);
            webFragment.setTitle(getString(R.string.support_troubleshooting));

            showFragmentBackStacked(webFragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(webFragment);
        }
        else
        {
            NoInternetFragment fragment = new NoInternetFragment();
            fragment.setTitle(getString(R.string.support_troubleshooting));
            showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(fragment);
        }
    }

    @Override
    public void showContactUs()
    {
        FireLog.i(this, "Show - Contact Us");

        final String link = getString(R.string.support_contact_us_url);

        // Same online/offline split as showTroubleshooting, here with the contact page link.
        if (InternetUtils.isInternetAvailable(this))
        {
            WebViewFragment webFragment = WebViewFragment.newInstance(link);
            webFragment.setTitle(getString(R.string.support_contact_us));

            showFragmentBackStacked(webFragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(webFragment);
        }
        else
        {
            NoInternetFragment fragment = new NoInternetFragment();
            fragment.setTitle(getString(R.string.support_contact_us));
            showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(fragment);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showHelp(int productType)
    {
        FireLog.i(this, "Show - Help");

        // Same product type 5 link choice as showTroubleshooting.
        final String link = productType == 5 ? getString(R.string.support_megablast_link) : getString(R.string.support_blast_link);

        if (InternetUtils.isInternetAvailable(this))
        {
            WebViewFragment fragment = WebViewFragment.newInstance(link);
            fragment.setTitle(getString(R.string.general_help));
            showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(fragment);
        }
        else
        {
            // Unlike the troubleshooting and contact screens, this offline fragment gets no
            // explicit title.
            NoInternetFragment fragment = new NoInternetFragment();
            showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(fragment);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showDevOptions()
    {
        FireLog.i(this, "Show - Developer options");
        mMainMenuView.setItemSelected(MainMenuView.MainMenuItem.DEV_OPTIONS);
        DevOptionsFragment fragment = new DevOptionsFragment();
        fragment.setTitle(getString(R.string.dev_options_title));
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showAmazonPromoButton(boolean show)
    {
        FireLog.i(this, "%s - Amazon promo button", show ? "Show" : "Hide");
        // Only toggles the promo entry in the drawer; no screen is opened.
        mMainMenuView.showAmazonPromo(show);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showAmuPromo()
    {
        FireLog.i(this, "Show - Amu promo");
        AMUPromoEmailFragment fragent = new AMUPromoEmailFragment();
        showFragmentBackStacked(fragent, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragent);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showAmuPromoFinished()
    {
        FireLog.i(this, "Show - Amu done, popping stack");

        // Goes back by popping the back stack, which holds the promo screen when showAmuPromo
        // pushed it.
        popFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showDeezerPromoButton(boolean show)
    {
        FireLog.i(this, "%s - Deezer promo button", show ? "Show" : "Hide");
        mMainMenuView.showDeezerPromo(show);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showDeezerPromo()
    {
        FireLog.i(this, "Show - Deezer promo");
        DeezerPromoEmailFragment fragment = DeezerPromoEmailFragment.newInstance();
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showDeezerPromoFinished()
    {
        FireLog.i(this, "Deezer done, popping stack");
        // Same pop-to-return as showAmuPromoFinished.
        popFragment();
    }

    @Override
    public void showFirmwareUpdate(String receiverAddress)
    {
        FireLog.i(this, "Show - Firmware Update");
        SettingsFirmwareUpdateFragment fragment = SettingsFirmwareUpdateFragment.newInstance(receiverAddress);
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showGroupingFirmwareUpdate(String address)
    {
        FireLog.i(this, "Show - Grouping Firmware Update");
        GroupingFirmwareUpdateFragment fragment = GroupingFirmwareUpdateFragment.newInstance(address);
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showGroupingReceiverFirmwareUpdate(String deviceAddress)
    {
        FireLog.i(this, "Show - Grouping Receiver Firmware Update");
        GroupingReceiverFirmwareUpdateFragment fragment = GroupingReceiverFirmwareUpdateFragment.newInstance(deviceAddress);
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showSpeakerSettingsAutoFirmwareUpdate(String address)
    {
        FireLog.i(this, "Show - Speaker Settings Auto Firmware Update");
        SpeakerSettingsAutoUpdateFirmwareFragment fragment = SpeakerSettingsAutoUpdateFirmwareFragment.newInstance(address);
        fragment.setTitle(getString(R.string.speaker_settings_setting_firmware_auto_update_title));
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showFirmwareUpdateFinished(String receiverAddress)
    {
        FireLog.i(this, "Show - speaker settings with refreshed speaker device.");
        // Two pops, then a fresh settings fragment for the same address, so the settings screen is
        // rebuilt with the refreshed device rather than revisited. No onFragmentUpdated call
        // follows; the back stack listener registered in onCreate refreshes title and drawer state
        // when the stack changes.
        popFragment();
        popFragment();
        showFragmentBackStacked(SpeakerSettingsFragment.newInstance(receiverAddress), ID_CONTAINER_VIEW);
    }

    @Override
    public void showNameSpeaker(String address)
    {
        FireLog.i(this, "Show - Name speaker.");
        NameSpeakerFragment fragment = NameSpeakerFragment.newInstance(address);
        fragment.setTitle(getString(R.string.speaker_settings_header_speaker_name));
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
    }

    @Override
    public void showSpeakerNamingFinished()
    {
        FireLog.i(this, "Show - show speaker setting by popping stack.");
        // Returns to the screen below the naming screen by popping.
        popFragment();
    }

    @Override
    public boolean isLocationPermissionGranted()
    {
        // Checks the whole Bluetooth permission list and not the location service;
        // areBlePermissionsGranted adds that second check.
        return areAllPermissionsGranted();
    }

    private boolean areAllPermissionsGranted()
    {
        // Stops at the first permission not granted; an empty list yields true.
        for (String permission : permissions)
        {
            if (!arePermissionsGranted(permission))
                return false;
        }

        return true;
    }

    private boolean isLocationServiceEnabled()
    {
        // Asks the system LocationManager whether location is on; LocationManagerCompat also
        // covers older API levels.
        return LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(LOCATION_SERVICE));
    }


    @Override
    public void showSpotifyInfo()
    {
        FireLog.i(this, "Show - Spotify Info");
        // Selects the matching drawer item, then shows the info screen through the "once" variant,
        // as showSupport does.
        mMainMenuView.setItemSelected(MainMenuView.MainMenuItem.SPOTIFY);
        SpotifyInfoFragment spotifyInfoFragment = SpotifyInfoFragment.newInstance();
        showFragmentBackStackedOnce(spotifyInfoFragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(spotifyInfoFragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showBTPairing(int connectionType, String inMacAddress)
    {
        FireLog.i(this, "Show - BT pairing for Secure connection.");
        showFragmentBackStacked(SecureSPPFragment.newInstance(connectionType, inMacAddress), ID_CONTAINER_VIEW);
    }

    @Override
    public void showPrivacyPolicy(int webPathResID)
    {
        FireLog.i(this, "Show - Privacy Policy View.");
        if (InternetUtils.isInternetAvailable(this))
        {
            // The resource id is resolved only when online; the offline screen carries the same
            // policy title.
            String weblink = getString(webPathResID);
            WebViewFragment fragment = WebViewFragment.newInstance(weblink);
            fragment.setTitle(getString(R.string.support_policy));
            showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(fragment);
        }

        else
        {
            NoInternetFragment fragment = new NoInternetFragment();
            fragment.setTitle(getString(R.string.support_policy));
            showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
            onFragmentUpdated(fragment);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showAllSpeakerModelsHelp()
    {
        FireLog.i(this, "Show - All Speaker help support.");
        showFragmentBackStacked(AllSpeakerModelsHelpFragment.newInstance(true), ID_CONTAINER_VIEW);
    }

    @Override
    public void showPrivacySettings()
    {
        FireLog.i(this, "Show - Privacy settings.");
        showFragmentBackStacked(PrivacySettingsFragment.newInstance(), ID_CONTAINER_VIEW);
    }

    @Override
    public void showGroupingGuide()
    {
        FireLog.i(this, "Show - Grouping guide.");
        GroupingGuideFragment fragment = GroupingGuideFragment.newInstance();
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showManualGroupingGuide()
    {
        FireLog.i(this, "Show - Grouping guide.");
        ManualGroupingGuideFragment fragment = ManualGroupingGuideFragment.newInstance();
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showGroupingAuthGuide()
    {
        FireLog.i(this, "Show - Grouping auth guide.");
        GroupingAuthGuideFragment fragment = GroupingAuthGuideFragment.newInstance();
        // The only screen in this class shown through addFragmentAtTop instead of a back-stacked
        // show.
        addFragmentAtTop(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public void showGroupingWifiGuide()
    {
        FireLog.i(this, "Show - Grouping WiFi guide.");
        GroupingWifiGuideFragment fragment = GroupingWifiGuideFragment.newInstance();
        showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        onFragmentUpdated(fragment);
    }

    @Override
    public boolean areBlePermissionsGranted()
    {
        // Both conditions are required: every permission in the list and location services
        // switched on.
        return areAllPermissionsGranted() && isLocationServiceEnabled();
    }

    @Override
    public void showBluetoothPermissions()
    {
        // Requests the whole list in one dialog; the answer arrives in onRequestPermissionsResult
        // under REQUEST_CODE_BLUETOOTH_PERMISSIONS.
        requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_BLUETOOTH_PERMISSIONS);
    }

    public void setToolbarBackgroundColor(int color)
    {
        mToolbarBackgroundColor = color;
        updateToolbarStyle();
    }

    public void setToolbarForegroundColor(int color)
    {
        mToolbarForegroundColor = color;
        updateToolbarStyle();
    }

    @Override
    public void showBluetoothDisabled(boolean show)
    {
        // Four cases: show while hidden creates and shows a new alert, hide while shown dismisses
        // it, and the two matching states do nothing. The receiver calls this with true on
        // STATE_OFF and false on STATE_ON.
        boolean isDialogShown = mBTDisabledAlert != null && mBTDisabledAlert.isShowing();

        if (!isDialogShown && show)
        {
            FireLog.i(this, "UI - Show BT disabled alert.");

            mBTDisabledAlert = AlertFactory.createAlert(
                    this,
                    getString(R.string.pair_speaker_bt_disable_alert_title),
                    getString(R.string.pair_speaker_bt_disable_alert_message),
                    false,
                    new Pair<>(getString(R.string.pair_speaker_bt_disable_alert_action), di -> {
                        di.dismiss();
                        // Dismisses before opening the system Bluetooth settings screen.
                        openBluetoothSettings();
                    }),
                    new Pair<>(getString(R.string.general_cancel), di -> di.dismiss()));

            mBTDisabledAlert.show();
            AlertFactory.applyStyle(this, mBTDisabledAlert);

        }
        else if (isDialogShown && !show)
        {
            // Bluetooth came back on while the alert was up, so it is taken down.
            mBTDisabledAlert.dismiss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // No dialog is shown once the activity is finishing.
        if (isFinishing())
            return;

        switch (requestCode)
        {
            case REQUEST_CODE_BLUETOOTH_PERMISSIONS:
            {
                // grantResults is not consulted. Fine location permission and the location service
                // are both re-read directly, and the alert appears when either is missing.
                if (!arePermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION) || !isLocationServiceEnabled())
                {
                    showLocationErrorDialog();
                }

                break;
            }
        }


    }

    private void showLocationErrorDialog()
    {
        // A call while the dialog is already showing leaves it in place, so consecutive calls
        // never stack dialogs.
        boolean isDialogShown = mLocationServicesDisabledAlert != null && mLocationServicesDisabledAlert.isShowing();

        if (!isDialogShown)
        {
            FireLog.i(this, "UI - Show Location Services disabled alert.");

            // One OK button that only dismisses the dialog.
            mLocationServicesDisabledAlert = AlertFactory.createAlert(
                    this,
                    getString(R.string.pair_speaker_location_services_disable_alert_title),
                    getString(R.string.pair_speaker_location_services_disable_alert_message),
                    false,
                    new Pair<>(getString(R.string.general_ok), DialogInterface::dismiss));

            mLocationServicesDisabledAlert.show();
            AlertFactory.applyStyle(this, mLocationServicesDisabledAlert);

        }
        else if (isDialogShown)
        {
            FireLog.i(this, "UI - Location Services disabled alert already shown.");
        }

    }

    @Override
    public void openBluetoothSettings()
    {
        FireLog.i(this, "Show - System Bluetooth settings.");

        // Implicit intent to the system Bluetooth settings screen; no result is awaited.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }


    /**
     * Applies the fixed black background and white foreground style to the toolbar.
     */
    private void updateToolbarStyle()
    {
        // Background and indicator colors are fixed, and a new ColorDrawable is built on each
        // call.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mDrawerToggle.getDrawerArrowDrawable().setColor(Color.WHITE);
        mToolbarTitle.setTextColor(Color.WHITE);
        // Invalidating the options menu reruns onPrepareOptionsMenu, which retints the icons.
        supportInvalidateOptionsMenu();
    }

    /**
     * Syncs the drawer indicator and reapplies the toolbar style.
     */
    private void resetToolbarStyle()
    {
        // syncState matches the hamburger or arrow to the drawer's current state; it needs
        // mDrawerToggle, which onCreate creates before its first call here.
        mDrawerToggle.syncState();
        updateToolbarStyle();
    }

    private void onMenuItemSelected(MainMenuView.MainMenuItem item)
    {
        FireLog.i(MainActivity.this, "USER - Selected main menu item: " + item.name());
        mPresenter.onMenuItemSelected(item);
        // The drawer closes 300 ms after the presenter has handled the tap. new Handler() binds to
        // the calling thread's looper, here the main thread that delivers the menu callback.
        new Handler().postDelayed(() -> showNavigationMenu(false), 300);

    }

    private void onMenuSpeakerSelected(int index)
    {
        FireLog.i(this, "USER - Selected main menu speaker (index %d).", index);
        mPresenter.onMenuSpeakerSelected(index);
        // Same deferred close as onMenuItemSelected.
        new Handler().postDelayed(() -> showNavigationMenu(false), 300);
    }

    private void onBackStackChanged()
    {
        // findFragmentById returns null for an empty container, in which case onFragmentUpdated
        // only clears the title and restyles.
        onFragmentUpdated(getSupportFragmentManager().findFragmentById(ID_CONTAINER_VIEW));

        // Set the menu indicator to back (if possible) or menu otherwise.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Hamburger only at the root: one pushed screen gives count 1 and shows the back arrow,
        // and popping it back to 0 restores the hamburger.
        mDrawerToggle.setDrawerIndicatorEnabled(backStackEntryCount == 0);
    }

    private void onFragmentUpdated(Fragment fragment)
    {
        // Clearing first means that a null fragment, or one that is not an NJCFragment, leaves an
        // empty title instead of the previous screen's; the drawer lock mode is then left as it
        // was.
        setTitle(null);

        if (fragment instanceof NJCFragment)
        {
            NJCFragment njcFragment = (NJCFragment) fragment;
            setTitle(njcFragment.getTitle());
            enableNavigationMenu(njcFragment.isNavigationMenuSupported());
        }

        // Resyncs the toggle indicator and repaints the toolbar after the title and lock mode
        // change.
        resetToolbarStyle();
        supportInvalidateOptionsMenu();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getContainerId()
    {
        // The same container that every show* call in this class passes.
        return ID_CONTAINER_VIEW;
    }

}
