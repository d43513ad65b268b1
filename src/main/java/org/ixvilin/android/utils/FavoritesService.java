package org.ixvilin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.ixvilin.android.model.Channel;

/**
 * Favourite channels, kept by tvg id in the "favorites" preferences across restarts.
 */
public class FavoritesService {

    private static final String KEY_IDS = "ids";

    private static FavoritesService mInstance;

    private final SharedPreferences mPrefs;

    private FavoritesService(Context context) {
        mPrefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    /**
     * Called once from OTTPApp.onCreate.
     */
    public static void init(Context context) {
        mInstance = new FavoritesService(context);
    }

    public static FavoritesService getInstance() {
        return mInstance;
    }

    public boolean isFavorite(Channel channel) {
        return mPrefs.getStringSet(KEY_IDS, new HashSet<String>()).contains(channel.getTvgId());
    }

    /**
     * Adds the channel, or removes it when it is a favourite already. True when it was added.
     */
    public boolean switchFavorite(Channel channel) {
        // The stored set must not be changed in place.
        Set<String> ids = new HashSet<>(mPrefs.getStringSet(KEY_IDS, new HashSet<String>()));
        boolean added = ids.add(channel.getTvgId());
        if (!added) {
            ids.remove(channel.getTvgId());
        }
        mPrefs.edit().putStringSet(KEY_IDS, ids).apply();
        return added;
    }
}
