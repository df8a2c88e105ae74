// Stand-in for the Meiqia customer chat SDK (not served by any registry): its init callback.
package com.meiqia.core.d;

public interface m {
    void a(String clientId);

    void a(int code, String message);
}
