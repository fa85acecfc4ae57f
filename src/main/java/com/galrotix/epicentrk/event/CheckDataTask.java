/*
 * Holds one code string, taken from the constructor's qr argument.
 */
package com.galrotix.epicentrk.event;

public class CheckDataTask {

    private String code;

    public CheckDataTask(String qr) {
        this.code = qr;
    }

    public String getCode() {
        return code;
    }
}
