package com.valrera.android.xsbusi.bridge;

/**
 * The game's side of the SDK: each answer goes to it by name with a JSON body.
 */
public interface XSBridge {
    /**
     * name is the callback, such as "redpacket_config"; json is its body.
     */
    void XSSdkCallback(String name, String json);
}
