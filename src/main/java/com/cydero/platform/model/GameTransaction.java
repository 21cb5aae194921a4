package com.cydero.platform.model;

/**
 * One item of a game transaction: its quantity and the balance after it.
 */
public class GameTransaction {
    private final String item;
    private final int quantity;
    private final int balance;

    public GameTransaction(String item, int quantity, int balance) {
        this.item = item;
        this.quantity = quantity;
        this.balance = balance;
    }

    public String getItem() {
        return item;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getBalance() {
        return balance;
    }
}
