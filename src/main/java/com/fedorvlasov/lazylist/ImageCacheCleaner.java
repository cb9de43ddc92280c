/*
 * Clears the ImageLoader cache when a stored due date is reached, keeping that date under
 * "next_clear_cache" in the private "MyPref" preferences. The first call only schedules a due date
 * one day ahead. Later calls compare today and the due date with times dropped, and when the date
 * has come they clear the cache and schedule the next due date a day ahead.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class ImageCacheCleaner {
    private Context context;
    private SharedPreferences sharedPreferences;

    public ImageCacheCleaner(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public void clearImageCache() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 0 means no due date has been stored yet.
        Long clearCache = sharedPreferences.getLong("next_clear_cache", 0);
        boolean verificou = clearCache != 0;
        if (verificou) {
            Date hoje = getDateWithoutTime(new Date());
            Date nextCache = getDateWithoutTime(new Date(clearCache));

            // Both dates are cut to midnight, so a due date stored as tomorrow at 15:00 is met by
            // any call from tomorrow at 00:00 on.
            if (hoje.getTime() >= nextCache.getTime()) {
                new ImageLoader(context).clearCache();
                editor.putLong("next_clear_cache", getNextClearCacheDate().getTime());
                editor.commit();
            }
        } else {
            // On the first run nothing is cleared; only the first due date is stored.
            editor.putLong("next_clear_cache", getNextClearCacheDate().getTime());
            editor.commit();
        }
    }

    private Date getDateWithoutTime(Date date) {
        final Calendar calendar = Calendar.getInstance();
        // A null date falls back to the current moment.
        calendar.setTime(date == null ? new Date() : date);
//        set all the time unit fields to zero.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private Date getNextClearCacheDate() {
        final Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day, which the comparison later drops.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
