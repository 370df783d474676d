package com.telnetia.app.models.data;

import json.core.JsonMapper;

/**
 * Holds a single code string for JSON round trips.
 */
public class FGModel {
    private String code;

    public FGModel(String code) {
        this.code = code;
    }

    public static FGModel fromJson(String json) {
        JsonMapper parser = new JsonMapper();
        return parser.fromJson(json, FGModel.class);
    }


    public static String toJson(FGModel model) {
        JsonMapper parser = new JsonMapper();
        return parser.toJson(model);
    }

    public String getCode() {
        return code;
    }
}
