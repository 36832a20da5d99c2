package com.lordemex.util;

import java.security.KeyStore;

/**
 * The client key store, its password and the trust store were held in a native library that is
 * not in the source tree. Nothing of them is known here, so every method gives null: BaseApi then
 * builds its SSL context with no client key and the platform's trust store.
 */
public class NativeLib {

    /** Client key store: none. */
    public static KeyStore getStore1() {
        return null;
    }

    /** Password of the client key store: none. */
    public static char[] getKeyArray1() {
        return null;
    }

    /** Trust store used below API 24: none. */
    public static KeyStore getStore2() {
        return null;
    }
}
