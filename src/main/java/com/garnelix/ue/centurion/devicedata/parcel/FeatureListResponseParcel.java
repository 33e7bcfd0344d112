/*
 * Decodes a counted list of Feature records: a count comes first, then for each feature an id, a
 * version and a type, read in that order from one DataUnpacker.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.feature.Feature;

import java.util.ArrayList;
import java.util.List;

public class FeatureListResponseParcel implements IResponseParcel<List<Feature>> {
    @Override
    public List<Feature> parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static List<Feature> parcePayload(byte[] payload) {
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(payload));
        // The count sizes both the list and the loop; zero yields an empty list, and a count of 3
        // reads three id-version-type groups.
        int count = dataUnpacker.getUnsignedByte();
        List<Feature> features = new ArrayList<>(count);
        for(int i=0;i<count;i++){
            int id = dataUnpacker.getShort();
            int version = dataUnpacker.getUnsignedByte();
            int type = dataUnpacker.getUnsignedByte();
            features.add(new Feature(id, version, type));
        }

        return features;
    }
}
