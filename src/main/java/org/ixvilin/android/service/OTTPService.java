package org.ixvilin.android.service;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The EPG server, on the urlEpg preference. Bodies come back as String (StringConverter).
 */
public interface OTTPService {

    /**
     * A JSON object: tvg id -> the programme on air now.
     */
    @GET("/channel_now")
    void getChannelNow(Callback<String> callback);

    /**
     * Any path on the server, kept as given (its slashes are not encoded), e.g. "channel/101".
     */
    @GET("/{path}")
    void getArchive(@Path(value = "path", encode = false) String path, Callback<String> callback);
}
