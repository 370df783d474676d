/*
 * Represents one backup stream as a url and agent pair, with a text format for storing lists.
 * Entries are joined as "url -- agent" and each one is followed by " -;- ". parseList and
 * listToString convert between that text and the list, and LiveModel uses them to rewrite backup
 * URLs.
 */
package com.telnetia.app.models.data;

import java.util.ArrayList;

import app.log.AppLog;

public class BackupLiveModel {
    private String url;
    private String agent;

    public BackupLiveModel(String url, String agent) {
        this.url = url;
        this.agent = agent;
    }


    // ----------------------------------------------------------------------------------------
    // basic
    // ----------------------------------------------------------------------------------------


    public static ArrayList<BackupLiveModel> parseList(String back) {
        ArrayList<BackupLiveModel> models = new ArrayList<>();

        try {
            // Splits on the exact separator with its spaces. Example: "a -- x -;- b -- y -;- "
            // gives "a -- x" and "b -- y", because String.split drops trailing empty strings.
            String[] backups = back.split(" -;- "); // get every channel separate
            for (String backup : backups) {
                String[] backupChild = backup.split(" -- "); // separate url and agent
                String url = backupChild[0]; // url part
                // An entry without " -- " throws here; the catch ends the loop and keeps the
                // entries parsed before it. A null input is also caught and returns an empty list.
                String agent = backupChild[1]; // agent part
                models.add(new BackupLiveModel(url, agent)); // add to arrayList
                AppLog.info("dev_test: BackupLiveModel: url = %s, agent = %s", url, agent);
            }

        } catch (Throwable e) {
            AppLog.info("dev_test: BackupLiveModel: error = %s", e.getMessage());
        }

        return models;
    }

    /**
     * Every entry, including the last, is followed by " -;- "; parseList accepts that trailing
     * separator. A null url or agent is written as the text "null".
     */
    public static String listToString(ArrayList<BackupLiveModel> models) {

        StringBuilder back = new StringBuilder();
        try {
            for (BackupLiveModel model : models) {

                back.append(model.getUrl());
                back.append(" -- ");
                back.append(model.getAgent());
                back.append(" -;- ");
            }

        } catch (Throwable e) {
            AppLog.info("dev_test: convertToArrayListModel: error = %s", e.getMessage());
        }

        return back.toString();
    }
    // ----------------------------------------------------------------------------------------
    // accessors
    // ----------------------------------------------------------------------------------------

    public String getAgent() {
        return agent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // ----------------------------------------------------------------------------------------
    // overrides
    // ----------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackupLiveModel)) {
            return false;
        }
        BackupLiveModel other = (BackupLiveModel) obj;

        // Two entries are equal only when both the url and the agent match exactly.
        if (!url.equals(other.url) || !agent.equals(other.agent)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the url and agent hashes.
        int result = 0;
        result += url == null ? super.hashCode() : url.hashCode();
        result += agent == null ? super.hashCode() : agent.hashCode();
        return result;
    }
}
