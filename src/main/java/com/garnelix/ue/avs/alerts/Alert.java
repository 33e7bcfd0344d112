/*
 * Immutable holder for an alert's token, type and scheduled time, where the time is either passed
 * in or parsed from a date string by AlertDateTime. Equality and hashing look only at the token,
 * so two alerts with the same token are equal even when their type or time differ, and hash-based
 * collections treat them as one entry.
 */
package com.garnelix.ue.avs.alerts;

public class Alert {
    private final String mToken;
    private final AlertType mType;
    private final AlertDateTime mScheduledDateTime;

    public Alert(String token, AlertType type, AlertDateTime dateTime) {
        mToken = token;
        mType = type;
        mScheduledDateTime = dateTime;
    }

    public Alert(String token, AlertType type, String dateString) {
        mToken = token;
        mType = type;
        mScheduledDateTime = new AlertDateTime(dateString);
    }

    /**
     * This id uniquely identifies a particular instance of an alert.
     */
    public String getToken() {
        return mToken;
    }

    public AlertType getType() {
        return mType;
    }

    public AlertDateTime getScheduledTime() {
        return mScheduledDateTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null token contributes 0, so every alert with a null token hashes to 31.
        result = prime * result + ((mToken == null) ? 0 : mToken.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact runtime classes means an instance of a subclass never equals a plain
        // Alert, even with the same token.
        if (getClass() != obj.getClass())
            return false;
        Alert other = (Alert) obj;
        if (mToken == null) {
            if (other.mToken != null)
                return false;
        } else if (!mToken.equals(other.mToken))
            return false;
        return true;
    }

}
