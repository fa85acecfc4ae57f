/*
 * Carries a saved card's number, type, holder passport, sender and receiver names and owning
 * partner, and BankCardDao persists it.
 */
package com.galrotix.epicentrk.repository.data;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A bank card the user saved for a partner's payments (greenDAO entity, table BANK_CARD).
 * cardType is 0, 1 or 2. Equality is identity: the session's identity scope gives one object per
 * row.
 */
@Entity
public class BankCard {
    /**
     * Null until the card is inserted; the DAO then sets it from the new row id.
     */
    @Id(autoincrement = true)
    Long id;
    String cardNumber;
    int cardType;
    String holderPassport;
    String senderFirstName;
    String senderLastName;
    /**
     * The receiver names have no constructor parameter or setter. Outside this package they stay
     * null unless BankCardDao fills them from a stored row.
     */
    String receiverFirstName;
    String receiverLastName;
    /**
     * Stays 0 until setPartnerID is called, and it is stored in a NOT NULL column, so a card with
     * no partner assigned saves 0.
     */
    int partnerID;

    public BankCard(String cardNumber, int cardType, String holderPassport, String senderFirstName, String senderLastName) {
        this.cardNumber = cardNumber;
        this.cardType = cardType;
        this.holderPassport = holderPassport;
        this.senderFirstName = senderFirstName;
        this.senderLastName = senderLastName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getCardType() {
        return cardType;
    }

    public String getHolderPassport() {
        return holderPassport;
    }

    public String getSenderFirstName() {
        return senderFirstName;
    }

    public String getSenderLastName() {
        return senderLastName;
    }

    public String getReceiverFirstName() {
        return receiverFirstName;
    }

    public String getReceiverLastName() {
        return receiverLastName;
    }

    public int getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(int partnerID) {
        this.partnerID = partnerID;
    }
}
