/*
 * Checks the sharing helper's OpenChooser under Robolectric. Fake share apps are registered with
 * the package manager for an image/png ACTION_SEND, the helper is called with a title, caption,
 * image bytes and name patterns, and the chooser intent the activity started is inspected. The
 * chooser's EXTRA_INTENT is the chosen target, and EXTRA_INITIAL_INTENTS lists the other apps when
 * no pattern matched. The shared image is also read back through the content resolver and compared
 * byte for byte.
 */
package com.zenvanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharingAndroidHelperTest {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private Activity activity;

    @Before
    public void startUnity() throws Exception {
        // FileProvider keeps its paths per process, while Robolectric gives each test a new cache dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // get() keeps the activity, whose shadow records the activities started from it.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Static so UnityHostExample can reuse it. It reads UnityPlayer.currentActivity, so it must
     * run after the activity is built. Apps are registered against this exact action and type, so
     * the helper only finds them with a matching query.
     */
    static void addShareApp(String packageName, String className, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = className;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = packageName;
        // The label is set as a plain string. The ordering test matches the pattern "Chat" against
        // it.
        ri.nonLocalizedLabel = label;
        shadowOf(UnityPlayer.currentActivity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), ri);
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so any peekNextStartedActivity check
     * must come before this call.
     */
    private Intent startedTarget() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void openChooserSharesTheImageAndCaptionOverEveryApp() throws Exception {
        addShareApp("com.facebook.katana", "com.facebook.Share", "Facebook");
        addShareApp("com.example.mail", "com.example.mail.Compose", "Mail");
        addShareApp("com.example.chat", "com.example.chat.Send", "Chat");

        // "absent" matches no app. The test expects the third registered app to become the chooser
        // target and the first two to be offered as initial intents, in registration order.
        SharingAndroidHelper.OpenChooser("Share", "My score", PNG, new String[] {"absent"});

        Parcelable[] initial = shadowOf(activity).peekNextStartedActivity()
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, initial.length);
        // The first app's entry is a LabeledIntent carrying its label and a text/plain type with
        // no stream. The second entry is a plain Intent that does carry the stream.
        LabeledIntent facebook = (LabeledIntent) initial[0];
        assertEquals("com.facebook.Share", facebook.getComponent().getClassName());
        assertEquals("Facebook", facebook.getNonLocalizedLabel().toString());
        assertEquals("text/plain", facebook.getType());
        assertFalse(facebook.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("com.example.mail.Compose", ((Intent) initial[1]).getComponent().getClassName());
        assertTrue(((Intent) initial[1]).hasExtra(Intent.EXTRA_STREAM));

        Intent target = startedTarget();
        assertEquals("com.example.chat.Send", target.getComponent().getClassName());
        assertEquals("image/png", target.getType());
        assertEquals("My score", target.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = target.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.zenvanex.fileprovider", uri.getAuthority());
        // Reading the URI back through the provider and comparing with PNG shows the helper wrote
        // exactly the given bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    @Test
    public void prioritisedPatternsAreTriedInOrderAgainstPackageClassAndLabel() throws Exception {
        addShareApp("com.example.mail", "com.example.mail.Compose", "Mail");
        addShareApp("com.example.chat", "com.example.chat.Send", "Chat");

        // Patterns are tried in order. "absent" fails, and "Chat" matches the chat app's label
        // before "example.mail" would match the mail package, so chat becomes the target.
        SharingAndroidHelper.OpenChooser("Share", "My score", PNG, new String[] {"absent", "Chat", "example.mail"});

        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        // When a pattern matches, no initial intents are attached, even though the mail app is
        // registered.
        assertFalse(chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));
        Intent target = startedTarget();
        assertEquals("com.example.chat.Send", target.getComponent().getClassName());
        assertTrue(target.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookGetsTextOnly() throws Exception {
        addShareApp("com.facebook.katana", "com.facebook.Share", "Facebook");

        // The pattern equals the package name, and the target receives the caption as text/plain
        // with no image stream.
        SharingAndroidHelper.OpenChooser("Share", "My score", PNG, new String[] {"com.facebook.katana"});

        Intent target = startedTarget();
        assertEquals("text/plain", target.getType());
        assertEquals("My score", target.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(target.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noAppStartsNothing() throws Exception {
        // No app is registered, so no pattern can match and nothing is started.
        SharingAndroidHelper.OpenChooser("Share", "My score", PNG, new String[] {"com.example"});

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
