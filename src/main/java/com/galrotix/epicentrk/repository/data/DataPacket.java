package com.galrotix.epicentrk.repository.data;

/**
 * A request that RequestSignatureManager can sign: getBody() is the signed text, and the
 * signature goes back through setSignature.
 */
public interface DataPacket {

    String getBody();

    void setSignature(String signature);
}
