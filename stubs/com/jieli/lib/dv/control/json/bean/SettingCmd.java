package com.jieli.lib.dv.control.json.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** One command for the drone (camera SDK stand-in): topic, operation ("PUT"/"GET"), params. */
public class SettingCmd {
    private String topic;
    private String operation = "PUT";
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public void setParams(Map<String, String> map) {
        params.putAll(map);
    }
}
