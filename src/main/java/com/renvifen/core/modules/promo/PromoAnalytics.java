/*
 * Builds the analytics parameters for an action taken on one step of a promo message. It records
 * the action name and lets the action add its own parameters. It then adds the display type,
 * whether the step is first or last, every step name, and the promo and message ids.
 */
package com.renvifen.core.modules.promo;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.util.analytics.Params;

import java.util.ArrayList;

public class PromoAnalytics {
    private static final String TAG = PromoAnalytics.class.getCanonicalName();


    /**
     * Builds the analytics params describing the action taken on a step of a promo message.
     */
    public static Params getAnalyticsParams(PromoMessage msg, PromoStep step, PromoResponseAction action){
        Params params = new Params();

        params.put("ActionClicked", action.getIosActionName());

        // The action adds its own entries here, and the fixed keys written afterwards overwrite
        // any it shares with them.
        action.setAnalyticsParameters(params);

        try{
            // If the display type is not recognised, ExceptionPromo is swallowed and DisplayType
            // is simply left out of the params.
            params.put("DisplayType", PromoStep.DisplayType.fromValue(step.displayType).getIosName());
        }catch(ExceptionPromo e){

        }
        // An empty step list makes steps[0] throw ArrayIndexOutOfBoundsException, so a message
        // must have at least one step.
        PromoStep[] steps = msg.getSteps().toArray(new PromoStep[]{});
        // Compares by reference, so only the exact step object taken from the message counts as
        // first or last.
        params.put("InitialStep", steps[0] == step);
        params.put("FinalStep",   steps[steps.length - 1] == step);
        ArrayList<String> finalArray = new ArrayList<>();
        // For example, steps named a and b produce the string ["a","b"].
        for(PromoStep s : steps){
            finalArray.add("\"" + s.getName() + "\"");
        }
        //Step names are sent as a bracketed list of quoted strings
        params.put("PromoSteps"       , "[" + StringUtils.join(finalArray, ",") + "]");
        params.put("PromoId"          , msg.getPromoId());
        params.put("Name"             , step.getName());
        params.put("MessageId"        , msg.getMessageId());

        return params;
    }
}
