// Stand-in for the billing SDK's mm.purchasesdk.a_2 (the purchase listener); written from this project's callers.
package mm.purchasesdk;

import java.util.HashMap;

/** Results from b_2, given on the main thread. */
public interface a_2 {

    /** Order result: the code and the order's details. */
    void a(int code, HashMap map);

    /** Init result. */
    void a(int code);

    /** Query result. */
    void b(int code, HashMap map);

    /** Unsubscribe result. */
    void b(int code);
}
