package com.garnelix.ue.centurion.device;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.conductor.IConductor;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.devicedata.AlertInfo;
import com.garnelix.ue.centurion.devicedata.AssociationInfo;
import com.garnelix.ue.centurion.devicedata.BatteryStatus;
import com.garnelix.ue.centurion.devicedata.BroadcasterInfo;
import com.garnelix.ue.centurion.devicedata.BroadcasterStatus;
import com.garnelix.ue.centurion.devicedata.ConnectionInfo;
import com.garnelix.ue.centurion.devicedata.ConnectionStatus;
import com.garnelix.ue.centurion.devicedata.EQInfo;
import com.garnelix.ue.centurion.devicedata.FeatureInfo;
import com.garnelix.ue.centurion.devicedata.FileReadData;
import com.garnelix.ue.centurion.devicedata.FileSizeData;
import com.garnelix.ue.centurion.devicedata.HardwareInfo;
import com.garnelix.ue.centurion.devicedata.IPInfo;
import com.garnelix.ue.centurion.devicedata.OTAInfo;
import com.garnelix.ue.centurion.devicedata.ProtocolInfo;
import com.garnelix.ue.centurion.devicedata.ReceiverStatus;
import com.garnelix.ue.centurion.devicedata.TokenInfo;
import com.garnelix.ue.centurion.devicedata.WiFiRegionInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.BatteryStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkScanCompletedEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.OTAStatusEvent;
import com.garnelix.ue.centurion.eventbus.event.WiFiAssociationStatusChangeEvent;
import com.garnelix.ue.centurion.exceptions.ConnectionException;
import com.garnelix.ue.centurion.feature.Feature;
import com.garnelix.ue.centurion.utils.MAC;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Each instance gets a random serial number, id and hardware number, and equality depends only on
 * the random id, so two instances with the same name are still different devices.
 */
@SuppressWarnings( { "FieldCanBeLocal", "WeakerAccess" })
public class DummyDevice implements Device
{
    // Feature mapper that keeps no mappings: lookups give null or 0, add, remove and invalidate do
    // nothing, and every index counts as supported.
    private class DummyFeatureMapper implements IFeatureMapper
    {
        @Override
        public Feature getFeature( int featureIndex )
        {
            return null;
        }

        @Override
        public int getFeatureIndex( int featureID )
        {
            return 0;
        }

        @Override
        public int getFeatureID( int featureIndex )
        {
            return 0;
        }

        @Override
        public void addFeatureMapping( Feature feature, int featureIndex )
        {

        }

        @Override
        public void removeFeatureMapping( int featureIndex )
        {

        }

        @Override
        public void invalidate()
        {

        }

        @Override
        public boolean isFeatureSupported( int featureIndex )
        {
            // Because this always returns true, DummyDevice.isFeatureSupported is true for any
            // index, including negative ones.
            return true;
        }
    }

    // Delay in milliseconds used by most reads and some writes.
    private static final long DELAY_READ = 50;

    // Used with TimeUnit.SECONDS, so association completes two seconds after the call; the
    // password overload waits DELAY_LONG + 2, which is four seconds.
    private static final long DELAY_LONG = 2;

    // Delay in milliseconds used by most writes and by getEQ.
    private static final long DELAY_WRITE = 500;

    private static final String TAG = DummyDevice.class.getSimpleName();

    // Random UUID string, fixed for the life of the instance and returned by getSerialNumber.
    private final String mSerialNumber;
    // Random UUID that alone decides equals and hashCode.
    private final String mId;
    private final Date mCreated;
    private String mName;
    private HardwareInfo mHardwareInfo;
    // One of four values picked at random in each constructor, also passed into mHardwareInfo.
    protected int mColor;

    @SuppressWarnings( "FieldCanBeLocal" )
    private String mDefaultName;
    private String mFirmwareVersion;
    private boolean mVoiceCommandsEnabled;
    private boolean mBLERemoteEnabled;
    private boolean mPoweredOn;
    private int mVolumeLevel;
    private int mEQMode;
    // Always five entries, because getEQ reads indexes 0 to 4 and setEQ replaces it with a new
    // five-entry array.
    private int[] mEQBands;
    // Starts with status 3, the only status installOTA accepts; installOTA replaces it with status
    // 0.
    private OTAInfo mOTAInfo;

    private BatteryStatus mBatteryStatus;
    private ConnectionStatus mConnectionStatus;
    private ConnectionInfo mConnectionInfo;
    // Wi-Fi networks in association order; list positions are the indexes used by
    // getAssociatedInfo, forgetWifi and NetworkStatusChangeEvent.
    private List<AssociationInfo> mAssociationInfos;
    private DummyFeatureMapper mFeatureMapper;

    private Integer mOTAInstallMode;

    // Sets the default state without starting the battery loop, so the battery status stays at its
    // initial value and no battery events are posted.
    public DummyDevice()
    {
        // nextInt(4) returns 0 to 3, so each of the four colors can be picked.
        int[] possibleColors = new int[] { 256, 257, 258, 261 };
        int index = new Random().nextInt( 4 );
        mColor = possibleColors[ index ];

        mSerialNumber = UUID.randomUUID().toString();
        // The first argument is a random int from 0 to 9,999,999.
        mHardwareInfo = new HardwareInfo( new Random().nextInt( 10_000_000 ), 1, mColor, 0 );
        mId = UUID.randomUUID().toString();
        mCreated = new Date();
        mDefaultName = "Default name";
        mName = "Dummy speaker";
        mAssociationInfos = new ArrayList<>();
        mConnectionStatus = new ConnectionStatus( 0, 0 );
        // Stays null until associateWiFi completes, and becomes null again after forgetWifi.
        mConnectionInfo = null;
        mFirmwareVersion = "1.0.0";
        mVoiceCommandsEnabled = true;
        mBLERemoteEnabled = true;
        mPoweredOn = true;
        mBatteryStatus = new BatteryStatus( 0, 100, 0 );
        mVolumeLevel = 16;
        mEQMode = 4;
        mEQBands = new int[] { 0, 0, 0, 0, 0 };
        mOTAInfo = new OTAInfo( 3, 123 );
        mOTAInstallMode = 0;

        mFeatureMapper = new DummyFeatureMapper();
    }

    // Same defaults as the no-argument constructor, then replaces the name and starts the battery
    // loop in its draining state.
    public DummyDevice( String deviceName )
    {
        int[] possibleColors = new int[] { 256, 257, 258, 261 };
        int index = new Random().nextInt( 4 );
        mColor = possibleColors[ index ];

        mSerialNumber = UUID.randomUUID().toString();
        mHardwareInfo = new HardwareInfo( new Random().nextInt( 10_000_000 ), 1, mColor, 0 );
        mId = UUID.randomUUID().toString();
        mCreated = new Date();
        mDefaultName = "Default name";
        mName = "Dummy speaker";
        mAssociationInfos = new ArrayList<>();
        mConnectionStatus = new ConnectionStatus( 0, 0 );
        mConnectionInfo = null;
        mFirmwareVersion = "1.0.0";
        mVoiceCommandsEnabled = true;
        mBLERemoteEnabled = true;
        mPoweredOn = true;
        mBatteryStatus = new BatteryStatus( 0, 100, 0 );
        mVolumeLevel = 16;
        mEQMode = 4;
        mEQBands = new int[] { 0, 0, 0, 0, 0 };
        mOTAInfo = new OTAInfo( 3, 123 );
        mOTAInstallMode = 0;

        mFeatureMapper = new DummyFeatureMapper();
        mName = deviceName;
        // Starts draining from whatever getUserSOC reports for the default (0, 100, 0) status; the
        // first step runs one second later.
        debugSetCharging( false );
    }

    // Like the one-argument constructor, but the battery starts at batteryLevel. With batteryLevel
    // 25 and nothing else changing the status, the loop reports 15 after one second, 5 after six
    // and 0 after eleven, then starts charging five seconds later.
    public DummyDevice( String deviceName, int batteryLevel )
    {
        int[] possibleColors = new int[] { 256, 257, 258, 261 };
        int index = new Random().nextInt( 4 );
        mColor = possibleColors[ index ];

        mSerialNumber = UUID.randomUUID().toString();
        mHardwareInfo = new HardwareInfo( new Random().nextInt( 10_000_000 ), 1, mColor, 0 );
        mId = UUID.randomUUID().toString();
        mCreated = new Date();
        mDefaultName = "Default name";
        mName = "Dummy speaker";
        mAssociationInfos = new ArrayList<>();
        mConnectionStatus = new ConnectionStatus( 0, 0 );
        mConnectionInfo = null;
        mFirmwareVersion = "1.0.0";
        mVoiceCommandsEnabled = true;
        mBLERemoteEnabled = true;
        mPoweredOn = true;
        mBatteryStatus = new BatteryStatus( 0, 100, 0 );
        mVolumeLevel = 16;
        mEQMode = 4;
        mEQBands = new int[] { 0, 0, 0, 0, 0 };
        mOTAInfo = new OTAInfo( 3, 123 );
        mOTAInstallMode = 0;

        mFeatureMapper = new DummyFeatureMapper();
        mName = deviceName;
        // Overwrites the default status before debugSetCharging reads it, so the loop starts from
        // batteryLevel.
        mBatteryStatus = new BatteryStatus( batteryLevel, batteryLevel, 0 );
        debugSetCharging( false );
    }

    @Override
    public Observable<Void> eraseClientId()
    {
        return null;
    }

    @Override
    public Observable<Integer> getAlertCount()
    {
        return null;
    }

    @Override
    public Observable<AlertInfo> getAlertInfo( int index )
    {
        return null;
    }

    @Override
    public Observable<Void> setAlert( int index, int length, String time, Date triggerTime )
    {
        return null;
    }

    @Override
    public Observable<Void> deleteAlert( String id )
    {
        return null;
    }

    @Override
    public Observable<Integer> GetLanguageCapability()
    {
        return null;
    }

    @Override
    public Observable<Integer> getTriggerWordLanguage()
    {
        return null;
    }

    @Override
    public Observable<Void> setTriggerWordLanguage( int triggerWordLanguage )
    {
        return null;
    }

    @Override
    public Observable<Integer> getAVSClientState()
    {
        return null;
    }

    @Override
    public Observable<Void> setVoiceCommandListen( boolean listen )
    {
        return null;
    }

    @Override
    public Observable<Integer> getVoiceAssistantMode()
    {
        return null;
    }

    @Override
    public Observable<Void> setVoiceAssistantMode( int voiceAssistantMode )
    {
        return null;
    }

    @Override
    public Observable<Void> setEarcon( boolean enabled )
    {
        return null;
    }

    @Override
    public Observable<Boolean> getEarconState()
    {
        return null;
    }

    @Override
    public Observable<String> getAVSID()
    {
        return null;
    }

    @Override
    public Observable<Void> setAVSID( String id )
    {
        return null;
    }

    @Override
    public Observable<String> getAVSRefreshToken()
    {
        return null;
    }

    @Override
    public Observable<Void> setAVSRefreshToken( String id )
    {
        return null;
    }

    @Override
    public Observable<Void> setAVSLocale( int locale )
    {
        return null;
    }

    @Override
    public Observable<Integer> getAVSLocale()
    {
        return null;
    }

    @Override
    public Observable<Void> logoutAVS()
    {
        return null;
    }

    @Override
    public Observable<Void> startVoiceAssistantSession()
    {
        return null;
    }

    @Override
    public Observable<Void> stopVoiceAssistantSession()
    {
        return null;
    }


    @Override
    public IFeatureMapper getFeatureMapper()
    {
        return mFeatureMapper;
    }

    @Override
    public Date getCreationDate()
    {
        return mCreated;
    }

    // Delegates to the stub mapper, so the result is true for any index.
    @Override
    public boolean isFeatureSupported( int featureIndex )
    {
        return getFeatureMapper().isFeatureSupported( featureIndex );
    }

    // Like the other reads, Observable.just captures the field when this method is called, not
    // when the result is subscribed to, so a write made between the two is not seen.
    @Override
    public Observable<HardwareInfo> getHardwareInfo()
    {
        return Observable.just( mHardwareInfo )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<String> getFirmwareRevision()
    {
        return Observable.just( mFirmwareVersion )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<String> getSerialNumber()
    {
        return Observable.just( mSerialNumber )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<String> getName()
    {
        return Observable.just( mName )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // The name changes when this method is called, even if the returned Observable is never
    // subscribed to; subscribers get a single null after DELAY_WRITE.
    @Override
    public Observable<Void> setName( String name )
    {
        mName = name;
        return Observable.<Void>just( null )
                .delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Void> setDeviceDiscoverable()
    {
        return null;
    }

    @Override
    public Observable<String> getDefaultName()
    {
        return Observable.just( mDefaultName )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<BatteryStatus> getBatteryStatus()
    {
        return Observable.just( mBatteryStatus )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Void> setAutoSleepTime( int autoSleepTime )
    {
        return null;
    }

    @Override
    public Observable<Integer> getAutoSleepTime()
    {
        return null;
    }

    // Stores the argument as the enabled flag and completes after DELAY_WRITE.
    @Override
    public Observable<Void> setBLERemoteOn( boolean fromDevice )
    {
        mBLERemoteEnabled = fromDevice;
        return Observable.<Void>just( null )
                .delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Boolean> getBLERemoteOn()
    {
        return null;
    }

    // Stores the argument as the voice-command flag, which no read in this class returns.
    @Override
    public Observable<Void> setVoiceCommand( boolean fromDevice )
    {
        mVoiceCommandsEnabled = fromDevice;
        return Observable.<Void>just( null )
                .delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Boolean> getPowerState()
    {
        return Observable.just( mPoweredOn )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Integer> getVolumeLevel()
    {
        return Observable.just( mVolumeLevel )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // Stores any int without a range check; getVolumeLevel then returns it.
    @Override
    public Observable<Void> setVolumeLevel( int volumeLevel )
    {
        mVolumeLevel = volumeLevel;
        return Observable.<Void>just( null )
                .delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Void> resetVolume()
    {
        return null;
    }

    // Builds a new EQInfo from the current mode and all five bands each time it is called, and
    // emits it after DELAY_WRITE.
    @Override
    public Observable<EQInfo> getEQ()
    {
        return Observable.just( new EQInfo( mEQMode, mEQBands[ 0 ], mEQBands[ 1 ], mEQBands[ 2 ], mEQBands[ 3 ],
                mEQBands[ 4 ] ) ).delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    // All five bands are checked before any field changes, so a failing call leaves the old EQ in
    // place. For example, setEQ(1, 0, 0, 200, 0, 0) throws IllegalArgumentException on the third
    // band and getEQ still returns the previous values.
    @Override
    public Observable<Void> setEQ( int mode, int band1, int band2, int band3, int band4, int band5 )
    {
        final int[] bands = new int[] { band1, band2, band3, band4, band5 };
        for ( int band : bands )
        {
            // -128 to 127 is the range of a Java signed byte; the exception is thrown directly to
            // the caller, not delivered through the Observable.
            Preconditions.checkArgument( band >= -128 && band <= 127 );
        }
        mEQMode = mode;
        mEQBands = bands;
        return Observable.<Void>just( null )
                .delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    // Schedules three NetworkFoundEvents at one, two and three seconds and a
    // NetworkScanCompletedEvent at four seconds, all on the computation scheduler. The events are
    // posted whether or not the returned Observable is subscribed to, and each call schedules
    // another full set. The returned Observable emits 4 immediately.
    @Override
    public Observable<Integer> startWiFiScanning()
    {
        Observable.timer( 1, TimeUnit.SECONDS )
                .subscribe( aLong -> CenturionEventBus.get()
                        .post( new NetworkFoundEvent( 0, 0, "Open Wi-Fi", 11, new byte[] { 1, 1, 1, 1, 1, 1 } ) ) );
        Observable.timer( 2, TimeUnit.SECONDS )
                .subscribe( aLong -> CenturionEventBus.get()
                        .post( new NetworkFoundEvent( 1, -40, "Secure Wi-Fi", 12, new byte[] { 2, 2, 2, 2, 2, 2 } ) ) );
        Observable.timer( 3, TimeUnit.SECONDS )
                .subscribe( aLong -> CenturionEventBus.get()
                        .post( new NetworkFoundEvent( 13, -80, "Enterprise Wi-Fi", 13, new byte[] { 3, 3, 3, 3, 3, 3 } ) ) );
        Observable.timer( 4, TimeUnit.SECONDS )
                .subscribe( aLong -> CenturionEventBus.get().post( new NetworkScanCompletedEvent( 3 ) ) );
        return Observable.just( 4 );
    }

    // The bounds check runs when this method is called, and a bad index comes back as an error in
    // the Observable rather than a thrown exception. With two stored associations, index 2 gives
    // IndexOutOfBoundsException and index 1 gives the second entry after DELAY_READ.
    @Override
    public Observable<AssociationInfo> getAssociatedInfo( int index )
    {
        if ( index < 0 || index >= mAssociationInfos.size() )
        {
            return Observable
                    .error( new IndexOutOfBoundsException( "Associated WiFi read failed. Invalid association index." ) );
        }
        return Observable.just( mAssociationInfos.get( index ) )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Integer> getAssociatedCount()
    {
        return Observable.just( mAssociationInfos.size() )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // Completes immediately with null and stores nothing.
    @Override
    public Observable<Void> setAuthentication( int securityType, String password )
    {
        return Observable.just( null );
    }

    // A null ssid or flags throws NullPointerException before anything is stored. The list is
    // updated at call time, and connection state and events follow DELAY_LONG seconds later
    // whether or not the returned Observable, which emits null immediately, is subscribed to.
    @Override
    public Observable<Void> associateWiFi( int userInitiated, String ssid, int securityType, byte[] flags )
    {
        final AssociationInfo mAssociationInfo = new AssociationInfo( userInitiated, 0, Preconditions.checkNotNull( ssid ), securityType, Preconditions.checkNotNull( flags ) );
        int index = -1;
        boolean found = false;
        // Duplicate check by AssociationInfo.equals: starting from an empty list, the first call
        // adds the entry at index 0; a second call with equal arguments finds index 0 and adds
        // nothing.
        for ( int i = 0; i < mAssociationInfos.size(); i++ )
        {
            if ( mAssociationInfo.equals( mAssociationInfos.get( i ) ) )
            {
                found = true;
                index = i;
                break;
            }
        }
        if ( !found )
        {
            mAssociationInfos.add( mAssociationInfo );
            // A new entry is always appended, so its index is the last position.
            index = mAssociationInfos.size() - 1;
        }
        // The lambda needs an effectively final copy of index.
        final int mIndex = index;
        // After two seconds, sets connection info and status (3, 0), then posts
        // WiFiAssociationStatusChangeEvent and NetworkStatusChangeEvent, in that order, with the
        // index found or assigned above.
        Observable.timer( DELAY_LONG, TimeUnit.SECONDS )
                .subscribe( aLong -> {
                    mConnectionInfo = new ConnectionInfo( userInitiated, ssid );
                    mConnectionStatus = new ConnectionStatus( 3, 0 );
                    CenturionEventBus.get()
                            .post( new WiFiAssociationStatusChangeEvent( this, 0 ) );
                    CenturionEventBus.get().post( new NetworkStatusChangeEvent( this, mIndex, true ) );
                } );
        return Observable.just( null );
    }

    // Nothing happens until subscription. Each subscriber waits DELAY_WRITE, checks the index
    // against the list as it is then, and removes that entry. A second subscription removes
    // another entry or fails.
    @Override
    public Observable<Void> forgetWifi( final int index )
    {
        return Observable.timer( DELAY_WRITE, TimeUnit.MILLISECONDS )
                .flatMap( aLong -> {
                    if ( index < 0 || index >= mAssociationInfos.size() )
                    {
                        return Observable
                                .error( new IndexOutOfBoundsException(
                                        "WiFi forget failed. Invalid association index." ) );
                    }
                    // index is an int, so List.remove(int) removes by position: with three
                    // entries, forgetWifi(1) removes the second and the third moves to index 1.
                    mAssociationInfos.remove( index );
                    // Connection state is cleared whichever network was removed, not only the one
                    // that was connected.
                    mConnectionInfo = null;
                    mConnectionStatus = new ConnectionStatus( 0, 0 );
                    CenturionEventBus.get().post( new NetworkStatusChangeEvent( this, index, false ) );
                    return Observable.just( null );
                } );
    }

    // Ignores index and password and changes no state. After four seconds, nextInt(5) gives 0 to
    // 4, so four of five outcomes emit null and the outcome 0 fails with ConnectionException.
    @Override
    public Observable<Void> associateWiFi( int index, String password )
    {
        return Observable.timer( DELAY_LONG + 2, TimeUnit.SECONDS )
                .flatMap( aLong -> {
                    if ( new Random().nextInt( 5 ) > 0 )
                    {
                        return Observable.just( null );
                    }
                    return Observable.error( new ConnectionException( "WiFi association failed" ) );
                } );
    }

    @Override
    public Observable<ConnectionStatus> getConnectionStatus()
    {
        return Observable.just( mConnectionStatus )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // Emits null until an associateWiFi call has completed.
    @Override
    public Observable<ConnectionInfo> getConnectionInfo()
    {
        return Observable.just( mConnectionInfo )
                .delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<MAC> getMAC()
    {
        return null;
    }

    @Override
    public Observable<ProtocolInfo> getProtocolVersion()
    {
        return null;
    }

    @Override
    public Observable<BroadcasterInfo> getBroadcasterInfo()
    {
        return null;
    }

    @Override
    public Observable<BroadcasterStatus> getBroadcasterStatus()
    {
        return null;
    }

    // Emits this device at once; no state changes.
    @Override
    public Observable<Device> disconnect()
    {
        return Observable.just( this );
    }

    @Override
    public IConductor getConductor()
    {
        return null;
    }

    // Starts the battery loop by keeping the current level and setting the charging state to 2,
    // which debugChargeBattery accepts, or to 0, which debugUseBattery accepts. The matching step
    // runs one second later.
    private void debugSetCharging( boolean isCharging )
    {
        int soc = mBatteryStatus.getUserSOC();
        if ( isCharging )
        {
            mBatteryStatus = new BatteryStatus( soc, soc, 2 );
            Observable.timer( 1, TimeUnit.SECONDS )
                    .subscribe( aLong -> debugChargeBattery() );
        }
        else
        {
            mBatteryStatus = new BatteryStatus( soc, soc, 0 );
            Observable.timer( 1, TimeUnit.SECONDS )
                    .subscribe( aLong -> debugUseBattery() );
        }
    }

    // Runs only while the charging state is 2 or 1. A status that has since changed to another
    // state ends the loop here.
    private void debugChargeBattery()
    {
        int chargingState = mBatteryStatus.getChargingState();
        if ( chargingState == 2 ||
                chargingState == 1 )
        {
            // Adds 3 per step, capped at 100: from 0 it takes 34 steps, since 33 steps give 99 and
            // the 34th gives min(102, 100) = 100.
            int soc = Math.min( mBatteryStatus.getUserSOC() + 3, 100 );
            mBatteryStatus = new BatteryStatus( soc, soc,
                    soc == 100 ? 3 : chargingState );
            // The event is posted only when CenturionEventBus has a subscriber for
            // BatteryStatusChangedEvent.
            if ( CenturionEventBus.get().hasSubscriberForEvent( BatteryStatusChangedEvent.class ) )
            {
                CenturionEventBus.get().post( new BatteryStatusChangedEvent( this, mBatteryStatus ) );
            }

            if ( soc < 100 )
            {
                Observable.timer( 1, TimeUnit.SECONDS )
                        .subscribe( aLong -> debugChargeBattery() );
            }
            else
            {
                // Once full, waits five seconds and then returns to the draining state.
                Observable.timer( 5, TimeUnit.SECONDS )
                        .subscribe( aLong -> debugSetCharging( false ) );
            }
        }
    }

    // Runs only while the charging state is 0, so it stops once charging has started.
    private void debugUseBattery()
    {
        int chargingState = mBatteryStatus.getChargingState();
        if ( chargingState == 0 )
        {
            // Subtracts 10 per step, never below 0: from 5 the next level is max(-5, 0) = 0.
            int soc = Math.max( mBatteryStatus.getUserSOC() - 10, 0 );
            mBatteryStatus = new BatteryStatus( soc, soc, chargingState );
            if ( CenturionEventBus.get().hasSubscriberForEvent( BatteryStatusChangedEvent.class ) )
            {
                CenturionEventBus.get().post( new BatteryStatusChangedEvent( this, mBatteryStatus ) );
            }

            // While charge remains, the next step runs in five seconds; at 0 the device starts
            // charging five seconds later.
            if ( soc > 0 )
            {
                Observable.timer( 5, TimeUnit.SECONDS )
                        .subscribe( aLong -> debugUseBattery() );
            }
            else
            {
                Observable.timer( 5, TimeUnit.SECONDS )
                        .subscribe( aLong -> debugSetCharging( true ) );
            }
        }
    }

    // The exact-class check means a subclass instance never equals a DummyDevice, even with the
    // same mId.
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        final DummyDevice that = ( DummyDevice ) o;

        return mId.equals( that.mId );

    }

    // Uses the same field as equals, so equal devices share a hash code.
    @Override
    public int hashCode()
    {
        return mId.hashCode();
    }

    @Override
    public Observable<Void> setAudioMode( int remotePlayMode )
    {
        return null;
    }

    @Override
    public Observable<Void> setLanguage( int language )
    {
        return null;
    }

    @Override
    public Observable<Integer> getLanguage()
    {
        return null;
    }

    @Override
    public Observable<Void> stopWifiScan()
    {
        return null;
    }

    @Override
    public Observable<WiFiRegionInfo> getWiFiRegion()
    {
        return null;
    }

    @Override
    public Observable<Void> setWiFiRegion( int wiFiRegionValue )
    {
        return null;
    }

    @Override
    public Observable<MAC> getAPMAC()
    {
        return null;
    }

    @Override
    public Observable<Void> stopReceiver()
    {
        return null;
    }

    @Override
    public Observable<Void> startReceiver( BroadcasterInfo broadcasterInfo, int volumeLevel )
    {
        return null;
    }

    @Override
    public Observable<Void> stopBroadcast()
    {
        return null;
    }

    @Override
    public Observable<Void> startBroadcast( int volumeLevel )
    {
        return null;
    }

    @Override
    public Observable<ReceiverStatus> getReceiverStatus()
    {
        return null;
    }

    @Override
    public Observable<Void> setStereoBalance( byte balance )
    {
        return null;
    }

    @Override
    public Observable<Integer> getReceiverCount()
    {
        return null;
    }

    @Override
    public Observable<Void> setCrashLogHost( String crashLogHost )
    {
        return null;
    }

    // Ignores the hostname and completes after DELAY_READ.
    @Override
    public Observable<Void> setOTAServerHostname( String hostname )
    {
        return Observable.<Void>just( null ).delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // Emits the OTAInfo held at call time, with status 3 before installOTA has run and 0 after.
    @Override
    public Observable<OTAInfo> getOTAInfo()
    {
        return Observable.just( mOTAInfo ).delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // Completes after DELAY_READ without changing mOTAInfo.
    @Override
    public Observable<Void> initiateOTACheck()
    {
        return Observable.<Void>just( null ).delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // Stores the mode without a range check; getOTAInstallMode returns it.
    @Override
    public Observable<Void> setOTAInstallMode( int otaAutoInstall )
    {
        mOTAInstallMode = otaAutoInstall;
        return Observable.<Void>just( null ).delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<Integer> getOTAInstallMode()
    {
        return Observable.just( mOTAInstallMode ).delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    // Allowed only while the OTA status is 3, which the error message calls
    // NEW_FIRMWARE_AVAILABLE. The update is scheduled at call time, so after about 2 ms the
    // firmware reads "2.0.0", the status becomes 0 and OTAStatusEvent is posted, usually before
    // the returned Observable emits after DELAY_WRITE. A second call then fails, because the
    // status is no longer 3.
    @Override
    public Observable<Void> installOTA()
    {
        if ( mOTAInfo.getStatus() != 3 )
        {
            return Observable.error( new IndexOutOfBoundsException( "installOTA() called, " +
                    "but OTA status is not NEW_FIRMWARE_AVAILABLE." ) );
        }
        Observable.timer( 2, TimeUnit.MILLISECONDS )
                .subscribe( aLong -> {
                    mFirmwareVersion = "2.0.0";
                    mOTAInfo = new OTAInfo( 0, 123 );
                    CenturionEventBus.get().post( new OTAStatusEvent( this, mOTAInfo ) );
                } );
        return Observable.<Void>just( null ).delay( DELAY_WRITE, TimeUnit.MILLISECONDS );
    }

    // Completes after DELAY_READ without changing OTA state.
    @Override
    public Observable<Void> disableOTA()
    {
        return Observable.<Void>just( null ).delay( DELAY_READ, TimeUnit.MILLISECONDS );
    }

    @Override
    public Observable<IPInfo> getCurrentIP()
    {
        return null;
    }

    @Override
    public Observable<Void> fileOpen( int remFileID, int openMode )
    {
        return null;
    }

    @Override
    public Observable<FileSizeData> fileSize( int remFileID )
    {
        return null;
    }

    @Override
    public Observable<FileReadData> fileRead( int offset, int bytesToRead )
    {
        return null;
    }

    @Override
    public Observable<Void> fileWrite( int offset, int relativeOffset, byte[] dataToWrite )
    {
        return null;
    }

    @Override
    public Observable<Void> fileClose( int remFileID )
    {
        return null;
    }

    @Override
    public Observable<Void> fileErase( int fileSys )
    {
        return null;
    }

    @Override
    public Observable<Integer> getBTState()
    {
        return null;
    }

    @Override
    public Observable<TokenInfo> getAudioStreamData()
    {
        return null;
    }

    @Override
    public Observable<Void> setAudioStreamData( String uri, int offset )
    {
        return null;
    }

    @Override
    public Observable<Integer> getFarFieldState()
    {
        return null;
    }

    @Override
    public Observable<Void> setFarFieldState( int state )
    {
        return null;
    }

    @Override
    public Observable<Void> powerOffSpeaker( byte[] powerOffValue )
    {
        return null;
    }

    @Override
    public Observable<Void> setUploadMode( int uploadMode )
    {
        return null;
    }

    @Override
    public Observable<Void> triggerVoiceCommand()
    {
        return null;
    }

    @Override
    public Observable<Void> associateWiFi( int index )
    {
        return null;
    }

    @Override
    public Observable<Integer> getFeatureCount()
    {
        return null;
    }

    @Override
    public Observable<FeatureInfo> getFeature( int indx )
    {
        return null;
    }

    @Override
    public Observable<List<Feature>> getFeatures( int listIndex )
    {
        return null;
    }

    @Override
    public Observable<IFeatureMapper> discoverFeatures()
    {
        return null;
    }

    @Override
    public Observable<String> getMaxNameLength()
    {
        return null;
    }

    @Override
    public IConnection getConnection()
    {
        return null;
    }

    @Override
    public String getAddress()
    {
        return null;
    }
}
