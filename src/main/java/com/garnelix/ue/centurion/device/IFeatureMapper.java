package com.garnelix.ue.centurion.device;

import com.garnelix.ue.centurion.feature.Feature;

/**
 * Callers look up by feature ID (getFeatureIndex) or by index (getFeature). addFeatureMapping and
 * removeFeatureMapping both key on fID, the same parameter getFeatureID takes.
 */
public interface IFeatureMapper {

    /**
     * @return index of the feature with the specified featureID
     */
    int getFeatureIndex(int featureID);

    /**
     * @return true if the specified Feature is supported
     */
    boolean isFeatureSupported(int featureID);

    /**
     * @return feature ID for the specified fID
     */
    int getFeatureID(int fID);

    void addFeatureMapping(Feature feature, int fID);

    void removeFeatureMapping(int fID);

    /**
     * @return Feature at the specified featureIndex
     */
    Feature getFeature(int featureIndex);

    void invalidate();
}
