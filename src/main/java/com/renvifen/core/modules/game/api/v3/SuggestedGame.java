/*
 * One entry in a list of suggested games, holding the opponent, picture, last activity, suggestion
 * type and an attached Android View. Its natural order groups entries by type in declaration
 * order, then sorts by last-active date, then by display name.
 */
package com.renvifen.core.modules.game.api.v3;

import android.view.View;

import java.util.Date;

public class SuggestedGame implements Comparable<SuggestedGame>
{

    private String id;
    private String displayName;
    private long opponentId;
    private String pictureUrlMedium;
    private Date lastActive;
    private SuggestedGameType type;
    private View view;

    /**
     * Same type: if either date is missing or both dates match, display names decide; otherwise
     * the earlier date sorts first. Different types: the ordinal difference decides, so PLAY
     * against SINGLEPLAYER gives 0 - 2 = -2 and PLAY comes first. Names and types are dereferenced
     * on these paths, so they must be non-null there.
     */
    @Override
    public int compareTo(SuggestedGame another)
    {
        if (this.type == another.type)
        {
            if (this.lastActive == null || another.lastActive == null)
                return this.displayName.compareTo(another.displayName);

            if(this.lastActive.equals(another.lastActive))
                return this.displayName.compareTo(another.displayName);

            return this.lastActive.compareTo(another.lastActive);

        }

        return this.type.ordinal() - another.type.ordinal();
    }
    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public String getDisplayName()
    {
        return displayName;
    }
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    public String getPictureUrlMedium()
    {
        return pictureUrlMedium;
    }
    public void setPictureUrlMedium(String pictureUrlMedium)
    {
        this.pictureUrlMedium = pictureUrlMedium;
    }
    public Date getLastActive()
    {
        return lastActive;
    }
    public void setLastActive(Date lastActive)
    {
        this.lastActive = lastActive;
    }
    public SuggestedGameType getType()
    {
        return type;
    }
    public void setType(SuggestedGameType type)
    {
        this.type = type;
    }
    public View getView()
    {
        return view;
    }
    public void setView(View view)
    {
        this.view = view;
    }
    public long getOpponentId()
    {
        return opponentId;
    }
    public void setOpponentId(long opponentId)
    {
        this.opponentId = opponentId;
    }

    /**
     * Declaration order matters, because compareTo uses ordinal; reordering these changes how
     * suggestions sort.
     */
    public static enum SuggestedGameType
    {
        PLAY,
        NUDGE,
        SINGLEPLAYER,
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (int) (opponentId ^ (opponentId >>> 32));
        result = 31 * result + (pictureUrlMedium != null ? pictureUrlMedium.hashCode() : 0);
        result = 31 * result + (lastActive != null ? lastActive.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (view != null ? view.hashCode() : 0);
        return result;
    }
}
