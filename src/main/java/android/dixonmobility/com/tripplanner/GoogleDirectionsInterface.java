package android.dixonmobility.com.tripplanner;

import android.dixonmobility.com.tripplanner.models.googleDirections.DirectionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The Google Directions API. origin and destination are "lat,lng"; the times are seconds since the
 * epoch, and only one of them is given (Retrofit leaves out a null query value).
 */
public interface GoogleDirectionsInterface {

    @GET("https://maps.googleapis.com/maps/api/directions/json")
    Call<DirectionsResponse> getDirections(@Query("origin") String origin,
                                           @Query("destination") String destination,
                                           @Query("mode") String mode,
                                           @Query("departure_time") Long departureTime,
                                           @Query("arrival_time") Long arrivalTime,
                                           @Query("key") String key);
}
