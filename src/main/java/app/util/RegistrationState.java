/*
 * Maps the build's fixed registration mode and the stored login info onto one numbered state, and
 * each public check answers a yes/no question from that number. The state is recomputed, and
 * preferences read again, on every call.
 */
package app.util;

import android.content.Context;

import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;

public class RegistrationState {
    /**
     * Fixed to the optional mode, so with this value the state is always 2, 3 or 4 and states 1
     * and 5 never arise.
     */
    private static final String registrationMode = AppConstants.registrationOptional;

    // 1: registration required, 2: not logged in, 3: logged in with a guest address,
    // 4: logged in as a registered user, 5: any other registration mode
    private static int getRegistrationState(Context context) {
        if (registrationMode.equals(AppConstants.registrationRequired)) {
            return 1;
        } else if (registrationMode.equals(AppConstants.registrationOptional)) {
            if (!PrefManager.isLoggedIn(context)) {
                return 2;
            } else if (PrefManager.getUserInfo(context) != null &&
                    ChatUtils.isGuestAddress(PrefManager.getUserInfo(context).getEmail())) {
                return 3;
            } else {
                return 4;
            }
        } else {
            return 5;
        }
    }

    public static boolean isRegistrationDisabled(Context context) {
        return getRegistrationState(context) == 5;
    }

    public static boolean isRegistrationRequired(Context context) {
        return getRegistrationState(context) == 1;
    }

    /**
     * True for registered users and in required mode; guests and logged-out users get false, which
     * sends favourite changes to local storage instead of the server.
     */
    public static boolean isLoginAllowed(Context context) {
        int state = getRegistrationState(context);
        return state == 1 ||
                state == 4;
    }

    public static boolean isTempUser(Context context) {
        int state = getRegistrationState(context);
        return state == 2 ||
                state == 3;
    }

    /**
     * True for every state except 1 and 4.
     */
    public static boolean isRestricted(Context context) {
        int state = getRegistrationState(context);
        return state == 2 ||
                state == 3 ||
                state == 5;
    }
}
