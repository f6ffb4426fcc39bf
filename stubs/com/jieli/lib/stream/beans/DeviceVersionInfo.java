package com.jieli.lib.stream.beans;

/** The drone's version description (stand-in of com.jieli.lib.stream), see ParseHelper. */
public class DeviceVersionInfo {
    private String firmwareVersion;
    private String productType;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
