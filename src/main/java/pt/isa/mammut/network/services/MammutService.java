/*
 * Declares the REST endpoints as a Retrofit 1 interface: each method is a blocking call whose path
 * is relative to the adapter's endpoint, and each returns the raw Response, so callers read the
 * status and parse the body themselves. Path placeholders are filled from the @Path arguments.
 * @Query arguments become URL parameters, and Retrofit 1 leaves out a query parameter whose value
 * is null, so getMaterials can be called without filters. @Body objects are serialised by the
 * adapter's converter.
 */
package pt.isa.mammut.network.services;

import pt.isa.mammut.network.models.CancelJob;
import pt.isa.mammut.network.models.CloseJob;
import pt.isa.mammut.network.models.Login;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface MammutService {

    // Sessions
    @POST("/sessions")
    Response session(@Body Login login);

    // Clients
    @GET("/operations/clients")
    Response getClients();

    /**
     * clientId is a String here but an int in getClient; either is substituted as text into the
     * path.
     */
    @GET("/operations/clients/{clientId}/materials")
    Response getClientMaterials(@Path("clientId") String clientId);

    @GET("/clients/{id}")
    Response getClient(@Path("id") int clientId);

    // Jobs
    @GET("/operations/jobs/malfunctions")
    Response getMalfunctions(@Query("active") boolean active);

    /**
     * The job id goes into the path and the CloseJob object is sent as the PUT body.
     */
    @PUT("/operations/jobs/{id}/close")
    Response closeJob(@Path("id") int id, @Body CloseJob body);

    /**
     * Same shape as closeJob, with a CancelJob body on the cancel sub-path.
     */
    @PUT("/operations/jobs/{id}/cancel")
    Response cancelJob(@Path("id") int id, @Body CancelJob body);

    @GET("/operations/jobs/{id}")
    Response getJob(@Path("id") int id);

    @GET("/operations/jobs")
    Response getJobs();

    @GET("/operations/jobs/types")
    Response getJobTypes();

    // Materials
    @GET("/operations/materials")
    Response getMaterials(@Query("isActive") Boolean isActive,
                          @Query("Types")  String types);

    @GET("/operations/materials/types")
    Response getMaterialsTypes();

    // TanksTypes
    @GET("/tanktypes")
    Response getTankType();

    // DeviceTypes
    @GET("/devices/types")
    Response getDeviceType();

    // Sensors Types
    @GET("/sensortypes")
    Response getSensorTypes();

    // Unit Types
    @GET("/units/types")
    Response getUnitTypes();

    // Images
    @GET("/operations/jobs/{id}/photos")
    Response getPhotos(@Path("id") int id);
    /**
     * Sends a multipart request whose single part is named "MammutPhoto". TypedFile supplies both
     * the MIME type and the file contents, and the path uses "photo" where the read endpoint above
     * uses "photos".
     */
    @Multipart
    @POST("/operations/jobs/{id}/photo")
    Response postPhotos(@Path("id") int id, @Part("MammutPhoto") TypedFile file);

    //Users
    @GET("/users/me")
    Response getUserMe();

}
