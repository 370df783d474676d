/*
 * One social link entry from JSON: a title, a target URL and an image.
 */
package com.telnetia.app.models.data.settings;

public class SocialModel {
    private String title;
    private String url;
    private String image;
   public String getTitle(){
        return title;
   }
   public String getUrl(){
        return url;
   }
   public String getImage(){
        return image;
   }
}
