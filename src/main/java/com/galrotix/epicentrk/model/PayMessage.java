package com.galrotix.epicentrk.model;

import java.util.Objects;

/**
 * A payment push: the amount credited and the new balance, both in hundredths.
 */
public class PayMessage {
    private final int amount;
    private final int balance;

    public PayMessage(int amount, int balance) {
        this.amount = amount;
        this.balance = balance;
    }

    public int getAmount() {
        return amount;
    }

    public int getBalance() {
        return balance;
    }

    @Override
    public int hashCode() {
        return Objects.hash(amount, balance);
    }

    @Override
    public String toString() {
        return "PayMessage{amount=" + amount + ", balance=" + balance + '}';
    }
}
