package com.galrotix.epicentrk.repository.data;

/**
 * First registration step: asks the server to send an SMS code to the phone in userId.
 */
public class RequestFirstRegistrationPojo extends AbstractDataPacket {

    public RequestFirstRegistrationPojo(String type, String userId) {
        super(type, userId);
    }
}
