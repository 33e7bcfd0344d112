/*
 * Turns each call on a speaker device into one request message and returns an RxJava Observable of
 * the parsed reply. Each request method looks up a feature's index in mFeatureMapper, packs its
 * arguments with DataPacker into a CenturionMessage, and passes it to one of the executeMessage
 * overloads. The core executeMessage rejects features the mapper does not list, and functions
 * whose minimum version is above the feature's version. It answers some reads from the per-device
 * Cacher; otherwise it sends the message through the conductor on subscription, parses the reply
 * payload and may update the cache. discoverFeatures fills the mapper that every other request
 * reads its indices from.
 */
package com.garnelix.ue.centurion.device;

import com.google.common.base.Charsets;
import com.garnelix.ue.centurion.DataPacker;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.caching.CacheKeys;
import com.garnelix.ue.centurion.caching.Cacher;
import com.garnelix.ue.centurion.caching.SetterUpdateRule;
import com.garnelix.ue.centurion.caching.SimpleCheckRule;
import com.garnelix.ue.centurion.caching.SimpleUpdateRule;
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
import com.garnelix.ue.centurion.devicedata.parcel.BlePowerOnResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.BooleanResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.ByteResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.FeatureListResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.IntegerResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.InvertedBooleanResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.LongStringResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.NameResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.SerialResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.StringResponseParcel;
import com.garnelix.ue.centurion.devicedata.parcel.VersionResponseParcel;
import com.garnelix.ue.centurion.exceptions.UnsupportedCommandException;
import com.garnelix.ue.centurion.feature.Feature;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.Utils.byteToUnsigned;

/**
 * The only state is the mapper and cache it creates for itself, plus the connection and conductor
 * it is given. Every request method returns a new Observable instead of blocking, and most send
 * nothing until that Observable is subscribed.
 */
public class GenericDevice implements Device {

    /**
     * This is the simple name of this class, taken from the class literal, so inherited methods
     * called on a subclass still log under GenericDevice.
     */
    private static final String TAG = GenericDevice.class.getSimpleName();

    /**
     * Set once at construction and returned as the same mutable Date object by getCreationDate, so
     * a caller that changes it changes this value too.
     */
    protected final Date mCreated;
    protected final IConnection mConnection;
    /**
     * Sends every message built here; executeMessage calls executeCommand on it at Priority.Normal
     * each time a request is subscribed.
     */
    protected final IConductor mConductor;
    /**
     * Translates between feature ids and the per-device indices that messages are addressed with.
     * It is created fresh for each device, rebuilt by discoverFeatures, and read by every request
     * method and by the checks in executeMessage.
     */
    protected final IFeatureMapper mFeatureMapper;
    /**
     * Per-device cache used by the SimpleCheckRule, SimpleUpdateRule and SetterUpdateRule
     * instances built here. Entries are keyed by CacheKeys names, so a getter and a setter using
     * the same key, such as getName and setName, work on the same entry.
     */
    protected final Cacher mCacher;

    /**
     * Builds its own feature mapper and cache, so two devices never share either. A null
     * connection or conductor makes checkNotNull throw NullPointerException, and no device is
     * created.
     */
    public GenericDevice(final IConnection connection, final IConductor conductor) {
        mCreated = new Date();
        mFeatureMapper = new CenturionFeatureMapper();
        mCacher = new Cacher();
        mConnection = checkNotNull(connection);
        mConductor = checkNotNull(conductor);
    }

    @Override
    public IConnection getConnection() {
        return mConnection;
    }

    @Override
    public IConductor getConductor() {
        return mConductor;
    }

    @Override
    public IFeatureMapper getFeatureMapper() {
        return mFeatureMapper;
    }

    @Override
    public Date getCreationDate() {
        return mCreated;
    }

    @Override
    public String getAddress() {
        // Delegates to the connection, so the address is whatever the transport reports at the
        // time of the call.
        return getConnection().getAddress();
    }

    @Override
    public boolean isFeatureSupported(final int feature) {
        // Answers from the mapper alone, with no request to the device, so the result only
        // reflects what discoverFeatures last put there.
        return mFeatureMapper.isFeatureSupported(feature);
    }

    @Override
    public Observable<FeatureInfo> getFeature(final int featureToGet) {
        LOGD(TAG, "Create request. Get features");
        // The feature id is cast to short, which keeps its low 16 bits, so 65537 would be sent as
        // 1. The request goes to the Root feature's index.
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.Root.ID),
                Features.Root.Functions.GET_FEATURE,
                new DataPacker().add((short) featureToGet).build());
        // discoverFeatures reads the type, version and index of feature 1 from the parsed
        // FeatureInfo.
        return executeMessage(message, FeatureInfo::buildFromPaydata);
    }

    @Override
    public Observable<ProtocolInfo> getProtocolVersion() {
        LOGD(TAG, "Create request. Get protocol version");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.Root.ID),
                Features.Root.Functions.GET_PROTOCOL_VERSION);
        return executeMessage(message, ProtocolInfo::buildFromPaydata);
    }

    @Override
    public Observable<IFeatureMapper> discoverFeatures() {
        LOGD(TAG, "Discover features");

        // Only the mapper is cleared; mCacher is left as it is. A feature count stored by an
        // earlier getFeatureCount is therefore reused below instead of being asked for again.
        mFeatureMapper.invalidate();
        // Asks Root about id 1, then reads the count, then pages through the whole list. Each step
        // runs only after the previous reply arrives, because every step is chained through
        // flatMap.
        return getFeature(1)
                .flatMap(root -> {
                    // Maps feature id 1 at the index the root reported. Without this,
                    // getFeatureIndex(Features.FeatureSet.ID) below would not resolve.
                    mFeatureMapper.addFeatureMapping(new Feature(1,
                            root.getType(), root.getVersion()), root.getIndex());
                    return getFeatureCount();
                })
                .flatMap(lastFeatureIndex -> fetchFeaturesList(0, lastFeatureIndex))
                .map(features -> {
                    // The position in the list is used as the index. The list starts at device
                    // index 0 and pages are appended in order, so entry i belongs at index i. If
                    // feature 1 appears in the list, it is mapped again here at its list position.
                    for(int i = 0; i < features.size(); i++) {
                        mFeatureMapper.addFeatureMapping(features.get(i), i);
                    }
                    LOGD(TAG, "Update features mapper. Features: " + mFeatureMapper.toString());
                    // Emits the same mapper object held in mFeatureMapper, not a copy, so
                    // subscribers see any later change to it.
                    return mFeatureMapper;
                });
    }

    /**
     * Pages through the feature list recursively. Each call asks for the entries from startIndex
     * on; if those entries plus startIndex are still below totalIndex, it asks again from the next
     * unread index and appends that result. With totalIndex 10 and pages of 4, 4 and 2, the calls
     * start at 0, 4 and 8. The last call stops because 8 + 2 is not below 10, giving all 10
     * entries in order.
     */
    private Observable<List<Feature>> fetchFeaturesList(final int startIndex, final int totalIndex) {
        // Created once per call and filled only inside the reply handler. Each level of recursion
        // has its own list, and the deeper level's result is appended to this one.
        final List<Feature> featureList = new ArrayList<>();
        return getFeatures(startIndex).flatMap(features -> {
            featureList.addAll(features);
            if (features.size() + startIndex < totalIndex) {
                return fetchFeaturesList(startIndex + features.size(), totalIndex)
                        .map(rest -> { featureList.addAll(rest); return featureList; });
            }
            // Reached once the pages add up to totalIndex; if the first page already does, no
            // further request is sent.
            return Observable.just(featureList);
        });
    }

    @Override
    public Observable<Integer> getFeatureCount() {
        LOGD(TAG, "Create request. Get features count");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FeatureSet.ID),
                Features.FeatureSet.Functions.GET_FEATURE_COUNT);
        // Uses the caching overload under the FeatureCount key. If SimpleCheckRule finds a stored
        // value, it is emitted without a request. Otherwise the reply is parsed and handed to
        // SimpleUpdateRule with strategy id 1.
        return executeMessage(message, ByteResponseParcel::parcePayload, CacheKeys.FeatureCount.name(), 1);
    }

    @Override
    public Observable<List<Feature>> getFeatures(final int startIndex) {
        LOGD(TAG, "Create request. get the feature list");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FeatureSet.ID),
                Features.FeatureSet.Functions.GET_FEATURE_ID,
                new DataPacker().addUnsignedByte(startIndex).build());
        return executeMessage(message, FeatureListResponseParcel::parcePayload);
    }

    @Override
    public Observable<HardwareInfo> getHardwareInfo() {
        LOGD(TAG, "Create request. Get hardware info");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.DeviceInfo.ID),
                Features.DeviceInfo.Functions.GET_HARDWARE_INFO);
        // Cached under HardwareInfo with strategy id 1, like the firmware revision and serial
        // number below. A stored value is returned without contacting the device, so a change made
        // on the device afterwards is not seen through this getter.
        return executeMessage(message, HardwareInfo::buildFromPaydata, CacheKeys.HardwareInfo.name(), 1);
    }

    @Override
    public Observable<String> getFirmwareRevision() {
        LOGD(TAG, "Create request. Get firmware revision");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.DeviceInfo.ID),
                Features.DeviceInfo.Functions.GET_FIRMWARE_VERSION);
        // Parsed as a version string and cached under FirmwareRevision, so only the first
        // successful read reaches the device while the cache holds it.
        return executeMessage(message, VersionResponseParcel::parcePayload, CacheKeys.FirmwareRevision.name(), 1);
    }

    @Override
    public Observable<String> getSerialNumber() {
        LOGD(TAG, "Create request. Get serial number");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.DeviceInfo.ID),
                Features.DeviceInfo.Functions.GET_SERIAL_NUMBER);
        // Same caching pattern as the firmware revision, under the SerialNumber key.
        return executeMessage(message, SerialResponseParcel::parcePayload, CacheKeys.SerialNumber.name(), 1);
    }

    @Override
    public Observable<String> getName() {
        LOGD(TAG, "Create request. Get name");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.DeviceName.ID),
                Features.DeviceName.Functions.GET_NAME);
        // Cached with strategy id 2, the same key and id that setName gives its SetterUpdateRule.
        // The setter's rule therefore works on the entry this getter reads.
        return executeMessage(message, NameResponseParcel::parcePayload, CacheKeys.Name.name(), 2);
    }

    @Override
    public Observable<Void> setName(final String name) {
        LOGD(TAG, "Create request. Set name");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.DeviceName.ID),
                Features.DeviceName.Functions.SET_NAME,
                new DataPacker().add(checkNotNull(name)).build());
        // There is no cache getter and no parser, so the reply maps to null. SetterUpdateRule,
        // which was built with the name being sent, is called with that null for each reply before
        // the subscriber receives it.
        return executeMessage(message, null, null, new SetterUpdateRule(name, CacheKeys.Name.name(),2, mCacher));
    }

    @Override
    public Observable<String> getDefaultName() {
        LOGD(TAG, "Create request. Get default");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.DeviceName.ID),
                Features.DeviceName.Functions.GET_DEFAULT_NAME);
        // Cached under DefaultName with strategy id 1, separate from the Name entry that setName
        // works on.
        return executeMessage(message, StringResponseParcel::parcePayload, CacheKeys.DefaultName.name(), 1);
    }

    @Override
    public Observable<String> getMaxNameLength() {
        LOGD(TAG, "Create request. Get max name length");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.DeviceName.ID),
                Features.DeviceName.Functions.GET_NAME_MAX_LENGTH);
        // Emits a String parsed by StringResponseParcel, not a number, and is cached under
        // NameMaxLength.
        return executeMessage(message, StringResponseParcel::parcePayload, CacheKeys.NameMaxLength.name(), 1);
    }

    @Override
    public Observable<BatteryStatus> getBatteryStatus() {
        LOGD(TAG, "Create request. Get battery ");
        final IMessage message =  new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.BatterySOC.ID),
                Features.BatterySOC.Functions.GET_BATTERY_STATUS);
        return executeMessage(message, BatteryStatus::buildFromPaydata);
    }

    @Override
    public Observable<Boolean> getBLERemoteOn() {
        LOGD(TAG, "Create request. Get Ble power on");
        final IMessage message =  new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.RemotePowerSet.ID),
                Features.RemotePowerSet.Functions.GET_BLE_REMOTE_ON);
        // Parsed with its own BlePowerOnResponseParcel rather than the shared boolean parsers; the
        // matching setter below inverts its argument before sending.
        return executeMessage(message, BlePowerOnResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setBLERemoteOn(final boolean enabled) {
        LOGD(TAG, "Create request. Set ble remote on " + enabled);
        // Payload is sent inverted
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.RemotePowerSet.ID),
                Features.RemotePowerSet.Functions.SET_BLE_REMOTE_ON,
                new DataPacker().add(!enabled).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setVoiceCommand(final boolean enabled) {
        LOGD(TAG, "Create request. Set voice command " + enabled);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.RemotePowerSet.ID),
                Features.RemotePowerSet.Functions.SET_VOICE_COMMAND,
                new DataPacker().add(enabled).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Boolean> getPowerState() {
        LOGD(TAG, "Create request. Get power state ");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.PowerState.ID),
                Features.PowerState.Functions.GET_POWER_STATE);

        // Parsed with InvertedBooleanResponseParcel, whereas getEarconState uses
        // BooleanResponseParcel.
        return executeMessage(message, InvertedBooleanResponseParcel::parcePayload);
    }


    @Override
    public Observable<Integer> getVolumeLevel() {
        LOGD(TAG, "Create request. Get volume level ");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.VolumeSet.ID),
                Features.VolumeSet.Functions.GET_VOLUME_LEVEL);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setVolumeLevel(final int i) {
        LOGD(TAG, "Create request. Set battery to " + i);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.VolumeSet.ID),
                Features.VolumeSet.Functions.SET_VOLUME_LEVEL,
                new DataPacker().add((byte) i).build());
        return executeMessage(message);
    }

    @Override
    public Observable<EQInfo> getEQ() {
        LOGD(TAG, "Create request. Get eq");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.EQSet.ID),
                Features.EQSet.Functions.GET_EQ);
        return executeMessage(message, EQInfo::buildFromPaydata);
    }

    @Override
    public Observable<Void> setEQ(final int mode, final int bass, final int low, final int mid,
                                  final int hi, final int treble) {
        LOGD(TAG, "Create request. Set EQ mode: " + mode);
        // Only the five band values are range-checked. mode is cast without a check, so a mode of
        // 300 would be sent as 44.
        final int[] array = new int[]{bass, low, mid, hi, treble};
        // checkArgument throws IllegalArgumentException synchronously if any band lies outside
        // -128..127, for example a bass of 128. No message is built, and the error never reaches
        // onError.
        IntStream.range(0, array.length)
                .forEach(i -> checkArgument(array[i] >= Byte.MIN_VALUE && array[i] <= Byte.MAX_VALUE));
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.EQSet.ID),
                Features.EQSet.Functions.SET_EQ,
                new DataPacker()
                        .add((byte) mode)
                        .add((byte) bass)
                        .add((byte) low)
                        .add((byte) mid)
                        .add((byte) hi)
                        .add((byte) treble)
                        .build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setVoiceAssistantMode(int mode) {
        // VoiceAssistantMode.getName only supplies the log text; the mode itself is sent as its
        // low 8 bits.
        LOGD(TAG, "Create request. Set voice assistant mode to " + VoiceAssistantMode.getName(mode));
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.VoiceAssistant.ID),
                Features.VoiceAssistant.Functions.SET_MODE,
                new DataPacker().add((byte) mode).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getVoiceAssistantMode() {
        LOGD(TAG, "Create request. Get voice assistant");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.VoiceAssistant.ID),
                Features.VoiceAssistant.Functions.GET_MODE);
        // The reply is parsed with IntegerResponseParcel, while most other numeric getters here
        // use ByteResponseParcel.
        return executeMessage(message, IntegerResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> startVoiceAssistantSession() {
        LOGD(TAG, "Create request. Start voice assistant session");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.VoiceAssistant.ID),
                Features.VoiceAssistant.Functions.START_SESSION);
        return executeMessage(message);
    }

    @Override
    public Observable<Void> stopVoiceAssistantSession() {
        LOGD(TAG, "Create request. Stop voice assistant session");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.VoiceAssistant.ID),
                Features.VoiceAssistant.Functions.STOP_SESSION);
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setAVSRefreshToken(final String refreshToken) {
        LOGD(TAG, "Create request. Set AVS refreshToken");
        // The variable named length holds the token's UTF-8 bytes, not a count. Its .length is the
        // byte count, which is larger than the character count for non-ASCII text.
        final byte[] length = checkNotNull(refreshToken).getBytes(Charsets.UTF_8);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.SET_AVS_REFRESH_TOKEN,
                new DataPacker()
                        .add(Utils.intToByte(length.length >> 8))
                        .add(Utils.intToByte(length.length))
                        .add(length)
                        .build());
        return executeMessage(message);
    }

    @Override
    public Observable<String> getAVSRefreshToken() {
        LOGD(TAG, "Create request. Get AVS token");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.GET_AVS_REFRESH_TOKEN);
        // Parsed with LongStringResponseParcel, whereas getAVSID reads its reply with
        // StringResponseParcel.
        return executeMessage(message, LongStringResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setAVSID(final String clientId) {
        // checkNotNull sits inside the log call, so a null clientId throws NullPointerException
        // while logging, before the message is built.
        LOGD(TAG, String.format(Locale.US, "Create request. Set AVS client ID: %s", checkNotNull(clientId)));
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.SET_AVS_ID,
                new DataPacker()
                        .add(clientId).build());
        return executeMessage(message);
    }

    @Override
    public Observable<String> getAVSID() {
        LOGD(TAG, "Create request. Get AVS ID");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.GET_AVS_ID);
        return executeMessage(message, StringResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setAudioStreamData(final String streamToken, final int streamPos) {
        LOGD(TAG, "Create request. Set AVS stream token");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.SET_AVS_AUDIO_STREAM_DATA,
                new DataPacker()
                        .add(checkNotNull(streamToken))
                        .add(streamPos)
                        .build());
        return executeMessage(message);
    }

    @Override
    public Observable<TokenInfo> getAudioStreamData() {
        LOGD(TAG, "Create request. Get AVS audio stream token");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.GET_AVS_AUDIO_STREAM_DATA);
        return executeMessage(message, TokenInfo::buildFromPaydata);
    }

    @Override
    public Observable<Void> setAVSLocale(final int value) {
        LOGD(TAG, "Create request. Set AVS Locale " + value);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.SET_LOCALE,
                new DataPacker().addUnsignedByte(value).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getAVSLocale() {
        LOGD(TAG, "Create request. Get AVS Locale");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.GET_LOCALE);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> triggerVoiceCommand() {
        LOGD(TAG, "Create request. Trigger AVS voice command");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.TRIGGER_VOICE_COMMAND);
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setVoiceCommandListen(final boolean enableMute) {
        LOGD(TAG, "Create request. Set voice command listen. Enable mute: " + enableMute);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.SET_VOICE_COMMAND_LISTEN);
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getAVSClientState() {
        LOGD(TAG, "Create request. Get AVS client state");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.GET_AVS_CLIENT_STATE);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> logoutAVS() {
        LOGD(TAG, "Create request. Logout AVS");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.SET_AVS_REFRESH_TOKEN,
                new DataPacker()
                        .add(Utils.intToByte(0))
                        .add(Utils.intToByte(0))
                        .build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setTriggerWordLanguage(final int locale) {
        LOGD(TAG, "Create request. Set AVS Trigger Word Language: "+locale);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FarField.ID),
                Features.FarField.Functions.SET_TRIG_WORD_LANGUAGE,
                new DataPacker().addUnsignedByte(locale).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getTriggerWordLanguage() {
        LOGD(TAG, "Create request. Get AVS Trigger Word Language");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FarField.ID),
                Features.FarField.Functions.GET_TRIG_WORD_LANGUAGE);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setFarFieldState(final int state) {
        // Shows the state as binary, left-padded with zeros to eight digits. 5 becomes "101", is
        // padded to "     101", and then has its spaces replaced, giving "00000101". Values
        // needing more than eight bits print longer.
        LOGD(TAG, "Create request. Set far field state to"+ String.format("%8s",
                Integer.toBinaryString(state)).replace(' ', '0'));
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FarField.ID),
                Features.FarField.Functions.SET_STATE,
                new DataPacker().addUnsignedByte(state).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getFarFieldState() {
        LOGD(TAG, "Create request. Get far field state");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FarField.ID),
                Features.FarField.Functions.GET_STATE);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setDeviceDiscoverable() {
        LOGD(TAG, "Create request. Start device discoverable");
        // A command with no payload and no parsed reply; the observable emits null for each reply.
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.BluetoothCtrl.ID),
                Features.BluetoothCtrl.Functions.SET_DEVICE_DISCOVERABLE);
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getBTState() {
        LOGD(TAG, "Create request. Get device bluetooth state");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.BluetoothCtrl.ID),
                Features.BluetoothCtrl.Functions.GET_BT_STATE);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Integer> startWiFiScanning() {
        LOGD(TAG, "Create request. Start WiFi scanning");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.WiFiScan.ID),
                Features.WiFiScan.Functions.START_SCANNING);
        // Unlike stopWifiScan, this start command parses a value from its reply.
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<WiFiRegionInfo> getWiFiRegion() {
        LOGD(TAG, "Create request. Get WiFi Region");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiScan.ID),
                Features.WiFiScan.Functions.GET_REGION);
        return executeMessage(message, WiFiRegionInfo::buildFromPaydata);
    }

    @Override
    public Observable<Void> setWiFiRegion(final int region) {
        LOGD(TAG, "Create request. Set WiFi Region");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiScan.ID),
                Features.WiFiScan.Functions.SET_REGION,
                new DataPacker().add(region).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getAssociatedCount() {
        LOGD(TAG, "Create request. Get WiFi associated count");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                Features.WiFiAssociate.Functions.GET_ASSOCIATED_COUNT);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<AssociationInfo> getAssociatedInfo(final int index) {
        LOGD(TAG, "Create request. Get WiFi associated info");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                Features.WiFiAssociate.Functions.GET_ASSOCIATED_INFO,
                new byte[] {(byte) index});
        return executeMessage(message, AssociationInfo::buildFromPaydata);
    }

    @Override
    public Observable<Void> setAuthentication(final int index, final String password) {
        LOGD(TAG, "Create request. Set Authentication");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                Features.WiFiAssociate.Functions.SET_AUTHENTICATION,
                new DataPacker().add((byte) index).add(checkNotNull(password)).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> associateWiFi(final int index, final String ssid) {
        // The limit counts the String's UTF-16 chars, not encoded bytes, and is checked before
        // logging. A 33-char SSID throws IllegalArgumentException from this call itself, not
        // through onError.
        if(checkNotNull(ssid).length() > 32){
            throw new IllegalArgumentException("SSID can't contain more then 32 characters");
        }
        LOGD(TAG, "Create request. Associate WiFi");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                Features.WiFiAssociate.Functions.ASSOCIATE,
                new DataPacker().add((byte) index).add(ssid).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> associateWiFi(final int transport, final String ssid,
                                          final int security, final byte [] bssid) {
        // Applies the same 32-char SSID limit as the index overload, and also requires a BSSID of
        // exactly six bytes. A null for either argument throws NullPointerException from
        // checkNotNull before the length tests run.
        if(checkNotNull(ssid).length() > 32){
            throw new IllegalArgumentException("SSID can't contain more then 32 characters");
        }
        if(checkNotNull(bssid).length != 6){
            throw new IllegalArgumentException("BSSID must be 6 byte array");
        }
        LOGD(TAG, "Create request. Associate WiFi");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                Features.WiFiAssociate.Functions.ASSOCIATE_BSSID,
                new DataPacker().add((byte) transport).add(ssid).add((byte) security).add(bssid).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> forgetWifi(final int index) {
        LOGD(TAG, "Create request. Forget WiFi");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                Features.WiFiAssociate.Functions.FORGET,
                new DataPacker().add((byte)index).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> associateWiFi(final int index) {
        LOGD(TAG, "Create request. Associate WiFi by index "+index);
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                Features.WiFiAssociate.Functions.CONNECT_BY_INDEX,
                new DataPacker().add((byte) index).build());
        return executeMessage(message);
    }

    @Override
    public Observable<ConnectionStatus> getConnectionStatus() {
        LOGD(TAG, "Create request. Get connection status");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiConnectionStatus.ID),
                Features.WiFiConnectionStatus.Functions.GET_STATUS);
        return executeMessage(message, ConnectionStatus::buildFromPaydata);
    }

    @Override
    public Observable<ConnectionInfo> getConnectionInfo() {
        LOGD(TAG, "Create request. Get connection info");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiConnectionStatus.ID),
                Features.WiFiConnectionStatus.Functions.GET_CONNECTED_SSID);
        return executeMessage(message, ConnectionInfo::buildFromPaydata);
    }

    @Override
    public Observable<IPInfo> getCurrentIP() {
        LOGD(TAG, "Create request. Get IP");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiConnectionStatus.ID),
                Features.WiFiConnectionStatus.Functions.GET_CURRENT_IP);
        return executeMessage(message, IPInfo::buildFromPaydata);
    }

    @Override
    public Observable<MAC> getMAC() {
        LOGD(TAG, "Create request. Get MAC");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiConnectionStatus.ID),
                Features.WiFiConnectionStatus.Functions.GET_MAC);
        // Only the device's own MAC is cached, under WiFiMAC with strategy id 1; getAPMAC below
        // asks the device on every subscription.
        return executeMessage(message, MAC::buildFromPaydata, CacheKeys.WiFiMAC.name(), 1);
    }

    @Override
    public Observable<MAC> getAPMAC() {
        LOGD(TAG, "Create request. Get AP MAC");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.WiFiConnectionStatus.ID),
                Features.WiFiConnectionStatus.Functions.GET_AP_MAC);
        return executeMessage(message, MAC::buildFromPaydata);
    }

    @Override
    public Observable<OTAInfo> getOTAInfo() {
        LOGD(TAG, "Create request. Get OTA info");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.OTA.ID),
                Features.OTA.Functions.GET_OTA_STATUS);
        return executeMessage(message, OTAInfo::buildFromPaydata);
    }

    @Override
    public Observable<Void> initiateOTACheck() {
        LOGD(TAG, "Create request. InitiateOTACheck");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.OTA.ID),
                Features.OTA.Functions.INITIATE_OTA_CHECK);
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setOTAInstallMode(final int mode) {
        // OTAInstallMode.getName is only used for the log text; the mode is sent as its low 8
        // bits.
        LOGD(TAG, "Create request. Set OTA install mode "+ OTAInstallMode.getName(mode));
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.OTA.ID),
                Features.OTA.Functions.SET_OTA_INSTALL_MODE,
                new DataPacker().add((byte)mode).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getOTAInstallMode() {
        LOGD(TAG, "Create request. Get OTA install mode");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.OTA.ID),
                Features.OTA.Functions.GET_OTA_INSTALL_MODE);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> installOTA() {
        LOGD(TAG, "Create request. Start OTA installation");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.OTA.ID),
                Features.OTA.Functions.INSTALL_OTA);
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setOTAServerHostname(final String hostname) {
        // checkNotNull runs here while logging, so a null hostname throws before the packing below
        // is reached.
        LOGD(TAG, "Create request. Set OTA server host to "+checkNotNull(hostname));
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.OTA.ID),
                Features.OTA.Functions.SET_UPDATE_SERVER_HOSTNAME,
                new DataPacker().add(checkNotNull(hostname)).build());
        return executeMessage(message);
    }


    @Override
    public Observable<Void> disableOTA() {
        LOGD(TAG, "Create request. Disable OTA");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.OTA.ID),
                Features.OTA.Functions.DISABLE_OTA);
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setAlert(final int seconds, final int alertType,
                                     final String alertID, final Date alertDate) {
        // Both alertID and alertDate are null-checked inside the format arguments, so either being
        // null throws NullPointerException before the message is built. AlertType.getName only
        // feeds this text.
        LOGD(TAG, String.format(Locale.US, "Create request. Set alert. " +
                        "Time: %d Type: %s ID: %s Time: %s",
                seconds, AlertType.getName(alertType),
                checkNotNull(alertID), checkNotNull(alertDate)));
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.AVSAlert.ID),
                Features.AVSAlert.Functions.SET_ALERT,
                new DataPacker()
                        .add(seconds)
                        .addUnsignedByte(alertType)
                        .add(alertID)
                        .add(Utils.getISO8601StringForDate(alertDate))
                        .build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> deleteAlert(final String alertID) {
        LOGD(TAG, String.format(Locale.US, "Create request. " +
                "Delete alert. ID: %s", checkNotNull(alertID)));
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.AVSAlert.ID),
                Features.AVSAlert.Functions.DELETE_ALERT,
                new DataPacker().add(alertID).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getAlertCount() {
        LOGD(TAG, "Create request. Get alert count");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.AVSAlert.ID),
                Features.AVSAlert.Functions.GET_ALERT_COUNT);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<AlertInfo> getAlertInfo(final int index) {
        LOGD(TAG, "Create request. Get alert info. Index: "+index);
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.AVSAlert.ID),
                Features.AVSAlert.Functions.GET_ALERT_INFO,
                new DataPacker().addUnsignedByte(index).build());
        return executeMessage(message, AlertInfo::buildFromPaydata);
    }

    @Override
    public Observable<Void> powerOffSpeaker(final byte[] address) {
        // Bypasses executeMessage entirely: there is no feature or version check, no cache and no
        // conductor. The connection handles the request with the given address.
        return mConnection.powerOffSpeaker(address);
    }

    @Override
    public Observable<Device> disconnect() {
        // Delegates to the DeviceManager singleton, passing this device and null as the second
        // argument, and returns the Observable it gets back.
        return DeviceManager.getInstance().disconnectDevice(this, null);
    }

    @Override
    public Observable<Void> eraseClientId() {
        LOGD(TAG, "Erasing clientID ");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.AVS.ID),
                Features.AVS.Functions.SET_AVS_ID,
                new DataPacker()
                        .add(" ").build());
        return executeMessage(message);
    }


    @Override
    public Observable<Void> setLanguage(final int languageId) {
        LOGD(TAG, "Create Request Set earconlanguage : " + languageId);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.Earcon.ID),
                Features.Earcon.Functions.SET_LANGUAGE,
                new DataPacker().addUnsignedByte(languageId).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getLanguage() {
        LOGD(TAG, "Get language");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.Earcon.ID),
                Features.Earcon.Functions.GET_LANGUAGE);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setEarcon(final boolean mode) {
        LOGD(TAG, "Set earcon to " + mode);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.Earcon.ID),
                Features.Earcon.Functions.ENABLE_SOUND,
                new DataPacker().add(mode).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Boolean> getEarconState() {
        LOGD(TAG, "create request. Get Earcon state");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.Earcon.ID),
                Features.Earcon.Functions.GET_EARCON_STATE);
        return executeMessage(message, BooleanResponseParcel::parcePayload);
    }

    @Override
    public Observable<Integer> GetLanguageCapability() {
        LOGD(TAG, "Get language capability");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.Earcon.ID),
                Features.Earcon.Functions.GET_LANGUAGE_CAPABILITY);
        return executeMessage(message, IntegerResponseParcel::parcePayload);
    }

    //Auto Sleep Timer
    @Override
    public Observable<Void> setAutoSleepTime(final int timeInSeconds) {
        LOGD(TAG, "Create request. Set Sleep Timer to " + timeInSeconds);
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.AutoSleep.ID),
                Features.AutoSleep.Functions.SET_SLEEP_TIMER,
                new DataPacker().addUnsignedByte(byteToUnsigned((byte) timeInSeconds)).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Integer> getAutoSleepTime() {
        LOGD(TAG, "Create request. SGet Sleep Timer");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.AutoSleep.ID),
                Features.AutoSleep.Functions.GET_SLEEP_TIMER);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> stopWifiScan() {
        LOGD(TAG, "Create request. stop the WifiScan ");
        // The counterpart to startWiFiScanning on the same WiFiScan feature, but with no parsed
        // reply.
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.WiFiScan.ID),
                Features.WiFiScan.Functions.STOP_SCANNING);
        return executeMessage(message);
    }

    //File Transfer

    @Override
    public Observable<Void> fileOpen(final int fileID, final int accessMode) {
        LOGD(TAG, String.format(Locale.US, "Create request. Open file: %d, access: %s",
                fileID, FileAccess.getName(accessMode)));
        // fileID is cast to short, keeping 16 bits, as in the other file functions. The
        // access-mode name from FileAccess is only logged.
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FileSystem.ID),
                Features.FileSystem.Functions.FILE_OPEN,
                new DataPacker()
                        .add((short) fileID)
                        .addUnsignedByte(accessMode)
                        .build());
        return executeMessage(message);
    }

    @Override
    public Observable<FileReadData> fileRead(final int fileID, final int chunkSize) {
        LOGD(TAG, String.format(Locale.US, "Create request. Open file: %d, bytesToRead: %d",
                fileID, chunkSize));
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FileSystem.ID),
                Features.FileSystem.Functions.FILE_READ,
                new DataPacker()
                        .add((short) fileID)
                        .add((short) chunkSize)
                        .build());
        return executeMessage(message, FileReadData::buildFromPaydata);
    }

    @Override
    public Observable<Void> fileWrite(final int fileID, final int bytesToWrite, final byte[] chunk) {
        LOGD(TAG, String.format(Locale.US, "Create request. Write file: %d, " +
                "bytesToWrite: %d", fileID, bytesToWrite));
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FileSystem.ID),
                Features.FileSystem.Functions.FILE_WRITE,
                new DataPacker()
                        .add((short) fileID)
                        .add(bytesToWrite)
                        .add(chunk)
                        .build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> fileClose(final int fileID) {
        LOGD(TAG, String.format(Locale.US, "Create request. Close file: %d", fileID));
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FileSystem.ID),
                Features.FileSystem.Functions.FILE_CLOSE,
                new DataPacker().add((short) fileID).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> fileErase(final int fileID) {
        LOGD(TAG, String.format(Locale.US, "Create request. Erase file: %d", fileID));
        // Addresses the file by the same 16-bit id as fileOpen and fileClose and returns no parsed
        // value.
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FileSystem.ID),
                Features.FileSystem.Functions.FILE_ERASE,
                new DataPacker().add((short) fileID).build());
        return executeMessage(message);
    }

    @Override
    public Observable<FileSizeData> fileSize(final int fileID) {
        LOGD(TAG, String.format(Locale.US, "Create request. Sile of file: %d", fileID));
        // The only file call besides fileRead that parses its reply, here into FileSizeData.
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.FileSystem.ID),
                Features.FileSystem.Functions.FILE_SIZE,
                new DataPacker().add((short) fileID).build());
        return executeMessage(message, FileSizeData::buildFromPaydata);
    }

    //iApollo Broadcaster
    @Override
    public Observable<Void> startBroadcast(final int channelPos) {
        LOGD(TAG, " create Request startBroadcast, channelPos is "+ channelPos);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.START,
                new DataPacker().add((byte) channelPos).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> stopBroadcast() {
        LOGD(TAG, " create Request stop Broadcast");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.STOP);
        return executeMessage(message);
    }

    @Override
    public Observable<BroadcasterInfo> getBroadcasterInfo() {
        LOGD(TAG, "Create request. Get Broadcaster Info");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.GET_BROADCAST_INFO);
        return executeMessage(message, BroadcasterInfo::buildFromPaydata);
    }

    @Override
    public Observable<BroadcasterStatus> getBroadcasterStatus() {
        LOGD(TAG, "Create request. Get Broadcaster Status");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.GET_STATUS);
        return executeMessage(message, BroadcasterStatus::buildFromPaydata);
    }

    @Override
    public Observable<Integer> getReceiverCount() {
        LOGD(TAG, " create Request get receiver count");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.GET_RECEIVER_COUNT);
        return executeMessage(message, ByteResponseParcel::parcePayload);
    }

    @Override
    public Observable<Void> setAudioMode(final int audioMode) {
        LOGD(TAG, "Create request. Set Audio mode: "+audioMode);
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.SET_AUDIO_MODE,
                new DataPacker().add((byte) audioMode).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setStereoBalance(final byte stereoWeight) {
        LOGD(TAG, " create Request setStereoBalance, weight is "+ stereoWeight);
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.SET_STEREO_BALANCE,
                new DataPacker().add(stereoWeight).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> resetVolume() {
        LOGD(TAG, " create Request reset volume ");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                Features.iApolloBroadcaster.Functions.RESET_VOLUME);
        return executeMessage(message);
    }

    //iApollo Receiver
    @Override
    public Observable<Void> startReceiver(final BroadcasterInfo broadcasterInfo,
                                          final int channelPos) {
        // getBytes() without a charset uses the platform default, unlike setCrashLogHost and
        // setAVSRefreshToken, which use UTF-8. A null broadcasterInfo, SSID or key throws
        // NullPointerException here.
        final byte[] ssid = broadcasterInfo.getSSID().getBytes();
        final byte[] securityKey = broadcasterInfo.getSecurityKey().getBytes();
        LOGD(TAG, " create Request start Receiver, channelPos is "+ channelPos
                + " ssid length: "+ssid.length+" securitykey length: "+ securityKey.length);
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.iApolloReceiver.ID),
                Features.iApolloReceiver.Functions.START,
                new DataPacker()
                .add((byte) channelPos)
                .add((byte) broadcasterInfo.getSecurityType())
                .add((byte) ssid.length).add(ssid)
                .add((byte) securityKey.length).add(securityKey)
                .build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> stopReceiver() {
        LOGD(TAG, " create Request stop receiver");
        final IMessage message = new CenturionMessage(mFeatureMapper.getFeatureIndex(Features.iApolloReceiver.ID),
                Features.iApolloReceiver.Functions.STOP);
        return executeMessage(message);
    }

    @Override
    public Observable<ReceiverStatus> getReceiverStatus() {
        LOGD(TAG, "Create request. Get Receiver Status");
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.iApolloReceiver.ID),
                Features.iApolloReceiver.Functions.GET_STATUS);
        return executeMessage(message, ReceiverStatus::buildFromPaydata);
    }

    @Override
    public Observable<Void> setUploadMode(final int logUploadMode) {
        LOGD(TAG, "create request. Set LOG Upload Mode: "+logUploadMode);
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.EventLog.ID),
                Features.EventLog.Functions.SET_UPLOAD_MODE,
                new DataPacker().add((byte) logUploadMode).build());
        return executeMessage(message);
    }

    @Override
    public Observable<Void> setCrashLogHost(final String hostName) {
        LOGD(TAG, "create request. Set Crash log host name: "+hostName);
        // The host goes out as UTF-8 behind a single length value from Utils.intToByte, unlike the
        // two-value prefix setAVSRefreshToken uses.
        final byte[] host = checkNotNull(hostName).getBytes(Charsets.UTF_8);
        final IMessage message = new CenturionMessage(
                mFeatureMapper.getFeatureIndex(Features.EventLog.ID),
                Features.EventLog.Functions.SET_HOST_NAME,
                new DataPacker()
                .add(Utils.intToByte(host.length))
                .add(host)
                .build());
        return executeMessage(message);
    }

    /**
     * Every device request built here passes through this method. The support check, version check
     * and cache lookup run when the method is called. The command is sent only when the result is
     * subscribed, and sent again on each later subscription. A failed check returns
     * Observable.error with UnsupportedCommandException, so it reaches onError instead of being
     * thrown.
     */
    private <T> Observable<T> executeMessage(final IMessage message, final Func0<T> cacheGetter,
                                             final Func1<byte[], T> parser,
                                             final Func1<T, Void> updateRule) {

        // The message was built with a mapper index, so its feature value is mapped back to a
        // feature id before the support lookup.
        final int featureId = mFeatureMapper.getFeatureID(message.getFeature());
        if (!mFeatureMapper.isFeatureSupported(featureId)) {
            return Observable.error(new UnsupportedCommandException(message.getFeature()));
        }
        // With a feature at version 2 and a function whose minimum is 3, the call errors, naming
        // the function in the exception; a minimum of 2 or below passes.
        final int version = mFeatureMapper.getFeature(featureId).getVersion();
        final int minimumVersion= message.getFunction().getMinSupportedVersion();
        LOGD(TAG, "current feature version is: " + version +
                " minimum supported version is: " + minimumVersion);
        if(minimumVersion > version)
            return Observable.error(new UnsupportedCommandException(message.getFunction()));

        // A non-null cached value is emitted at once and no request is made; null means a miss,
        // and the call falls through to the device. The cache is read now, so a value stored after
        // this call is not seen by the returned Observable.
        if (cacheGetter != null) {
            final T cached = cacheGetter.call();
            if (cached != null) {
                return Observable.just(cached);
            }
        }

        final Observable<IMessage> observable = Observable.just(message);
        // Wrapping the message in just and flatMap delays executeCommand until subscription, so
        // building the Observable sends nothing. Every request runs at Priority.Normal.
        final Observable<IMessage> command = observable.flatMap(m -> getConductor().executeCommand(m, Priority.Normal));
        // Without a parser, each reply becomes null, which is how the Void methods emit one null
        // per reply. With a parser, the reply payload bytes are turned into T.
        final Observable<T> parsing = parser != null ?
                command.map(IMessage::getPaydata).map(parser) :
                command.map(m -> null);

        // doOnNext runs the update rule on each parsed value before the subscriber gets it; a
        // value served from the cache above never passes through it.
        return updateRule != null ?
                parsing.doOnNext(updateRule::call) :
                parsing;
    }

    /**
     * No cache, parser or update rule; used by commands whose only result is a null for each
     * reply.
     */
    private <T> Observable<T> executeMessage(final IMessage message) {
        return executeMessage(message, null, null, null);
    }

    private <T> Observable<T> executeMessage(final IMessage message,
                                             final Func1<byte[], T> parser) {
        // Parser only: every subscription asks the device, and nothing is stored.
        return executeMessage(message, null, parser, null);
    }

    private <T> Observable<T> executeMessage(final IMessage message,
                                             final Func1<byte[], T> parser,
                                             final String key, final int updateStrategyId) {
        // Builds a SimpleCheckRule and a SimpleUpdateRule on the same key and mCacher, so a
        // getter's lookup and its store use one entry. updateStrategyId is passed only to the
        // update rule.
        return executeMessage(message,
                new SimpleCheckRule(key, mCacher),
                parser,
                new SimpleUpdateRule(key, updateStrategyId, mCacher));
    }

}
