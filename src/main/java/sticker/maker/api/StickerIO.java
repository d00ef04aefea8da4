/*
 * Retrofit endpoints that fetch a node path's JSON as a raw String; each builds the URL as the
 * node segment followed by "/.json".
 */
package sticker.maker.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StickerIO {

    @Headers({"Content-Type: text/html"})
    @GET("{node}/.json?limit=100")
    Call<String> getWallpaperJson(@Path("node") String type);

    @GET("{node}/.json")
    Call<String> getWallpaperJsonForFlair(
            @Path("node") String type,
            @Query("limit") String limit

    );

    /**
     * Adds the flair as query parameter f beside limit.
     */
    @GET("{node}/.json")
    Call<String> getWallpaperJsonForFlair(
            @Path("node") String node,
            @Query("f") String flair,
            @Query("limit") String limit
    );

}
