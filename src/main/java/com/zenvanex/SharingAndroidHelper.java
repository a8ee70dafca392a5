/*
 * Writes image bytes to a cache file, exposes it as a FileProvider content URI, and opens a share
 * chooser for it. OpenChooser first resolves every activity that accepts a PNG send. It then
 * either targets the first app matching a priority pattern, or builds one labelled intent per
 * resolved app. Each targeted intent carries the caption text and, except for packages caught by a
 * fixed name check, the image URI with read and write grants. Unity's current activity supplies
 * the package, cache directory and package manager, and starts the chooser.
 */
package com.zenvanex;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SharingAndroidHelper {

    /**
     * The file name is fixed, so each share overwrites the previous image. The authority, the
     * package name plus ".fileprovider", must match a FileProvider declared for the app, and the
     * cache path must be covered by its paths config, or getUriForFile throws.
     */
    static Uri CreateFileAndGetUri(byte[] imageData) throws IOException {
        String authority = UnityPlayer.currentActivity.getPackageName() + ".fileprovider";

        String imagePath = UnityPlayer.currentActivity.getCacheDir().getCanonicalPath() + "/image/";
        new File(imagePath).mkdirs();
        File newFile = new File(imagePath, "shareImage.png");

        FileOutputStream out = new FileOutputStream(newFile);
        out.write(imageData);
        out.close();

        return FileProvider.getUriForFile(UnityPlayer.currentActivity, authority, newFile);
    }

    /**
     * Open a share dropdown list.
     *
     * @param title          chooser title.
     * @param shareText      caption text.
     * @param shareImage     image to share.
     * @param prioritisePkgs text matched against package name, class name or label of apps to prioritise, eg. "com.facebook.katana".
     */
    public static void OpenChooser(String title, String shareText, byte[] shareImage, String[] prioritisePkgs) throws IOException {

        // The file is written before any app is resolved, so an IOException here aborts the share
        // before anything is shown.
        Uri thisUri = CreateFileAndGetUri(shareImage);

        Intent shareIntent = new Intent();

        //Set up the intent
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        //Create a chooser
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        // Activities are resolved against the PNG send intent before any stream is attached. The
        // list order decides which app FindPriorityRi returns first and which intent becomes the
        // chooser base.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        ResolveInfo priorityRi = null;
        // Patterns are tried in array order, and the first one that matches any app wins. An empty
        // array leads straight to the full list below.
        for (int i = 0; i < prioritisePkgs.length; i++) {
            priorityRi = FindPriorityRi(pm, resInfo, prioritisePkgs[i]);
            if (priorityRi != null)
                break;
        }

        if (priorityRi != null) {
            //priority app exists, share to it directly
            String packageName = priorityRi.activityInfo.packageName;
            String className = priorityRi.activityInfo.name;
            Intent prioIntent = new Intent(shareIntent);
            ComponentName comp = new ComponentName(packageName, className);
            prioIntent.setComponent(comp);
            // Matching packages get a text-only intent with no stream extra or URI grants, so they
            // receive only the caption.
            if (packageName.contains("facebook")) {
                prioIntent.setType("text/plain");
            } else {
                prioIntent.setType("image/png");
                // setFlags replaces all flags with the read grant before addFlags adds the write
                // grant.
                prioIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                prioIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                prioIntent.putExtra(Intent.EXTRA_STREAM, thisUri);
            }

            Intent chooserIntent = Intent.createChooser(prioIntent, title);
            UnityPlayer.currentActivity.startActivity(chooserIntent);
        } else {
            List<LabeledIntent> targetedIntents = new ArrayList<LabeledIntent>();
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent targetedShareIntent = new Intent(shareIntent);
                ComponentName comp = new ComponentName(packageName, className);
                targetedShareIntent.setComponent(comp);
                if (packageName.contains("facebook")) {
                    targetedShareIntent.setType("text/plain");
                } else {
                    targetedShareIntent.setType("image/png");
                    targetedShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetedShareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, thisUri);
                }
                targetedIntents.add(new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
            }

            // With no app able to receive a PNG send, the method returns without showing anything.
            if (targetedIntents.size() == 0)
                return;
            //Select the last item in the list to be the "Main" one that the
            //Chooser will always put in the primary position, and use that
            //one as the base intent
            Intent chooserIntent = Intent.createChooser(targetedIntents.remove(targetedIntents.size() - 1), title);
            // For example, with resolved apps A, B and C, C's intent was removed above as the
            // chooser base, and A and B are added here as extra initial entries.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedIntents.toArray(new LabeledIntent[targetedIntents.size()]));
            UnityPlayer.currentActivity.startActivity(chooserIntent);
        }
    }

    /**
     * Returns the first resolved activity, in list order, whose package name, class name or loaded
     * label contains pkgName as a case-sensitive substring. Returns null if none does. Each label
     * is loaded through the package manager during the scan.
     */
    static ResolveInfo FindPriorityRi(PackageManager pm, List<ResolveInfo> resInfo, String pkgName) {
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            String label = ri.loadLabel(pm).toString();
            if (packageName.contains(pkgName) || className.contains(pkgName) || label.contains(pkgName))
                return ri;
        }
        return null;
    }

}
