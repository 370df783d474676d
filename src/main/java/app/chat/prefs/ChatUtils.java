/*
 * Static helpers for the chat layer that share no state. They build chat ids from email addresses,
 * copy a message to the clipboard as one line of text, check for blank strings, emails and guest
 * addresses, make random suffixes, and print counts in compact form.
 */
package app.chat.prefs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.telnetia.app.chat.model.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class ChatUtils {

    public static String toChatId(String email) {
        return email.replace("@", "_") + "_stagecast3";
    }

    public static void copyMessageToClipboard(Activity context, MessageModel model) {

        if (context != null) {
            // Formats with the device locale and default time zone, so the same message copies
            // differently on other devices.
            String deviceLocalTime = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault()).format(model.getCreatedAt());

            String text = model.getText();
            // A message with null text is copied with this placeholder, so the line always has a
            // body.
            if (text == null) {
                text = "[attachment]";
            }
            String data = String.format(Locale.getDefault(), "%s: %s (%s)", model.getUser().getName(), text, deviceLocalTime);

            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("StageCast", data);

            // getSystemService can return null, and then nothing is copied.
            if (manager != null) {
                manager.setPrimaryClip(clip);
            }
        }
    }

    public static boolean isBlank(String input) {
        return input == null || input.trim().isEmpty();
    }

    public static String generateRandomSuffix() {
        // Gives "_<0..99999>_<epoch millis>", for example "_42_" followed by the current millis.
        return String.format(Locale.ENGLISH, "_%d_%d", new Random().nextInt(100000),
                Calendar.getInstance().getTimeInMillis());
    }

    public static boolean isGuestAddress(String address) {
        // A plain substring check anywhere in the address; a null address throws.
        return address.contains("@notloggedin.com");
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String formatCount(long value) {
        if (value < 1000) return value + "";
        // Finds the power of 1000 from logarithms: 1500 gives log(1500)/log(1000) ≈ 1.06, so exp
        // is 1, the value is 1.5 and the result is "1.5K"; 2000 gives "2.0K", which the replace
        // turns into "2K".
        int exp = (int) (Math.log(value) / Math.log(1000));
        return String.format(Locale.ENGLISH, "%.1f%c", value / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1)).replace(".0", "");
    }
}
