/*
 * Holds one achievement as sent by the server, together with the player's progress toward it, and
 * Gson serializes it through its exposed fields. Progress updates move the status to a ready state
 * once the target quantity is reached. The metric accessors let wrapper DTOs swap the full metric
 * for its last dot-separated component, and compareTo defines the display ranking. Equality and
 * hash code both rest on the id alone, so copies of one achievement with different progress count
 * as equal.
 */
package com.renvifen.core.modules.achievements.datasource;

import android.text.format.DateUtils;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AchievementWithProgressDto implements Comparable, Serializable
{
    private static final String TAG = AchievementWithProgressDto.class.getCanonicalName();

    @Expose private int id;
    @Expose private Enums.Games game;
    @Expose private String title;
    @Expose private Enums.AchievementStatus status;
    @Expose private Enums.AchievementType type;
    @Expose private Enums.AchievementScope scope;
    @Expose private Enums.AchievementTrackingMethod trackingMethod;
    @Expose private String metric;
    @Expose private String internalMetric;
    @Expose private int metricQuantity;
    @Expose private int metricProgress;
    @Expose private Enums.AchievementRewardType rewardType;
    @Expose private int rewardCommodityId;
    @Expose private int rewardQuantity;
    @Expose private int order;
    @Expose private Date validTo;
    @Expose private int coinPrice;
    @Expose private String description;
    /**
     * Starts as INCREMENT and keeps that value when the deserialized data does not set it.
     */
    @Expose private Enums.AchievementIncrementMode incrementMode = Enums.AchievementIncrementMode.INCREMENT;
    @Expose @Nullable private String metadata;

    /**
     * Cached last component of the metric; it is transient, so it is not serialized, and setMetric
     * does not reset it.
     */
    private transient @Nullable String metricWithoutPrefix;

    public static final String CLIENT_METRIC_BRAG = "Brag";
    public static final String CLIENT_METRIC_TWEET = "Tweet";
    public static final String CLIENT_METRIC_FACEBOOK_FRIENDS_PLAYED = "FacebookFriendsPlayed";
    public static final String CLIENT_METRIC_FACEBOOK_INVITES_SENT = "FacebookInvitesSent";
    public static final String CLIENT_METRIC_FACEBOOK_LIKE = "FacebookLike";
    public static final String CLIENT_METRIC_TWITTER_FOLLOW = "TwitterFollow";
    public static final String CLIENT_METRIC_TWITTER_FOLLOW_CYDERO = "CyderoTwitterFollow";
    public static final String CLIENT_METRIC_FACEBOOK_LIKE_CYDERO = "CyderoFacebookLike";
    public static final String CLIENT_METRIC_FB_CONNECT = "FBConnect";
    public static final String CLIENT_METRIC_RATE_US = "RateUs";
    public static final String CLIENT_METRIC_SHARE_PHOTO = "SharePhoto";
    public static final String CLIENT_METRIC_SMS_INVITES_SENT = "SMSInvitesSent";
    public static final String CLIENT_METRIC_HAS_PROFILE_PICTURE = "HasProfilePicture";
    public static final String CLIENT_METRIC_BOUGHT_CURRENCY = "HasBoughtCurrency";


    /**
     * Unprefixed metric names that hasCoreAction checks for; CLIENT_METRIC_BRAG is not among them.
     */
    public static final String[] CORE_ACTIONS = new String[] {CLIENT_METRIC_TWEET, CLIENT_METRIC_FACEBOOK_LIKE, CLIENT_METRIC_TWITTER_FOLLOW, CLIENT_METRIC_FACEBOOK_LIKE_CYDERO, CLIENT_METRIC_TWITTER_FOLLOW_CYDERO, CLIENT_METRIC_FB_CONNECT, CLIENT_METRIC_RATE_US, CLIENT_METRIC_SHARE_PHOTO, CLIENT_METRIC_SMS_INVITES_SENT, CLIENT_METRIC_FACEBOOK_INVITES_SENT, CLIENT_METRIC_BOUGHT_CURRENCY, CLIENT_METRIC_HAS_PROFILE_PICTURE, CLIENT_METRIC_FACEBOOK_FRIENDS_PLAYED};

    /**
     * Computed once and then cached: the metric is split on '.' and the last piece is kept, so
     * "game.daily.Tweet" gives "Tweet". Later changes to the metric do not refresh the cache.
     */
    @NotNull
    public String getMetricWithoutPrefix()
    {
        if (metricWithoutPrefix == null)
        {
            String[] metricComponents = StringUtils.split(metric, '.');
            metricWithoutPrefix = metricComponents[metricComponents.length - 1];
        }
        return metricWithoutPrefix;
    }

    public Enums.AchievementStatus getStatus()
    {
        return status;
    }

    public int getId() {
        return id;
    }

    public Enums.AchievementTrackingMethod getTrackingMethod()
    {
        return trackingMethod;
    }

    public Enums.AchievementScope getScope()
    {
        return scope;
    }

    public Enums.AchievementType getType()
    {
        return type;
    }

    /**
     * Stores the new value rather than adding to it, then marks completion when progress reaches
     * the quantity: Goals become ClientMarkedReadyForCompletion and other types
     * ReadyForCompletion. For example, with quantity 5, progress 5 returns true; below the target
     * the status is left unchanged, even if it was marked ready earlier.
     */
    public boolean setProgress(int progress)
    {
        this.metricProgress = progress;
        boolean completed = metricProgress >= metricQuantity;
        if (completed)
            status = getType() == Enums.AchievementType.Goal ? Enums.AchievementStatus.ClientMarkedReadyForCompletion : Enums.AchievementStatus.ReadyForCompletion;
        return completed;
    }

    /**
     * Adds to the current progress, so a negative amount lowers it; the completion rule is the
     * same as in setProgress.
     */
    public boolean addProgress(int amount)
    {
        return setProgress(metricProgress + amount);
    }

    public int getMetricProgress()
    {
        return metricProgress;
    }

    public int getMetricQuantity()
    {
        return metricQuantity;
    }

    @Override
    public boolean equals(Object o)
    {
        // The same instance or the same id counts as equal, and hashCode returns the id to match.
        return super.equals(o) || (o != null && o instanceof AchievementWithProgressDto && ((AchievementWithProgressDto) o).getId() == getId());
    }

    public String getTitle()
    {
        return title;
    }

    public int getOrder()
    {
        return order;
    }

    public int getRewardQuantity()
    {
        return rewardQuantity;
    }

    public String getMetric()
    {
        return metric;
    }

    public void setMetric(String metric)
    {
        this.metric = metric;
    }

    public String getInternalMetric()
    {
        return internalMetric;
    }

    public void setInternalMetric(String internalMetric)
    {
        this.internalMetric = internalMetric;
    }

    public void setStatus(Enums.AchievementStatus status)
    {
        this.status = status;
    }

    /**
     * Looks up the unprefixed metric among CORE_ACTIONS with FP.find; a non-null result means a
     * match.
     */
    public boolean hasCoreAction()
    {
        return FP.find(FP.CHARACTERISTIC_PREDICATE_FUNCTION.evaluate(getMetricWithoutPrefix()), CORE_ACTIONS) != null;
    }

    public int getPrice()
    {
        return coinPrice;
    }

    public Enums.AchievementRewardType getRewardType()
    {
        return rewardType;
    }

    public int getRewardCommodityId()
    {
        return rewardCommodityId;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getValidTo()
    {
        return validTo;
    }

    /**
     * Milliseconds until validTo are divided by 1000 because formatElapsedTime takes seconds; for
     * example, 90000 ms left gives 90 s, shown as 01:30. With no expiry date, zero is formatted.
     */
    public String getRemainingTime()
    {
        if (validTo == null)
            return DateUtils.formatElapsedTime(0);

        long time = validTo.getTime() - new Date().getTime();

        return DateUtils.formatElapsedTime(time / 1000);
    }

    public Enums.AchievementIncrementMode getIncrementMode()
    {
        return incrementMode;
    }

    public @Nullable String getMetadata()
    {
        return metadata;
    }

    /**
     * Only Commodity rewards whose commodity id matches the configured currency count.
     */
    public boolean awardsCurrency()
    {
        return getRewardType() == Enums.AchievementRewardType.Commodity && getRewardCommodityId() == Config.CURRENCY.getCommodityId();
    }

    /**
     * Ranking: items alike in type, status and scope sort by order. Otherwise Goals come before
     * other types, then Daily before other scopes. For the same type, a differing status decides,
     * and anything else falls back to order.
     */
    @Override
    public int compareTo(Object another)
    {
        // An object of another type throws ClassCastException here.
        AchievementWithProgressDto anotherDTO = (AchievementWithProgressDto) another;

        if (this.type == anotherDTO.type && this.status == anotherDTO.status && this.scope == anotherDTO.scope)
        {
            return getOrder() - anotherDTO.getOrder();
        }
        else if (this.type == Enums.AchievementType.Goal && !(anotherDTO.type == Enums.AchievementType.Goal))
        {
            return -1;
        }
        else if (!(this.type == Enums.AchievementType.Goal) && anotherDTO.type == Enums.AchievementType.Goal)
        {
            return 1;
        }
        else if (this.scope == Enums.AchievementScope.Daily && !(anotherDTO.scope == Enums.AchievementScope.Daily))
        {
            return -1;
        }
        else if (!(this.scope == Enums.AchievementScope.Daily) && anotherDTO.scope == Enums.AchievementScope.Daily)
        {
            return 1;
        }
        else if (this.type == anotherDTO.type && this.status != anotherDTO.status)
        {
            // Reached for the same type with differing status, when neither the Goal rule nor the
            // Daily rule decided. A ready item sorts ahead and a complete one behind; for example,
            // this Incomplete against another ReadyForCompletion returns 1. Pairs not covered
            // here, such as ClientMarkedReadyForCompletion, fall through to order.
            if (anotherDTO.status == Enums.AchievementStatus.ReadyForCompletion)
                return 1;
            else if (anotherDTO.status == Enums.AchievementStatus.Complete)
                return -1;
            else if (anotherDTO.status == Enums.AchievementStatus.Incomplete && this.status == Enums.AchievementStatus.ReadyForCompletion)
                return -1;
            else if (anotherDTO.status == Enums.AchievementStatus.Incomplete && this.status == Enums.AchievementStatus.Complete)
                return 1;
        }
            // Reached by every pair not decided above, including differing non-Goal types and
            // differing non-Daily scopes.
            return getOrder() - anotherDTO.getOrder();
    }

    /**
     * Covers only the id, which equals compares, so progress, status or metric updates leave the
     * value unchanged.
     */
    @Override
    public int hashCode()
    {
        return id;
    }
}
