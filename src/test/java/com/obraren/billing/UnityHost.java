// The start: does the Unity host's part. It builds an Activity, initializes billing, then calls
// BillingPlugin's public static methods by name, as Unity's AndroidJavaClass.CallStatic does.
// Run it with: mvn -B test -Dtest=UnityHost -Dcalls="queryPrice coin_100;purchaseProduct remove_ads 2"
package com.obraren.billing;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs as a JUnit test so that Robolectric supplies the Android classes; the calls come from the
 * "calls" system property, not from arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Echoes every log line, including the UnityPlayer stub's "Unity" messages, to the console
        // as it happens.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = activity;
        System.out.println("> initializeBilling");
        BillingPlugin.initializeBilling(activity);
        // A missing property gives "", and splitting it, a blank call, or a trailing ';' yields an
        // empty first word, which is skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            callStatic(words[0], words.length - 1, words);
        }
    }

    /**
     * Takes the first public method with this name and argument count, in getMethods order. For
     * "purchaseProduct remove_ads 2" that is count 2, with arguments "remove_ads" and, when the
     * parameter is int, the parsed 2; a non-number there throws NumberFormatException.
     */
    private static void callStatic(String name, int count, String[] words) throws Exception {
        for (Method method : BillingPlugin.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                Object[] args = new Object[count];
                for (int i = 0; i < count; i++) {
                    args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                }
                method.invoke(null, args);
                return;
            }
        }
        // An unknown call fails the whole run instead of being skipped.
        throw new NoSuchMethodException("BillingPlugin." + name + " with " + count + " argument(s)");
    }
}
