/*
 * Holds one web ad's link, image, title, target and pixel width and height, parsed from a single
 * delimited string by fromString, which catches every parse error and never returns null.
 */
package com.telnetia.app.Ads.Web;

import app.log.AppLog;

public class WebAdModel {
    private String url;
    private String image;
    private String title;
    private String target;

    private int width;
    private int height;

    public WebAdModel(String url, String image, String title, String target, int width, int height) {
        this.url = url;
        this.image = image;
        this.title = title;
        this.target = target;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves every string null and both sizes 0; fromString returns this when parsing fails.
     */
    public WebAdModel() {
    }

    public static WebAdModel fromString(String string) {
        WebAdModel webAdModel;

        AppLog.info("mira_test: WebAdModel: string = %s", string);

        try {
            // fields are separated by " -;- ", the first one is skipped
            String[] strings = string.split(" -;- ");

            // At least seven parts are needed, for example "x -;- u -;- i -;- t -;- browser -;-
            // 300 -;- 250" gives target browser at 300 by 250; fewer parts or a non-numeric size
            // throws into the catch below.
            webAdModel = new WebAdModel(strings[1], strings[2], strings[3], strings[4], Integer.parseInt(strings[5]), Integer.parseInt(strings[6]));

            AppLog.info("mira_test: WebAdModel: url = %s, image = %s, title = %s", strings[1], strings[2], strings[3]);

        } catch (Throwable e) {
            webAdModel = new WebAdModel();
            AppLog.info("mira_test: WebAdModel: error = %s", e.getMessage());
        }

        return webAdModel;
    }

    public String getTarget() {
        return target;
    }

    public int getHeight() {
        return height;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
