// Stand-in for the MobileAppTracker (MAT) SDK's event item.
package com.mobileapptracker;

public class MATEventItem {
    public final String item;
    public final int quantity;
    public final double unitPrice;
    public final double revenue;
    public final String attribute1;
    public final String attribute2;
    public final String attribute3;
    public final String attribute4;
    public final String attribute5;

    public MATEventItem(String item, int quantity, double unitPrice, double revenue, String attribute1,
                        String attribute2, String attribute3, String attribute4, String attribute5) {
        this.item = item;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.revenue = revenue;
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
        this.attribute3 = attribute3;
        this.attribute4 = attribute4;
        this.attribute5 = attribute5;
    }
}
