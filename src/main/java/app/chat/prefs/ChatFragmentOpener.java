package app.chat.prefs;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telnetia.app.R;

import app.chat.ui.ChatFragment;

public class ChatFragmentOpener {
    /**
     * context must be a FragmentActivity whose layout contains R.id.fragment_container (LiveActivity's side panel), or the cast or the
     * transaction fails. A null context is silently ignored.
     */
    public static void openChat(Context context, String userTo) {
        if (context != null) {
            Fragment chatFragment=new ChatFragment();
            Bundle args = new Bundle();
            args.putString("ATTR_FRIEND", userTo);
            args.putString("activity","ACTIVITY_LIVE");
            chatFragment.setArguments(args);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out )
                    .replace(R.id.fragment_container, chatFragment)
                    .addToBackStack(ChatFragment.class.getSimpleName())
                    .commit();
        }
    }
}
