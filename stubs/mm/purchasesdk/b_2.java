// Stand-in for the billing SDK's mm.purchasesdk.b_2 (the purchase service); written from this project's callers.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * The purchase service. There is no billing backend: every order answers unpaid
 * (ORDER_UNPAID), unless a test has called setPaidForTest(true). Results are posted to the
 * main thread, as a real service would post them.
 */
public final class b_2 {
    private static final int INIT_OK = 100;
    private static final int INIT_NO_APP_INFO = 110;
    private static final int ORDER_PAID = 102;
    private static final int ORDER_UNPAID = 401;
    private static final b_2 INSTANCE = new b_2();
    private static volatile boolean paidForTest;

    private String appId;
    private String appKey;
    private int orders;

    private b_2() {
    }

    public static b_2 a() {
        return INSTANCE;
    }

    /**
     * Tests only: makes later orders answer paid (true) or unpaid again (false). Nothing in the
     * app or its start calls this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** The reason text for a result code. */
    public static String a(int code) {
        switch (code) {
            case INIT_OK:
                return "初始化成功";
            case INIT_NO_APP_INFO:
                return "初始化失败：未设置应用信息";
            case ORDER_PAID:
                return "订购成功";
            case ORDER_UNPAID:
                return "订购失败：未付费";
            default:
                return "未知结果（" + code + "）";
        }
    }

    /** Sets the app's billing id and key. */
    public void a(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Initialises; the listener gets INIT_OK, or INIT_NO_APP_INFO if the app info is missing. */
    public void a(Context context, a_2 listener) {
        int code = appId == null || appKey == null ? INIT_NO_APP_INFO : INIT_OK;
        post(() -> listener.a(code));
    }

    /** Orders the item with that pay code; the listener gets the order result. */
    public void a(Context context, String paycode, a_2 listener) {
        boolean paid = paidForTest;
        HashMap<String, String> result = new HashMap<>();
        result.put("Paycode", paycode);
        if (paid) {
            synchronized (this) {
                orders++;
                result.put("OrderId", "test-order-" + orders);
            }
        }
        int code = paid ? ORDER_PAID : ORDER_UNPAID;
        post(() -> listener.a(code, result));
    }

    private static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
