/*
 * Value holder for a feature's id, type and version as given to the constructor, with its display
 * name looked up from Features by id on each call.
 */
package com.garnelix.ue.centurion.feature;

public class Feature
{
    private int mId;
    private int mVersion;
    private int mType;

    public Feature(int id, int type, int version)
    {
        mId = id;
        mType = type;
        mVersion = version;
    }

    public int getId()
    {
        return mId;
    }

    public int getVersion()
    {
        return mVersion;
    }

    public int getType()
    {
        return mType;
    }

    public String getName()
    {
        return Features.getName(mId);
    }
}
