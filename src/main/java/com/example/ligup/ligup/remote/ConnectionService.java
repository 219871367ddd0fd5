/*
 * Declares the app's remote REST API as a Retrofit 1 interface, with one HTTP request per method
 * on a path under /rest. No method returns a value: each runs asynchronously and hands either the
 * parsed response object or an error to the Callback it takes last. The methods share no state and
 * need no call order, but many take an auth token that is sent as the X-Auth-Token header on that
 * one request, and many take a raw filter string that is pasted onto the end of the path. The
 * calls cover complexes and bookings, follows, users, activities with their registrations,
 * sessions and attendance, albums and photos, evaluations, championships with stages, games and
 * statistics, and login, device, terms and message services.
 */
package com.example.ligup.ligup.remote;

import com.example.ligup.ligup.models.entities.headers.ActivityHeader;
import com.example.ligup.ligup.models.entities.headers.ActivityListHeader;
import com.example.ligup.ligup.models.entities.headers.ActivityModulesHeader;
import com.example.ligup.ligup.models.entities.headers.AlbumHeader;
import com.example.ligup.ligup.models.entities.headers.AssistanceHeader;
import com.example.ligup.ligup.models.entities.headers.AthleteDetailHeader;
import com.example.ligup.ligup.models.entities.headers.AthletesHeader;
import com.example.ligup.ligup.models.entities.headers.ChampionshipsHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexFacilitiesHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexFacilityPricesHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexTagsHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexTimeRangesHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexTimeTagsHeader;
import com.example.ligup.ligup.models.entities.headers.CreateParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.CustomersHeader;
import com.example.ligup.ligup.models.entities.headers.DaysHeader;
import com.example.ligup.ligup.models.entities.headers.DelegationsHeader;
import com.example.ligup.ligup.models.entities.headers.EditParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.EditProfileHeader;
import com.example.ligup.ligup.models.entities.headers.EventsGroupHeader;
import com.example.ligup.ligup.models.entities.headers.EventsHeader;
import com.example.ligup.ligup.models.entities.headers.FilterHeader;
import com.example.ligup.ligup.models.entities.headers.FollowHeader;
import com.example.ligup.ligup.models.entities.headers.FoundParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.GeneralUserCheckHeader;
import com.example.ligup.ligup.models.entities.headers.MacroCalendarHeader;
import com.example.ligup.ligup.models.entities.headers.MapsHeader;
import com.example.ligup.ligup.models.entities.headers.MessageHeader;
import com.example.ligup.ligup.models.entities.headers.MessageResponseHeader;
import com.example.ligup.ligup.models.entities.headers.MobileConfigurationHeader;
import com.example.ligup.ligup.models.entities.headers.NewsHeader;
import com.example.ligup.ligup.models.entities.headers.ParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.ParticipantResponseHeader;
import com.example.ligup.ligup.models.entities.headers.PhotosHeader;
import com.example.ligup.ligup.models.entities.headers.QuestionaireHeader;
import com.example.ligup.ligup.models.entities.headers.RegistrationConfigurationHeader;
import com.example.ligup.ligup.models.entities.headers.SectionHeader;
import com.example.ligup.ligup.models.entities.headers.SessionHeader;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseOneMessageHeader;
import com.example.ligup.ligup.models.entities.headers.SportListHeader;
import com.example.ligup.ligup.models.entities.headers.SqueduleGroupHeader;
import com.example.ligup.ligup.models.entities.headers.SqueduleHeader;
import com.example.ligup.ligup.models.entities.headers.StatisticHeader;
import com.example.ligup.ligup.models.entities.headers.SubSetsHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionBaseResponseHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionBaseistHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionTemplateHeader;
import com.example.ligup.ligup.models.entities.headers.SyncHeader;
import com.example.ligup.ligup.models.entities.headers.TeamHeader;
import com.example.ligup.ligup.models.entities.headers.TeamStatisticsHeader;
import com.example.ligup.ligup.models.entities.headers.TeamsFixtureHeader;
import com.example.ligup.ligup.models.entities.headers.TemplateSportHeader;
import com.example.ligup.ligup.models.entities.headers.TermsConditionsHeader;
import com.example.ligup.ligup.models.entities.headers.TermsConditionsResponseHeader;
import com.example.ligup.ligup.models.entities.headers.TimeAssignationHeader;
import com.example.ligup.ligup.models.entities.headers.UserLoginHeader;
import com.example.ligup.ligup.models.entities.headers.UserLoginMultipleMessageHeader;
import com.example.ligup.ligup.models.entities.headers.VideosHeader;
import com.example.ligup.ligup.models.entities.objects.SimpleResponseOneMessageMemory;
import com.example.ligup.ligup.util.postObject.CreatePhotoMemory;
import com.example.ligup.ligup.util.postObject.LoginMemory;
import com.example.ligup.ligup.util.postObject.StartSessionMemory;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedString;

/**
 * Retrofit builds a proxy object from this interface at runtime, so every method must carry an
 * HTTP annotation and end with a Callback; because all of them return void, nothing here blocks
 * the calling thread and no synchronous variant exists.
 */
public interface ConnectionService {

    @GET("/rest/complexes{filter}")
    void getComplex(
            @Header("Content-Type") String ContentType,
            @EncodedPath("filter") String filter,
            Callback<ComplexHeader> cb);

    /**
     * Takes no filter and no token; only the callback is needed.
     */
    @GET("/rest/complexes/tags")
    void getComplexTags(Callback<ComplexTagsHeader> cb);

    @GET("/rest/complexes/{complex_id}/facilities{filter}")
    void getComplexFacilities(
            @Path("complex_id") String complexID,
                    @EncodedPath("filter") String filter,
                    Callback<ComplexFacilitiesHeader> cb);

    /**
     * Same shape as the facilities call: an encoded complex id, then a raw filter appended to the
     * timeTags segment with no separator.
     */
    @GET("/rest/complexes/{complex_id}/timeTags{filter}")
    void getComplexTimeTags(
            @Path("complex_id") String complexID,
            @EncodedPath("filter") String filter,
            Callback<ComplexTimeTagsHeader> cb);

    /**
     * Same shape again: the complex id is encoded, and the raw filter follows timeRanges directly.
     */
    @GET("/rest/complexes/{complex_id}/timeRanges{filter}")
    void getComplexTimeRanges(
            @Path("complex_id") String complexID,
            @EncodedPath("filter") String filter,
            Callback<ComplexTimeRangesHeader> cb);

    /**
     * Both ids are encoded path segments, so the facility is addressed under the given complex;
     * the raw filter follows priceList with no separator.
     */
    @GET("/rest/complexes/{complex_id}/facilities/{facility_id}/priceList{filter}")
    void getComplexFacilityPrices(
            @Path("complex_id") String complexID,
            @Path("facility_id") String facilityID,
            @EncodedPath("filter") String filter,
            Callback<ComplexFacilityPricesHeader> cb);

    /**
     * The booking payload is a prebuilt string body, and the caller's Content-Type header tells
     * the server how to read it; no X-Auth-Token is sent on this request.
     */
    @POST("/rest/complexes/timeAssignations")
    void setTimeAssignations(
            @Header("Content-Type") String ContentType,
            @Body TypedString body,
            Callback<TimeAssignationHeader> cb);


    /**
     * Removes a follow by its id with an HTTP DELETE; the reply parses straight into a
     * SimpleResponseOneMessageMemory object. The Content-Type header is sent although there is no
     * body.
     */
    @DELETE("/rest/mobile/devices/follows/{followerId}")
    void destroyFollower(
            @Header("Content-Type") String ContentType,
            @Path("followerId") String followerId,
            Callback<SimpleResponseOneMessageMemory> cb);

    /**
     * Creates a follow from a string body under the same follows path that destroyFollower deletes
     * from; no token is sent.
     */
    @POST("/rest/mobile/devices/follows/create")
    void setFollower(@Header("Content-Type") String ContentType,
                                @Body TypedString body,
                                Callback<FollowHeader> cb);

    //---------------venta web--------------------------

    @POST("/rest/users/find")
    void getParticipantByRut(@Header("Content-Type") String ContentType,
                             @Header("X-Auth-Token") String token,
                             @Body TypedString body,
                             Callback<UserLoginMultipleMessageHeader> cb);

    /**
     * Searches users by name with a token and a string body, and returns a FoundParticipantHeader;
     * the getParticipantByRut call just above posts to users/find instead.
     */
    @POST("/rest/users/search")
    void getParticipantByName(@Header("Content-Type") String ContentType,
                              @Header("X-Auth-Token") String token,
                              @Body TypedString body,
                              Callback<FoundParticipantHeader> cb);




    /**
     * The token travels as the X-Auth-Token header; the raw filter follows 'activities' with no
     * slash, so it must start with its own separator.
     */
    @GET("/rest/activities{filter}")
    void getActivities(
            @Header("X-Auth-Token") String token,
            @EncodedPath("filter") String filter,
            Callback<ActivityListHeader> cb);


    /**
     * Reads from the separate activitieslist path but parses into the same ActivityListHeader as
     * getActivities, so one code path can handle both results.
     */
    @GET("/rest/activitieslist{filter}")
    void getActivitiesList(
            @Header("X-Auth-Token") String token,
            @EncodedPath("filter") String filter,
            Callback<ActivityListHeader> cb);

    /**
     * Needs no token; the activity id is URL-encoded and fills a single path segment.
     */
    @GET("/rest/activities/{activity}")
    void getActivity(@Path("activity") String activityID, Callback<ActivityHeader> cb);




    /**
     * The whole query suffix is placed after 'activities' unencoded, so any parameter values in it
     * must already be escaped by the caller.
     */
    @GET("/rest/maps/locations/activities{query}")
    void getMaps(
            @EncodedPath("query") String query,
            Callback<MapsHeader> cb);


    @GET("/rest/filters")
    void getGeneralFilters(
            @Query("location") String location,
            @Query("platform") String platform,
            Callback<FilterHeader> cb);


    /**
     * All the input comes from the raw filter suffix after externalCheck; no header or body is
     * sent.
     */
    @GET("/rest/complexes/users/externalCheck{filter}")
    void getGeneralUserCheck(
            @EncodedPath("filter") String filter,
            Callback<GeneralUserCheckHeader> cb);


    /**
     * Modules are selected by the raw filter alone; no activity id appears in the path.
     */
    @GET("/rest/activities/modules{filter}")
    void getActivityModules(
            @EncodedPath("filter") String filter,
            Callback<ActivityModulesHeader> cb);


    /**
     * Customer list selected by a raw suffix; it parses into CustomersHeader, the same type that
     * getUserclients returns.
     */
    @GET("/rest/customers{filter}")
    void getCustomers(@EncodedPath("filter") String filter, Callback<CustomersHeader> cb);

    /**
     * Shares CustomersHeader with getCustomers, so callers can treat both lists alike; no token is
     * sent.
     */
    @GET("/rest/users_customers/clients{filter}")
    void getUserclients(
            @EncodedPath("filter") String filter,
            Callback<CustomersHeader> cb);

    /**
     * A PUT to the encoded userID with the string body; both the Content-Type and the auth token
     * are required, and the path id names the record to change.
     */
    @PUT("/rest/users/{userID}")
    void editProfileUser(
            @Header("Content-Type") String ContentType,
            @Header("X-Auth-Token") String token,
            @Path("userID") String userID,
            @Body TypedString body,
            Callback<EditProfileHeader> cb);


    /**
     * News selected by a raw filter appended directly to 'news'; no token is sent.
     */
    @GET("/rest/news{filter}")
    void getNewsWithFilter(@EncodedPath("filter") String filter,
                           Callback<NewsHeader> callback);


//<-------------------------------version android---------------------------------------->


    @GET("/rest/sections")
    void getSections(Callback<SectionHeader> callback);

    /**
     * Returns the championship list with no filter or token; the championship calls below take
     * such an id as their first path value.
     */
    @GET("/rest/championships")
    void getChampionships(Callback<ChampionshipsHeader> callback);

    @GET("/rest/championships/{championship_id}/stages/{stage_id}/events{filter}")
    void getChampionshipEvents(@Path("championship_id") String idChampionship,
                               @EncodedPath("stage_id") String idStage,
                               @EncodedPath("filter") String filter,
                               Callback<EventsHeader> callback);

    @GET("/rest/championships/{championship}/stages/{stage_id}/collectives{filter}")
    void getChampionshipDelegations(@Path("championship") String idChampionship,
                                    @Path("stage_id") String idStage,
                                    @EncodedPath("filter") String filter,
                                    Callback<DelegationsHeader> callback);


    /**
     * Although named as an edit, this is a GET: it reads the registration of userID in the
     * activity and returns the same ParticipantResponseHeader type as the registrations/create and
     * verify calls.
     */
    @GET("/rest/activities/{activity}/registrations/{userID}/edit")
    void editParticipant(@Header("Content-Type") String ContentType,
                         @Header("X-Auth-Token") String token,
                         @Path("activity") String activityID,
                         @Path("userID") String userID,
                         Callback<ParticipantResponseHeader> cb);


    /**
     * The PUT counterpart of editParticipant, on the same registration path without '/edit'; it
     * sends the changed data as a string body and receives an EditParticipantHeader.
     */
    @PUT("/rest/activities/{activity}/registrations/{userID}")
    void updateParticipant(@Header("Content-Type") String ContentType,
                           @Header("X-Auth-Token") String token,
                           @Path("activity") String activityID,
                           @Path("userID") String userID,

                           @Body TypedString body,
                           Callback<EditParticipantHeader> cb);



    /**
     * Overloads getParticipantByRut, and the compiler picks between the two from the argument
     * list: passing an activity id as the third value selects this POST to registrations/create,
     * while the shorter form posts to users/find.
     */
    @POST("/rest/activities/{activity_id}/registrations/create")
    void getParticipantByRut(@Header("Content-Type") String ContentType,
                             @Header("X-Auth-Token") String token,
                             @Path("activity_id") String activity_id,
                             @Body TypedString body,
                             Callback<ParticipantResponseHeader> cb);


    /**
     * Posts a new registration for the activity as a string body; the reply is only a
     * SimpleResponseHeader, not the participant data that registrations/create returns.
     */
    @POST("/rest/activities/{activity}/registrations")
    void setParticipant(@Header("Content-Type") String ContentType,
                        @Header("X-Auth-Token") String token,
                        @Path("activity") String activity,
                        @Body TypedString body,
                        Callback<SimpleResponseHeader> cb);


    /**
     * Both ids are encoded segments, and the raw filter follows 'attendances' directly;
     * setAssistance writes to the same session's attendances path.
     */
    @GET("/rest/activities/{activity}/sessions/{sesion}/attendances{filter}")
    void getAssistance(@Header("X-Auth-Token") String token,
                       @Path("activity") String activityID,
                       @Path("sesion") String sessionID,
                       @EncodedPath("filter") String filter,

                       Callback<AssistanceHeader> cb);



    /**
     * Lists the registrations of one activity; the same path without a filter is where
     * setParticipant posts.
     */
    @GET("/rest/activities/{activity}/registrations{filter}")
    void getParticipantsList(@Header("X-Auth-Token") String token,
                             @Path("activity") String activityID,
                             @EncodedPath("filter") String filter,

                             Callback<ParticipantHeader> cb);


    /**
     * Lists the sessions of an activity; getAssistance, putStartActivity and setAssistance take a
     * session id in the position that follows the activity id.
     */
    @GET("/rest/activities/{activity}/sessions{filter}")
    void getSesionList(@Header("X-Auth-Token") String token,
                       @Path("activity") String activityID,
                       @EncodedPath("filter") String filter,
                       Callback<SessionHeader> cb);


    /**
     * The body is a StartSessionMemory object that the RestAdapter's converter serializes, so no
     * Content-Type parameter is taken here; the PUT targets one session of one activity.
     */
    @PUT("/rest/activities/{activity}/sessions/{sesion}")
    void putStartActivity(@Header("X-Auth-Token") String token,
                          @Path("activity") String activityID,
                          @Path("sesion") String sessionID,
                          @Body StartSessionMemory body,
                          Callback<SimpleResponseHeader> cb);



    /**
     * Sends the attendance data for a session as one string body to bulk_update, so a single
     * request carries the whole payload for that session.
     */
    @POST("/rest/activities/{activity}/sessions/{sesion}/attendances/bulk_update")
    void setAssistance(@Header("Content-Type") String ContentType,
                       @Header("X-Auth-Token") String token,
                       @Path("activity") String activityID,
                       @Path("sesion") String sessionID,

                       @Body TypedString body,
                       Callback<SimpleResponseHeader> cb);




    //-----------------------------obtencion de albumnes-----------------------------

    @GET("/rest/{world}/albums/{worldId}/{entityTypeentityId}{filter}")
    void getAlbums(@Path("world") String world,
                   @Path("worldId") String worldID,
                   @EncodedPath("entityTypeentityId") String entityType_entityId,
                   @EncodedPath("filter") String filter,
                   Callback<AlbumHeader> cb);

    /**
     * Photo list of one album: albumId is encoded, while entityTypeentityId and the filter go in
     * raw, so the caller joins the entity type and id with its own slash.
     */
    @GET("/rest/{world}/albums/{worldId}/{albumId}/photos/{entityTypeentityId}{filter}")
    void getPhotosAlbum(@Path("world") String world,
                        @Path("worldId") String worldId,
                        @Path("albumId") String albumID,
                        @EncodedPath("entityTypeentityId") String entityType_entityId,
                        @EncodedPath("filter") String filter,
                        Callback<PhotosHeader> cb);

    /**
     * Stores a photo in an album for an entity given as separate encoded type and id segments; the
     * converter serializes the CreatePhotoMemory body. The activity photo upload below has the
     * same name, and the argument list decides which URL is used.
     */
    @POST("/rest/{world}/albums/{worldId}/{albumId}/photos/store/{entityType}/{entityId}")
    void setPhoto(@Header("X-Auth-Token") String token,
                  @Path("world") String world,
                  @Path("worldId") String worldId,
                  @Path("albumId") String albumID,
                  @Path("entityType") String entityType,
                  @Path("entityId") String entityID,
                  @Body CreatePhotoMemory body,
                  Callback<SimpleResponseHeader> cb);

    /**
     * Overload of setPhoto for activity photos: with a token, an activity id and a body, the
     * compiler binds to this POST, which does not touch albums.
     */
    @POST("/rest/activities/{activity}/photos")
    void setPhoto(@Header("X-Auth-Token") String token,
                  @Path("activity") String activity,
                  @Body CreatePhotoMemory body,
                  Callback<SimpleResponseHeader> cb);

    //---------------------------templates------------------------------------------


    @GET("/rest/{entity_name}/evaluations/templates/{entity_type}/{entity_key}")
    void getSupervisionTemplates(@Header("X-Auth-Token") String token,
                                 @Path("entity_name") String entityname,
                                 @Path("entity_type") String entityType,
                                 @Path("entity_key") String entityID,
                                 Callback<SupervisionTemplateHeader> cb);

    //----------------------templates forms-------------------//

    @GET("/rest/{entity_name}/evaluations/forms/{entity_type}/{entity_id}/{entity_key}")
    void getSupervisionFormsList(@Header("X-Auth-Token") String token,
                                 @Path("entity_name") String entityname,
                                 @Path("entity_type") String entityType,
                                 @Path("entity_id") String entityID,
                                 @Path("entity_key") String entityKey,
                                 Callback<SupervisionBaseistHeader> cb);


    //----------------------list Evaluations-------------------//

    @GET("/rest/{entity_name}/evaluations/{entity_type}/{entity_id}/{entity_key}{filter}")
    void getSupervisionList(@Header("X-Auth-Token") String token,
                            @Path("entity_name") String entityname,
                            @Path("entity_type") String entityType,
                            @Path("entity_id") String entityID,
                            @Path("entity_key") String entityKey,
                            @EncodedPath("filter") String filter,
                            Callback<SupervisionHeader> cb);



    //----------------------Start Evaluations-------------------//

    @POST("/rest/{entity_name}/evaluations/{entity_type}/{entity_id}")
    void putStartSupervision(@Header("Content-Type") String ContentType,
                             @Header("X-Auth-Token") String token,
                             @Path("entity_name") String entityname,
                             @Path("entity_type") String entityType,
                             @Path("entity_id") String entityID,
                             @Body TypedString body,
                             Callback<SupervisionBaseResponseHeader> cb);

    //----------------------Questionaire Evaluations-------------------//

    @PUT("/rest/{entity_name}/evaluations/{entity_type}/{entity_id}")
    void putQuestions(@Header("Content-Type") String ContentType,
                      @Header("X-Auth-Token") String token,
                      @Path("entity_name") String entityname,
                      @Path("entity_type") String entityType,
                      @Path("entity_id") String entityID,
                      @Body TypedString body,
                      Callback<SimpleResponseHeader> cb);





    //---------------------- Evaluations edit-------------------//

    @GET("/rest/{entity_name}/evaluations/edit/{entity_type}/{entity_id}")
    void getQuestionaire(@Header("X-Auth-Token") String token,
                         @Path("entity_name") String entityname,
                         @Path("entity_type") String entityType,
                         @Path("entity_id") String entityID,
                         Callback<QuestionaireHeader> cb);



    //--------------------calendar dates---------------------------//

    @GET("/rest/championships/{championship}/stages/{stage}/games/calendar{filter}")
    void getChampionshipCalendarDates(@Header("X-Auth-Token") String token,
                                      @Path("championship") String championshipID,
                                      @EncodedPath("stage") String stageID,
                                      @EncodedPath("filter") String filter,
                                      Callback<MacroCalendarHeader> cb);


    /**
     * The collectives and filter placeholders sit side by side with no separator, and both are
     * raw, so the delegation value must bring its own '/' or '?' prefix; the championship and
     * stage ids are encoded.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/collectives/teams{collectives}{filter}")
    void getDelegationTeams(@Path("championship") String championship,
                            @Path("stage") String stage,
                            @EncodedPath("collectives") String delegation,
                            @EncodedPath("filter") String filter,
                            Callback<TeamHeader> cb);


    //---------calendar edit--------//


    @GET("/rest/championships/{championship}/{stageType}/list{filter}")
    void getChampionshipEventsAdmin(@Header("X-Auth-Token") String token,
                                    @Path("championship") String championshipID,
                                    @EncodedPath("stageType") String type,
                                    @EncodedPath("filter") String filter,
                                    Callback<EventsGroupHeader> cb);

    /**
     * Admin game list of one stage, and it requires the token; getSquedule reads the games of the
     * same stage without a token and returns a SqueduleGroupHeader instead.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/games/list{filter}")
    void getAllSportsSqueduleAdmin(@Header("X-Auth-Token") String token,
                                   @Path("championship") String championshipID,
                                   @Path("stage") String stage,
                                   @EncodedPath("filter") String filter,
                                   Callback<SqueduleHeader> cb);


    /**
     * Sport templates for the whole championship, not tied to any stage, unlike
     * getChampionshipSports.
     */
    @GET("/rest/championships/{championship}/sports")
    void getChampionshipSportTemplates(@Path("championship") String championshipID,
                                       Callback<TemplateSportHeader> cb);

    /**
     * Stage-level sports list; it shares SportListHeader with getDelegationSportTeams.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/sports")
    void getChampionshipSports(@Path("championship") String championshipID,
                               @Path("stage") String stageID,
                               Callback<SportListHeader> cb);



    /**
     * Public game list of a stage, with a raw filter suffix placed directly after 'games'.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/games{filter}")
    void getSquedule(@Path("championship") String championshipID,
                     @Path("stage") String stageID,
                     @EncodedPath("filter") String filter,
                     Callback<SqueduleGroupHeader> cb);

    //-------game details---------

    @GET("/rest/championships/{championship}/stages/{stage}/days")
    void getGameDays(@Path("championship") String championshipID,
                     @Path("stage") String stageID,
                     Callback<DaysHeader> cb);


    /**
     * Reads groupDays but parses into the same DaysHeader as the days call above, so both lists
     * share one model.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/groupDays")
    void getJourneis(@Path("championship") String championshipID,
                     @Path("stage") String stageID,
                     Callback<DaysHeader> cb);

    /**
     * The caller chooses the final segment, and it is encoded as one path value; the response is
     * parsed as EventsGroupHeader whatever value is passed.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/{type}")
    void getPosition(@Path("championship") String championshipID,
                     @Path("stage") String stageID,
                     @Path("type") String type,
                     Callback<EventsGroupHeader> cb);

    /**
     * The Java parameter named type fills the {days} placeholder; the games of that day come back
     * as a SqueduleHeader.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/days/{days}")
    void getIndividualGame(@Path("championship") String championshipID,
                           @Path("stage") String stageID,
                           @Path("days") String type,
                           Callback<SqueduleHeader> cb);

    //-------table details---------

    @GET("/rest/championships/{championship}/stages/{stage}/games/{game}/setStats{filter}")
    void getSubSets(@Path("championship") String championshipID,
                    @Path("stage") String stageID,
                    @Path("game") String game,
                    @EncodedPath("filter") String filter,
                    Callback<SubSetsHeader> cb);


    /**
     * Player statistics for one game; the path differs from getTeamsFixture and getStatisticsTeam
     * only in its last segment.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/games/{game}/playerStats")
    void getStatistics(@Path("championship") String championshipID,
                       @Path("stage") String stageID,
                       @Path("game") String game,
                       Callback<StatisticHeader> cb);


    /**
     * teamStats parses into TeamsFixtureHeader, the same type that getTimeline uses for the bare
     * game path.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/games/{game}/teamStats")
    void getTeamsFixture(@Path("championship") String championshipID,
                         @Path("stage") String stageID,
                         @Path("game") String game,
                         Callback<TeamsFixtureHeader> cb);

    /**
     * The generic stats path of a game returns a TeamStatisticsHeader.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/games/{game}/stats")
    void getStatisticsTeam(@Path("championship") String championshipID,
                           @Path("stage") String stageID,
                           @Path("game") String game,
                           Callback<TeamStatisticsHeader> cb);


    //---------------timeline---------------//


    @GET("/rest/championships/{championship}/stages/{stage}/games/{game}")
    void getTimeline(@Path("championship") String championshipID,
                     @Path("stage") String stageID,
                     @Path("game") String game,
                     Callback<TeamsFixtureHeader> cb);

    //---------------delegation athlete---------------//

    @GET("/rest/championships/{championship}/collectives/{delegation}/player/{athlete}")
    void getAthleteDetail(
            @Path("championship") String championshipID,
            @Path("delegation") String delegation,
            @Path("athlete") String athlete,
            Callback<AthleteDetailHeader> cb);

    /**
     * The stage is raw like the filter, so its value is pasted verbatim between 'stages/' and
     * '/collectives'.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/collectives/players{filter}")
    void getDelegationAthletes(@Path("championship") String championshipID,
                               @EncodedPath("stage") String stage,
                               @EncodedPath("filter") String filter,
                               Callback<AthletesHeader> cb);

    /**
     * Here the delegation fills {collectives} as an encoded segment, unlike getDelegationTeams,
     * where the placeholder with the same name is raw.
     */
    @GET("/rest/championships/{championship}/stages/{stage}/collectives/sports/{collectives}{filter}")
    void getDelegationSportTeams(@Path("championship") String championship,
                                 @Path("stage") String stage,
                                 @Path("collectives") String delegation,
                                 @EncodedPath("filter") String filter,
                                 Callback<SportListHeader> cb);



    //--------ruts sin autorizacion---------//


    @POST("/rest/login")
    void getUserLogin(@Body LoginMemory memory, Callback<UserLoginHeader> callback);


    /**
     * Creates an album from a string body and sends only Content-Type, with no auth token.
     */
    @POST("/rest/{world}/albums/{worldId}/store/{entityType}/{entityId}")  //crear un album desde cero.
    void setAlbums(@Header("Content-Type") String ContentType,
                   @Path("world") String world,
                   @Path("worldId") String worldId,
                   @Path("entityType") String entityType,
                   @Path("entityId") String entityId,
                   @Body TypedString createAlbum,
                   Callback<SimpleResponseHeader> cb);

    /**
     * Both parts are raw and sit back to back after 'videos', so the caller supplies every slash:
     * passing '/news' and '/13' produces /rest/videos/news/13.
     */
    @GET("/rest/videos{entityType}{entityId}")  //obtner los videos de la entidad ejemplo de entity news/13 (tipo y id de la noticia)
    void getVideos(@EncodedPath("entityType") String entityType,
                   @EncodedPath("entityId") String entityId,
                   Callback<VideosHeader> cb);

    /**
     * Creates a complex user from a string body, and the reply is the same UserLoginHeader type
     * that getUserLogin returns.
     */
    @POST("/rest/complexes/users")
    void setComplexUser(@Header("Content-Type") String ContentType,
                        @Body TypedString body,
                        Callback<UserLoginHeader> cb);

    /**
     * Password reset request sent as a string body with only Content-Type and no token.
     */
    @POST("/rest/passReset")
    void getRecoverPassword(
                    @Header("Content-Type") String ContentType,
                    @Body TypedString body,
                    Callback<SimpleResponseOneMessageHeader> cb);

    /**
     * Posts the device token string to the sync path and receives a MobileConfigurationHeader.
     */
    @POST("/rest/mobile/devices/sync")
    void registerDevice(@Header("Content-Type") String ContentType,
                        @Body TypedString deviceToken,
                        Callback<MobileConfigurationHeader> cb);

    /**
     * Needs nothing but the callback.
     */
    @GET("/rest/registrationConfigurations")
    void getRegistrationConfiguration(Callback<RegistrationConfigurationHeader> callback);


    /**
     * Reads the terms configuration; putTermsConditions stores terms under /rest/terms for the
     * user of a token.
     */
    @GET("/rest/termsConfigurations")
    void getTermsConditions(Callback<TermsConditionsHeader> callback);


    /**
     * A PUT with no body at all, so the server can identify the user only from the X-Auth-Token
     * header.
     */
    @PUT("/rest/terms/user/store")
    void putTermsConditions(@Header("X-Auth-Token") String token,
                                     Callback<TermsConditionsResponseHeader> callback);


    /**
     * Same /rest/filters path as getGeneralFilters, but it sends no query parameters.
     */
    @GET("/rest/filters")
    void getFilter(Callback<FilterHeader> callback);



    /**
     * Uses the singular 'registration', which is a different path from the plural registrations
     * calls; the raw filter follows it directly.
     */
    @GET("/rest/activities/{activity_id}/registration{filter}")
    void getVerifyRutUser(@Path("activity_id") String activity_id,
                          @EncodedPath("filter") String filter,
                          Callback<ParticipantResponseHeader> cb);



    /**
     * Posts activity data as one string body with the token and Content-Type, and parses the
     * server's reply into a SyncHeader.
     */
    @POST("/rest/activityOfflineSync")
    void getSynchronize(
            @Header("Content-Type") String ContentType,
            @Header("X-Auth-Token") String token,
            @Body TypedString body,
            Callback<SyncHeader> cb);

    /**
     * A POST that reads messages: the string body and a raw filter suffix together select them,
     * and no token header is sent.
     */
    @POST("/rest/messages{filter}")
    void getMessages(
            @Body TypedString body,
            @EncodedPath("filter") String filter,
            Callback<MessageHeader> cb);


    /**
     * Stores a message with the auth token; the caller serializes the message into the string
     * body.
     */
    @POST("/rest/messages/store")
    void setMessages(
            @Header("X-Auth-Token") String token,
            @Body TypedString body,//message memory
            Callback<MessageResponseHeader> cb);

    /**
     * Registers a participant against a ticket of an activity without an auth token; the reply is
     * parsed as TimeAssignationHeader, the same type that setTimeAssignations uses.
     */
    @POST("/rest/activities/{activity}/tickets/{ticket_id}/registration")
    void setParticipantFrontend(@Header("Content-Type") String ContentType,
                        @Path("activity") String activityID,
                        @Path("ticket_id") String ticketId,
                        @Body TypedString body,
                        Callback<TimeAssignationHeader> cb);


    /**
     * Shares the ticket path of setParticipantFrontend but ends in 'validate', and it returns a
     * CreateParticipantHeader.
     */
    @POST("/rest/activities/{activity}/tickets/{ticket_id}/validate")
    void validateParticipantFrontend(@Header("Content-Type") String ContentType,
                                         @Path("activity") String activityID,
                                         @Path("ticket_id") String ticketId,
                                         @Body TypedString body,
                                         Callback<CreateParticipantHeader> cb);





}
