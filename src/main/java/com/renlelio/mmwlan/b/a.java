package com.renlelio.mmwlan.b;

public final class a {
    private String a;
    private String b;
    private String c;
    private String d;

    public a(){
        a = "";
        b = "";
        c = "";
        d = "";
    }

    public final void a(String imei) {
        this.a = imei;
    }

    public final void b(String imsi) {
        this.b = imsi;
    }

    public final void c(String filePath) {
        this.d = filePath;
    }

    @Override
    public final String toString() {
        return "DeviceInfo ( " + super.toString() + "    strImei = "
                + a + "    strImsi = " + b + "    strMac = "
                + c + "    filePath = " + d + "     )";
    }
}
