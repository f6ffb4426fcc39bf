package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

/**
 * One message from the drone (camera SDK stand-in): its topic, error type (0 = none, see Code)
 * and its params (null when it has none).
 */
public class NotifyInfo {
    private String topic;
    private String operation;
    private int errorType;
    private Map<String, String> params;

    public NotifyInfo(String topic, String operation, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.operation = operation;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public int getErrorType() {
        return errorType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "NotifyInfo{topic=" + topic + ", op=" + operation + ", errorType=" + errorType
                + ", params=" + params + "}";
    }
}
