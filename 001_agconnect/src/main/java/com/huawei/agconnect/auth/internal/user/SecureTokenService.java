/*
 * Holds one user's access token, refresh token and lifetime, turns the period in seconds into an
 * absolute expiry, treats the token as valid until five minutes before that expiry, and travels
 * between components as a Parcelable.
 */
package com.huawei.agconnect.auth.internal.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.agconnect.auth.internal.server.model.TokenInfo;
import com.huawei.agconnect.auth.internal.AuthToken;

/**
 * Holds the access token and refresh token of a user.
 */
public class SecureTokenService implements Parcelable {
    private String token;

    private String refreshToken;

    private long validPeriod;

    private long expireTime;

    SecureTokenService() {
    }

    SecureTokenService(TokenInfo tokenInfo, TokenInfo refreshToken) {
        this.token = tokenInfo.getToken();
        this.validPeriod = tokenInfo.getValidPeriod();
        this.refreshToken = refreshToken.getToken();
        // The period is in seconds: a period of 3600 gives an expiry 3,600,000 ms after now; only
        // the token string of the refresh TokenInfo is kept.
        this.expireTime = System.currentTimeMillis() + tokenInfo.getValidPeriod() * 1000L;
    }

    String getToken() {
        return token;
    }

    String getRefreshToken() {
        return refreshToken;
    }

    AuthToken toTokenSnapshot() {
        return new AuthToken(validPeriod, 0, 0, token);
    }

    /**
     * Update token info if changed.
     *
     * @param tokenInfo {@link TokenInfo}
     * @return whether updated or not
     */
    boolean updateFrom(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            return false;
        }
        // A change in either the token or the period counts as an update; a null incoming token
        // with a new period still replaces the stored token with null, and the refresh token is
        // never touched here.
        if ((tokenInfo.getToken() != null && !tokenInfo.getToken().equals(token)) || tokenInfo.getValidPeriod() != validPeriod) {
            this.token = tokenInfo.getToken();
            this.validPeriod = tokenInfo.getValidPeriod();
            this.expireTime = System.currentTimeMillis() + validPeriod * 1000;
            return true;
        } else {
            return false;
        }
    }

    boolean isValid() {
        return token != null && getRemainingTime() > 0;
    }

    private long getRemainingTime() {
        final long FIVE_MINUTES = 5 * 60 * 1000;
        // With a 3600 s period this stays positive for about 55 minutes after the update, so
        // isValid turns false five minutes before expireTime.
        return expireTime - System.currentTimeMillis() - FIVE_MINUTES;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flag) {
        // The order must match the order the private Parcel constructor reads; expireTime is sent
        // as an absolute time, so the countdown carries on in the receiver.
        destination.writeString(token);
        destination.writeLong(validPeriod);
        destination.writeString(refreshToken);
        destination.writeLong(expireTime);
    }

    public static final Parcelable.Creator<SecureTokenService> CREATOR = new Parcelable.Creator<SecureTokenService>() {
        @Override
        public SecureTokenService createFromParcel(Parcel source) {
            return new SecureTokenService(source);
        }

        @Override
        public SecureTokenService[] newArray(int size) {
            return new SecureTokenService[size];
        }
    };

    private SecureTokenService(Parcel source) {
        this.token = source.readString();
        this.validPeriod = source.readLong();
        this.refreshToken = source.readString();
        this.expireTime = source.readLong();
    }
}
