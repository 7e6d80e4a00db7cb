package com.belsano.helper;

import java.util.Collections;
import java.util.Map;

/**
 * Receives a result code and its values from the SDK.
 */
public interface NBResult {
    Map<String, String> DEFAULT_RESULT = Collections.emptyMap();

    void onResult(int nbResultCode, Map<String, String> result);
}
