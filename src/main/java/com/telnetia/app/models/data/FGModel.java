/*
 * Wraps a single code string and converts it to and from JSON with Gson.
 */
package com.telnetia.app.models.data;

import com.google.gson.Gson;

public class FGModel {
    private String code;

    public FGModel(String code) {
        this.code = code;
    }

    public static FGModel fromJson(String json) {
        Gson parser = new Gson();
        return parser.fromJson(json, FGModel.class);
    }


    public static String toJson(FGModel model) {
        Gson parser = new Gson();
        return parser.toJson(model);
    }

    public String getCode() {
        return code;
    }
}
