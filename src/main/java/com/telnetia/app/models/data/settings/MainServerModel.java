/*
 * One main server URL with a checked flag that starts false and can be changed after parsing.
 */
package com.telnetia.app.models.data.settings;

public class MainServerModel {
   private String url;
   private boolean checked = false;

   public String getUrl(){
      return url;
   }

   public boolean isChecked() {
      return checked;
   }
   public void setChecked(boolean checked) {
      this.checked = checked;
   }
}
