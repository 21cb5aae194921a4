/*
 * Holds one invite incentive, which awards a credit for every so many invites up to a maximum
 * reward per period, and moves it between Android components as a Parcelable. The constructor sets
 * the key, denominator and credit; the cap and period stay 0 and null until their setters run.
 * getMaximumInvitesAllowed reads the SMS invite history for the period and turns the remaining
 * rewards into an invite count. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.renvifen.core.modules.invite.api.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.modules.invite.contacts.InviteHistory;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Duration;

import java.io.Serializable;

public class Incentive implements Serializable, Parcelable {

    private static final String TAG = Incentive.class.getCanonicalName();

    public static String STORAGE_KEY = "com.renvifen.core.modules.invite.incentive.key";

    // The key for the credit type
    private IncentiveKey incentiveKey;

    // Number of invites required to earn a credit
    private int incentiveDenominator;

    // The number and type of credit to be awarded.
    private StoreCommodity credit;

    // The maximum reward that can be earned
    private int maximumReward;
    // The time period until the maximum rewards count resets
    private Duration maximumRewardPeriod;

    public Incentive(IncentiveKey incentiveKey, int incentiveDenominator, StoreCommodity credit) {
        this.incentiveKey = incentiveKey;
        this.incentiveDenominator = incentiveDenominator;
        this.credit = credit;
    }

    // getters and setters
    public IncentiveKey getIncentiveKey() {
        return incentiveKey;
    }
    public void setIncentiveKey(IncentiveKey incentiveKey) {
        this.incentiveKey = incentiveKey;
    }

    public int getIncentiveDenominator() {
        return incentiveDenominator;
    }
    public void setIncentiveDenominator(int incentiveDenominator) {
        this.incentiveDenominator = incentiveDenominator;
    }

    public StoreCommodity getCredit() {
        return credit;
    }
    public void setCredit(StoreCommodity credit) {
        this.credit = credit;
    }

    public int getMaximumReward() {
        return maximumReward;
    }
    public void setMaximumReward(int maximumReward) {
        this.maximumReward = maximumReward;
    }

    public Duration getMaximumRewardPeriod() {
        return maximumRewardPeriod;
    }
    public void setMaximumRewardPeriod(Duration rewardInterval) {
        this.maximumRewardPeriod = rewardInterval;
    }

    /**
     * Always SMS whatever the key, so getMaximumInvitesAllowed always reads SMS history.
     */
    public IncentiveType getType() {
        return IncentiveType.SMS;
    }

    public enum IncentiveType {
        SMS,
        FACEBOOK
    }

    /**
     * Division binds first: the period's count is divided by the denominator and truncated, that
     * many rewards are taken from the maximum, and the rest is scaled back to invites. With
     * maximum 5, denominator 5 and 12 invites counted: 12 / 5 = 2, 5 - 2 = 3, 3 * 5 = 15. A
     * denominator of 0 throws ArithmeticException, and the result is negative once earned rewards
     * pass the maximum, e.g. 40 counted gives (5 - 8) * 5 = -15.
     */
    public int getMaximumInvitesAllowed() {
        return (getMaximumReward() - InviteHistory.getHistoryForIncentiveType(getType()).
                getCount(getMaximumRewardPeriod()) / getIncentiveDenominator()) * getIncentiveDenominator();
    }

    // Parceling
    public Incentive(Parcel in) {
        // Reads must keep writeToParcel's order: key, credit, denominator, maximum reward, then period.
        incentiveKey = in.readParcelable(IncentiveKey.class.getClassLoader());
        credit = in.readParcelable(StoreCommodity.class.getClassLoader());
        incentiveDenominator = in.readInt();
        maximumReward = in.readInt();
        maximumRewardPeriod = (Duration) in.readValue(Duration.class.getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild Incentive objects from a Parcel.
     */
    public static Parcelable.Creator<Incentive> CREATOR = new Parcelable.Creator<Incentive>() {
        @Override
        public Incentive createFromParcel(Parcel in) {
            return new Incentive(in);
        }

        @Override
        public Incentive[] newArray(int size) {
            return new Incentive[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(incentiveKey, flags);
        dest.writeParcelable(credit, flags);
        dest.writeInt(incentiveDenominator);
        dest.writeInt(maximumReward);
        // writeValue also handles a null period, which is the state until setMaximumRewardPeriod
        // runs.
        dest.writeValue(maximumRewardPeriod);
    }
}
