package com.telnetia.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telnetia.app.models.data.FGModel;

import java.util.ArrayList;
import java.util.List;

import app.network.RegisterRequest;
import app.util.PrefsStore;
import db.ActivationApi;

/** Test helper: FG activation as the app's activation screen does it, with a code the stand-in issued at registration. */
public class FgActivation {
    public static void activate(Context context) {
        List<String> codes = new ArrayList<>();
        new RegisterRequest(context, null).register("tester", "tester@example.com", "Tester", "secret", "m", "d1", "", "28.0", "",
                (result, message, session, code) -> codes.add(code));
        await(codes);
        new ActivationApi(context, ActivationApi.getTag()).activate(codes.get(0), (result, message, data) -> codes.add(result + "|" + data));
        await(codes);
        assertEquals("success|" + codes.get(0), codes.get(1));
        // what the activation screen stores on success
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "FG");
        PrefsStore.saveFgSettings(context, new FGModel(codes.get(0)));
        MyApplication.userAgent = "FG";
    }

    private static void await(List<String> replies) {
        int size = replies.size();
        Wait.until(() -> replies.size() > size);
    }
}
