/*
 * Keeps a two-way mapping between device feature indexes and Feature objects. Lookups by feature
 * ID scan the values, then use the BiMap's inverse to find the index, with -128 as the not-found
 * value. invalidate resets the map to a single default entry at index 0, and the constructor calls
 * it so that entry is always present at the start.
 */
package com.garnelix.ue.centurion.device;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.garnelix.ue.centurion.feature.Feature;
import com.garnelix.ue.centurion.feature.Features;

public class CenturionFeatureMapper implements IFeatureMapper {
    private static final int DEFAULT_VERSION = 1;
    private static final int DEFAULT_TYPE = 0;
    private BiMap<Integer, Feature> mFeatureMap;

    public CenturionFeatureMapper() {
        mFeatureMap = HashBiMap.create();
        invalidate();
    }

    @Override
    public void addFeatureMapping(Feature feature, int index) {
        // Null throws through checkNotNull. HashBiMap throws IllegalArgumentException if an equal
        // Feature is already bound to a different index.
        mFeatureMap.put(index, Preconditions.checkNotNull(feature));
    }

    @Override
    public void removeFeatureMapping(int index) {
        mFeatureMap.remove(index);
    }

    // returns -128 when the feature is not mapped
    @Override
    public int getFeatureIndex(int featureId) {
        // Linear scan comparing IDs. If several features share an ID, the one returned depends on
        // the map's unspecified iteration order.
        for (Feature value : mFeatureMap.values()) {
            if (value.getId() == featureId) {
                return mFeatureMap.inverse().get(value);
            }
        }
        return -128;
    }

    @Override
    public int getFeatureID(int index) {
        return mFeatureMap.containsKey(index) ? mFeatureMap.get(index).getId() : -128;
    }

    @Override
    public Feature getFeature(int featureId) {
        // The index is looked up twice, and each lookup is a full scan.
        return getFeatureIndex(featureId) == -128 ? null : mFeatureMap.get(getFeatureIndex(featureId));
    }

    @Override
    public boolean isFeatureSupported(int featureId) {
        return getFeature(featureId) != null;
    }

    @Override
    public void invalidate() {
        mFeatureMap.clear();
        // Index 0 is always mapped to a feature with ID 0, type 0 and version 1 after a reset.
        mFeatureMap.put(0, new Feature(0, DEFAULT_TYPE, DEFAULT_VERSION));
    }

    @Override
    public String toString() {
        StringBuilder features = new StringBuilder("[");
        for (Integer key : mFeatureMap.keySet()) {
            Feature feature = mFeatureMap.get(key);
            // Entries appear in HashBiMap key order, which is not sorted by index.
            features.append("Name: ").append(Features.getName(feature.getId())).append(" ID: ").append(feature.getId()).append(" Index: ").append(key).append(" Type: ").append(feature.getType()).append(" Version: ").append(feature.getVersion()).append("; ");
        }
        features.append("]");
        return features.toString();
    }

}
