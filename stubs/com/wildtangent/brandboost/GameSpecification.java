// Stand-in for the WildTangent BrandBoost SDK: which partner, site and game campaigns are for.
package com.wildtangent.brandboost;

public class GameSpecification {
    final String gameName;

    public GameSpecification(String partnerName, String siteName, String gameName) {
        this.gameName = gameName;
    }
}
