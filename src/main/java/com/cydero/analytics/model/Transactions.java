/*
 * Builds a list of Tracker.Transaction items by chained calls: each and() appends one item and
 * returns the same list so further calls can follow.
 */
package com.cydero.analytics.model;

import com.cydero.analytics.Tracker;

import java.util.ArrayList;

/**
 * Fluent list of items for Tracker.trackGameTransaction.
 */
public class Transactions extends ArrayList<Tracker.Transaction> {

    public Transactions and(String key, int quantity) {
        add(new Tracker.Transaction(key, quantity));
        return this;
    }

    public Transactions and(String key, int quantity, int balance) {
        add(new Tracker.Transaction(key, quantity, balance));
        return this;
    }
}
