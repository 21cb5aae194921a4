/*
 * Builds a promotional message from a V3PromoMessageDto, decides whether it may be shown on a
 * given date, and moves its steps through loading and verification. The static build picks the
 * concrete subclass from the DTO's numeric display point, copies the shared fields, and lets the
 * subclass read its own fields in init. It then builds every step and response against the new
 * message and filters the comma-separated app lists. Only when all of that succeeds does the
 * message leave UNINITIALIZED for INITIALIZED. load, verify and clear each call the same method on
 * every step in list order and then record a new state, while qualify looks only at the shown
 * count, the expiration date and which packages are installed.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.util.LimitedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PromoMessage {
    /**
     * Outcome of qualify, which returns the first check that fails, or CAN_RUN_NOW when none does.
     */
    public enum QualifiedAs {
        CAN_RUN_NOW, CANNOT_RUN_NOW, ALREADY_SHOWN, EXPIRED;

        @Override
        public String toString() {
            // Example: CANNOT_RUN_NOW becomes "cannot run now"; using name() keeps the text in
            // step with the constant.
            return this.name().replace("_", " ").toLowerCase();
        }
    }

    /**
     * Maps the integer sent in a DTO to the subclass to instantiate; UNKNOWN and
     * MAIN_MENU_APP_OPEN carry no class, so building either one fails in getClazz.
     */
    public enum DisplayPoint {
        UNKNOWN(0, null),
        MAIN_MENU_APP_OPEN(1, null),
        APP_ENTRY(10, PromoMessageAppEntry.class),
        END_OF_TURN(20, PromoMessageEndOfTurn.class);

        public Class<? extends PromoMessage> getClazz() throws ExceptionPromo {
            if (clazz == null) {
                throw new ExceptionPromo("Can't instantiate a DisplayPoint of " + this.name());
            }
            return clazz;
        }

        private int value;
        private Class<? extends PromoMessage> clazz;

        private DisplayPoint(int value, Class<? extends PromoMessage> clazz) {
            this.value = value;
            this.clazz = clazz;
        }

        /**
         * Linear scan over all constants; the values are sparse (0, 1, 10, 20), so a value such as
         * 5 is not rounded to a neighbour but throws.
         */
        public static DisplayPoint fromValue(int value) throws ExceptionPromo {
            for (DisplayPoint t : DisplayPoint.values()) {
                if (t.value == value) {
                    return t;
                }
            }
            throw new ExceptionPromo(String.format("Invalid DisplayPoint value %d", value));
        }
    }

    /**
     * Lifecycle recorded by build, load, clear and verify; setState can also set it directly with
     * no check of order.
     */
    public enum State {
        UNINITIALIZED, INITIALIZED, LOAD_COMPLETE, VERIFIED
    }

    /**
     * Throws ExceptionPromo if the display point is unknown or has no class, if steps or responses
     * are null, or if reflection fails, so a half-filled promo is never returned.
     */
    static public PromoMessage build(V3PromoMessageDto promoDto) throws ExceptionPromo {
        try {
            // newInstance needs each subclass to have an accessible no-argument constructor;
            // otherwise the reflection exceptions are caught and wrapped below.
            PromoMessage promo = DisplayPoint.fromValue(promoDto.displayPoint).getClazz().newInstance();

            promo.setCampaignName(promoDto.campaignName);
            promo.setDisplayPoint(promoDto.displayPoint);
            promo.setExpirationDate(promoDto.expirationDate);
            promo.setMessageId(promoDto.messageId);
            promo.setMinimumWaitHours(promoDto.minimumWaitHours);
            promo.setMinimumWaitOpens(promoDto.minimumWaitOpens);
            promo.setMinimumWaitTurns(promoDto.minimumWaitTurns);
            promo.setModifiedDate(promoDto.modifiedDate);
            promo.setPromoId(promoDto.promoId);
            promo.setScheduledDate(promoDto.scheduledDate);
            promo.setSentDate(promoDto.sentDate);

            // allow subclasses to do specific deserialization.
            promo.init(promoDto);

            // This check runs after init, so init may still see null steps; an empty but non-null
            // list passes and yields a promo with no steps.
            if (promoDto.steps == null) {
                throw new ExceptionPromo("Promotions need at least one step");
            }
            for (V3PromoStepDto stepDto : promoDto.steps) {
                // Each step is handed the promo itself, which is why steps are built only after
                // the shared fields and init have run.
                promo.getSteps().add(PromoStep.build(promo, stepDto));
            }

            // As with steps, only null is rejected; an empty responses array is accepted.
            if (promoDto.responses == null) {
                throw new ExceptionPromo("Promotions need at least one response");
            }
            for (V3PromoResponseDto responseDto : promoDto.responses) {
                promo.getResponses().add(PromoResponseAction.build(promo, responseDto));
            }

            if (promoDto.appExclusionList != null) {
                // Example: "com.a.b,,x" splits into three pieces and the empty middle one is
                // dropped; pieces that StringUtils.isNumeric accepts are dropped too. Pieces are
                // not trimmed, so "a, b" keeps " b" with its leading space.
                for (String app : promoDto.appExclusionList.split(",")) {
                    if ((app.length() > 0) && !StringUtils.isNumeric(app)) {
                        promo.appExclusionList.add(app);
                    }
                }
            }

            // Same filtering as the exclusion list; these names drive the inclusion check in
            // qualify.
            if (promoDto.appInclusionList != null) {
                for (String app : promoDto.appInclusionList.split(",")) {
                    if ((app.length() > 0) && !StringUtils.isNumeric(app)) {
                        promo.appInclusionList.add(app);
                    }
                }
            }

            promo.setState(State.INITIALIZED);

            return promo;
        } catch (ExceptionPromo e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw new ExceptionPromo(e.getMessage());
        } catch (InstantiationException e) {
            throw new ExceptionPromo(e.getMessage());
        }
    }

    /**
     * Called by build after the shared fields are set and before steps and responses exist; a
     * subclass may throw to reject the DTO.
     */
    protected abstract void init(V3PromoMessageDto promoDto) throws ExceptionPromo;

    private State state = State.UNINITIALIZED;

    protected List<PromoStep> steps = new ArrayList<PromoStep>();

    protected List<String> appExclusionList = new ArrayList<String>();

    protected List<String> appInclusionList = new ArrayList<String>();

    protected String campaignName;

    protected int displayPoint;

    protected Date expirationDate;

    protected String messageId;

    protected int minimumWaitHours;

    protected int minimumWaitOpens;

    protected int minimumWaitTurns;

    protected Date modifiedDate;

    protected int promoId;

    protected List<PromoResponseAction> responses = new ArrayList<PromoResponseAction>();

    protected Date scheduledDate;

    protected Date sentDate;

    /**
     * Checks in order: already shown, expired, an excluded package installed, an included package
     * missing. Example: with a null expiration date and exclusion list ["x"] where x is installed,
     * the result is CANNOT_RUN_NOW. The minimum-wait and scheduled fields are not consulted here.
     */
    public QualifiedAs qualify(Date date) {
        // Any nonzero count that LimitedEvent holds for the message id counts as shown before, and
        // this check wins over expiry.
        if (LimitedEvent.getCount(getMessageId()) != 0) {
            return QualifiedAs.ALREADY_SHOWN;
        }

        // does not expire:
        if (getExpirationDate() == null) {
            // it is allowed to stay here
        } else if (date.after(getExpirationDate())) {
            // Strictly after: a date equal to the expiration instant still qualifies.
            return QualifiedAs.EXPIRED;
        }

        // Check to see if someone installed the app.
        PackageManager packageManager = Application.getContext().getPackageManager();
        // getPackageInfo returning without an exception means the package is installed; one
        // installed excluded app is enough to block.
        for (String exclusionApp : appExclusionList) {
            try {
                packageManager.getPackageInfo(exclusionApp, 0);
                return QualifiedAs.CANNOT_RUN_NOW;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // Every included app must be installed and the first missing one blocks; an empty list
        // imposes no requirement.
        for (String inclusionApp : appInclusionList) {
            try {
                packageManager.getPackageInfo(inclusionApp, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return QualifiedAs.CANNOT_RUN_NOW;
            }
        }

        return QualifiedAs.CAN_RUN_NOW;
    }

    /**
     * Loads steps in list order; if one throws, later steps are skipped and the state is left
     * unchanged.
     */
    public void load() throws ExceptionPromo {
        for (PromoStep promoStep : steps) {
            promoStep.load();
        }
        state = State.LOAD_COMPLETE;
    }

    /**
     * Returns to INITIALIZED, the state build leaves behind, so load can run again.
     */
    public void clear() throws ExceptionPromo {
        for (PromoStep promoStep : steps) {
            promoStep.clear();
        }
        state = State.INITIALIZED;
    }

    /**
     * Sets VERIFIED only when every step verified without throwing; it does not check that load
     * ran first.
     */
    public void verify() throws ExceptionPromo {
        for (PromoStep promoStep : steps) {
            promoStep.verify();
        }
        state = State.VERIFIED;
    }

    /**
     * Passes this promo to the step; nothing checks that the step is one of this promo's steps.
     */
    public void runStep(PromoStep step, Activity activity) throws ExceptionPromo {
        step.run(this, activity);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Returns the live list; build adds to it directly.
     */
    public List<PromoStep> getSteps() {
        return steps;
    }

    public void setSteps(List<PromoStep> steps) {
        this.steps = steps;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public int getDisplayPoint() {
        return displayPoint;
    }

    public void setDisplayPoint(int displayPoint) {
        this.displayPoint = displayPoint;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMinimumWaitHours() {
        return minimumWaitHours;
    }

    public void setMinimumWaitHours(int minimumWaitHours) {
        this.minimumWaitHours = minimumWaitHours;
    }

    public int getMinimumWaitOpens() {
        return minimumWaitOpens;
    }

    public void setMinimumWaitOpens(int minimumWaitOpens) {
        this.minimumWaitOpens = minimumWaitOpens;
    }

    public int getMinimumWaitTurns() {
        return minimumWaitTurns;
    }

    public void setMinimumWaitTurns(int minimumWaitTurns) {
        this.minimumWaitTurns = minimumWaitTurns;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getPromoId() {
        return promoId;
    }

    public void setPromoId(int promoId) {
        this.promoId = promoId;
    }

    public List<PromoResponseAction> getResponses() {
        return responses;
    }

    public void setResponses(List<PromoResponseAction> responses) {
        this.responses = responses;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }
}
