/*
 * Keeps one lazily created instance that, after init, caches the activities able to take a
 * plain-text ACTION_SEND, minus a package exclusion list, with a synthetic entry lacking
 * activityInfo appended last. Static helpers build an explicit share intent for a chosen entry,
 * and find and launch the Facebook app directly. getResolveInfoList returns null until init has
 * run.
 */
package com.milelor.keyon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.milelor.keyon.R;

import java.util.ArrayList;
import java.util.List;

public class ShareProviderLib {

    private List<ResolveInfo> list;
    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static ShareProviderLib instance;

    private Context mContext;

    private ShareProviderLib() {

    }

    public static ShareProviderLib getInstance() {
        if (instance == null) {
            instance = new ShareProviderLib();
        }
        return instance;
    }

    /**
     * Re-queries the package manager on each call and replaces the cached list.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        this.list = getEnabledShareApp(mContext);
    }

    public List<ResolveInfo> getResolveInfoList() {
        return list;
    }

    public void setResolveInfoList(List<ResolveInfo> list) {
        this.list = list;
    }

    /**
     * Has a null activityInfo, so it names no app: startShareFacebookApp skips it, while
     * createIntent, isBlackListed and checkApp would throw on it, so callers must test
     * activityInfo first.
     */
    public ResolveInfo CopyTextInfo() {
        ResolveInfo text = new ResolveInfo();
        text.activityInfo = null;
        text.icon = R.drawable.ic_accept_call;
        text.labelRes = R.string.accepted;
        return text;
    }

    public List<ResolveInfo> getEnabledShareApp(Context context) {
        List<ResolveInfo> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");


        List<ResolveInfo> allActivities;
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit share intent could launch.
        allActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        ArrayList<String> blackList = getBlackList();
        for (ResolveInfo temp : allActivities) {
            if (temp != null) {
                if (!isBlackListed(temp, blackList)) {
                    list.add(temp);
                }

            }
        }

        // Added after the filter loop, so it always sits last and is never passed to
        // isBlackListed, which would dereference its null activityInfo.
        list.add(CopyTextInfo());

        return list;
    }

    /**
     * Packages here are matched by exact name; a new list is built on each call.
     */
    private ArrayList<String> getBlackList() {
        ArrayList<String> blackList = new ArrayList<>();
        blackList.add("com.android.bluetooth");
        blackList.add("com.facebook.katana");
        return blackList;
    }

    private ArrayList<String> getWhiteAppList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.facebook.katana");
        list.add("com.google.android.gm");
        list.add("com.zing.zalo");
        list.add("com.skype.raider");
        list.add("com.twitter.android");
        list.add("jp.naver.line.android");
        list.add("com.facebook.orca");
        list.add("com.whatsapp");
        list.add("com.google.android.apps.plus");
        list.add("com.google.android.talk");
        list.add("com.viber.voip");
        list.add("com.android.email");
        list.add("com.android.mms");
        list.add("com.android.sms");
        list.add("vnd.android-dir/mms-sms");
        return list;
    }

    /**
     * Uses equals on the package name, so a name only containing a listed entry is not excluded.
     */
    public boolean isBlackListed(ResolveInfo info, ArrayList<String> blackList) {
        return blackList.contains(info.activityInfo.packageName);
    }

    /**
     * True only for an exact match on one of the two package names.
     */
    public static boolean checkApp(ResolveInfo i) {
        if (i.activityInfo.packageName.equals("com.google.android.gm"))
            return true;

        if (i.activityInfo.packageName.equals("com.google.android.apps.plus")) {
            return true;
        }
        return false;
    }

    /**
     * setClassName makes the intent explicit, so only the chosen activity receives it; the stream
     * extra is added only for a non-null uri.
     */
    public static Intent createIntent(Uri uri, ResolveInfo i, String subject, String message) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setClassName(i.activityInfo.packageName, i.activityInfo.name);
        if (uri != null)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        return shareIntent;
    }

    /**
     * Matches with contains, so any package whose name includes the Facebook package string
     * qualifies, and the first one found launches with the stop_share string as subject. Any
     * exception from the query or the launch is swallowed and reported as false.
     */
    public static boolean shareFacebookApp(Activity activity, String message) {
        try {
            PackageManager pm = activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            List<ResolveInfo> allActivities;
            allActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo temp : allActivities) {
                if (temp != null) {
                    if (temp.activityInfo.packageName.contains("com.facebook.katana")) {
                        startShareFacebookApp(activity, temp, activity.getString(R.string.stop_share), message);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Same scan as the overload above, but the caller supplies the subject.
     */
    public static boolean shareFacebookApp(Activity activity, String title, String message) {
        try {
            PackageManager pm = activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            List<ResolveInfo> allActivities;
            allActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo temp : allActivities) {
                if (temp != null) {
                    if (temp.activityInfo.packageName.contains("com.facebook.katana")) {
                        startShareFacebookApp(activity, temp, title, message);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Request code 1234 returns in the activity's onActivityResult; an entry without activityInfo,
     * such as the CopyTextInfo one, launches nothing.
     */
    public static void startShareFacebookApp(Activity activity, ResolveInfo i, String title, String link) {
        if (i.activityInfo != null)
            activity.startActivityForResult(createIntent(null, i, title, link), 1234);
    }

}
