/*
 * Holds IMEI, IMSI and MAC strings plus a file path, all starting empty; setters a, b and c fill
 * the IMEI, the IMSI and the path, and toString prints all four values.
 */
package com.renlelio.mmwlan.b;

public final class a {
    private String imei;
    private String imsi;
    private String mac;
    private String filePath;

    public a(){
        imei = "";
        imsi = "";
        mac = "";
        filePath = "";
    }

    public final void a(String imei) {
        this.imei = imei;
    }

    public final void b(String imsi) {
        this.imsi = imsi;
    }

    public final void c(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final String toString() {
        return "DeviceInfo ( " + super.toString() + "    strImei = "
                + imei + "    strImsi = " + imsi + "    strMac = "
                + mac + "    filePath = " + filePath + "     )";
    }
}
