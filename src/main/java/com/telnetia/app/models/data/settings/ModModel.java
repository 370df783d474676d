/*
 * Holds a mod entry from JSON: Arabic and English text plus a link.
 */
package com.telnetia.app.models.data.settings;

public class ModModel {
    private String mod_ar;
    private String mod_en;
    private String mod_url;
    public String getModAr(){
        return mod_ar;
    }
    public String getModEn(){
        return mod_en;
    }
    public String getModUrl(){
        return mod_url;
    }
}
