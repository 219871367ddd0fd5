/*
 * Models an activity as returned in JSON: mostly string fields, nested complex, category, commune
 * and facility objects, and lists of times, sessions, responsibles, tickets, documents and
 * permissions. create builds an instance from a JSON string and serialize writes it back, both
 * with a default Gson that matches JSON keys to field names exactly, so snake_case keys such as
 * customer_id and camelCase ones such as favoriteId must arrive as spelled. Gson uses the public
 * no-arg constructor, and the accessors read and replace fields with no checks.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class ActivityEntry {
    /**
     * Every scalar value, including ids, dates, coordinates and counts, is kept as a String. Any
     * numeric or date parsing is left to the caller, and Gson reads a JSON number or boolean in
     * these slots into its text form.
     */
    private String id;
    private String customer_id;
    private String commune_id;
    private String user_id;
    private String activity_type_id;
    private String name;
    private String description;
    private String banner;
    private String publics;
    private String code;
    /**
     * start and end hold raw text with no format enforced here; parsing or comparing them happens
     * elsewhere.
     */
    private String start;
    private String end;
    private String organizer_id;
    private String activity_category_id;
    private String complex_id;
    private String field_id;
    /**
     * facility is set only from JSON or setFacility; the private constructor does not take it.
     */
    private ComplexFacilityEntry facility;
    private String inscription;
    /**
     * confirmation_required, payment_required, online_payment, waitlist, list_public,
     * required_user_photo and parents_access are flag-like strings that this class never
     * interprets, so callers decide which text counts as set.
     */
    private String confirmation_required;
    private String payment_required;
    private String term_start_day;
    /**
     * Of the timestamp arguments the private constructor accepts, only this one is stored on the
     * object.
     */
    private String updated_data_at;
    private String online_payment;
    /**
     * limit, like the other count-like fields, is text; callers that do arithmetic on it must
     * parse it and handle null when the key is absent.
     */
    private String limit;
    private String waitlist;
    private String list_public;
    private String conditions_doc;
    private String required_user_photo;
    private String parents_access;
    private String registrations_count;
    /**
     * The customer_* fields come straight from JSON keys of the same names and have no counterpart
     * in the private constructor, so only parsing or setters fill them.
     */
    private String customer_name;
    private String customer_logo;
    private String customer_subdomain;
    private String customer_url;
    private String customer_ssl;
    /**
     * latitude and longitude stay strings, so code that needs numbers must parse them and cope
     * with null or non-numeric text.
     */
    private String latitude;
    private String longitude;
    /**
     * These two fields use camelCase and a plain name, so their JSON keys are exactly "favoriteId"
     * and "favorite", unlike the snake_case keys elsewhere.
     */
    private String favoriteId;
    private String favorite;
    private String address;

    /**
     * Gson fills these nested objects from JSON objects under the keys complex, category and
     * commune; each stays null when its key is missing or null.
     */
    private ComplexEntry complex;
    private ActivityCategoryEntry category;
    private CommuneEntry commune;

    /**
     * Lists stay null, not empty, when the JSON omits their key, so callers must check for null
     * before iterating; every getter returns the stored list itself, so edits through it change
     * what serialize writes.
     */
    private List<ActivityTimeEntry> activity_times;
    private List<ActivitySessionEntry> sessions;
    private List<ActivityResponsiblesEntry> responsibles;
    private List<ActivityTicketEntry> tickets;
    private List<DocumentEntry> documents;
    private List<PermissionEntry> permissions;

    public List<DocumentEntry> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentEntry> documents) {
        this.documents = documents;
    }

    public List<ActivityTicketEntry> getTickets() {
        return tickets;
    }

    public void setTickets(List<ActivityTicketEntry> tickets) {
        this.tickets = tickets;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_logo() {
        return customer_logo;
    }

    public void setCustomer_logo(String customer_logo) {
        this.customer_logo = customer_logo;
    }

    public String getCustomer_subdomain() {
        return customer_subdomain;
    }

    public void setCustomer_subdomain(String customer_subdomain) {
        this.customer_subdomain = customer_subdomain;
    }

    public String getCustomer_url() {
        return customer_url;
    }

    public void setCustomer_url(String customer_url) {
        this.customer_url = customer_url;
    }

    public String getCustomer_ssl() {
        return customer_ssl;
    }

    public void setCustomer_ssl(String customer_ssl) {
        this.customer_ssl = customer_ssl;
    }

    public List<ActivitySessionEntry> getSessions() {
        return sessions;
    }

    /**
     * Replaces the list reference; passing null makes serialize omit the sessions key.
     */
    public void setSessions(List<ActivitySessionEntry> sessions) {
        this.sessions = sessions;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRegistrations_count() {
        return registrations_count;
    }

    public void setRegistrations_count(String registrations_count) {
        this.registrations_count = registrations_count;
    }

    public ComplexFacilityEntry getFacility() {
        return facility;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFacility(ComplexFacilityEntry facility) {
        this.facility = facility;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public ActivityCategoryEntry getCategory() {
        return category;
    }

    public void setCategory(ActivityCategoryEntry category) {
        this.category = category;
    }

    /**
     * getDescription and the lowercase getdescription read the same field, as do setDescription
     * and setdescription. Either pair works, and since Gson goes by fields, description appears
     * once in the JSON.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ComplexEntry getComplex() {
        return complex;
    }

    public void setComplex(ComplexEntry complex) {
        this.complex = complex;
    }

    public CommuneEntry getCommune() {
        return commune;
    }

    public void setCommune(CommuneEntry commune) {
        this.commune = commune;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCommune_id() {
        return commune_id;
    }

    public void setCommune_id(String commune_id) {
        this.commune_id = commune_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getActivity_type_id() {
        return activity_type_id;
    }

    public void setActivity_type_id(String activity_type_id) {
        this.activity_type_id = activity_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the same field as getDescription.
     */
    public String getdescription() {
        return description;
    }

    public void setdescription(String description) {
        this.description = description;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getPublics() {
        return publics;
    }

    public void setPublics(String publics) {
        this.publics = publics;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getOrganizer_id() {
        return organizer_id;
    }

    public void setOrganizer_id(String organizer_id) {
        this.organizer_id = organizer_id;
    }

    public String getActivity_category_id() {
        return activity_category_id;
    }

    public void setActivity_category_id(String activity_category_id) {
        this.activity_category_id = activity_category_id;
    }

    public String getComplex_id() {
        return complex_id;
    }

    public void setComplex_id(String complex_id) {
        this.complex_id = complex_id;
    }

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getInscription() {
        return inscription;
    }

    public void setInscription(String inscription) {
        this.inscription = inscription;
    }

    public String getConfirmation_required() {
        return confirmation_required;
    }

    public void setConfirmation_required(String confirmation_required) {
        this.confirmation_required = confirmation_required;
    }

    public String getPayment_required() {
        return payment_required;
    }

    public void setPayment_required(String payment_required) {
        this.payment_required = payment_required;
    }

    public String getTerm_start_day() {
        return term_start_day;
    }

    public void setTerm_start_day(String term_start_day) {
        this.term_start_day = term_start_day;
    }

    public String getUpdated_data_at() {
        return updated_data_at;
    }

    public void setUpdated_data_at(String updated_data_at) {
        this.updated_data_at = updated_data_at;
    }

    public String getOnline_payment() {
        return online_payment;
    }

    public void setOnline_payment(String online_payment) {
        this.online_payment = online_payment;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getWaitlist() {
        return waitlist;
    }

    public void setWaitlist(String waitlist) {
        this.waitlist = waitlist;
    }

    public String getList_public() {
        return list_public;
    }

    public void setList_public(String list_public) {
        this.list_public = list_public;
    }

    public String getConditions_doc() {
        return conditions_doc;
    }

    public void setConditions_doc(String conditions_doc) {
        this.conditions_doc = conditions_doc;
    }

    public String getRequired_user_photo() {
        return required_user_photo;
    }

    public void setRequired_user_photo(String required_user_photo) {
        this.required_user_photo = required_user_photo;
    }

    public String getParents_access() {
        return parents_access;
    }

    public void setParents_access(String parents_access) {
        this.parents_access = parents_access;
    }

    /**
     * activity_times is the only list the private constructor sets.
     */
    public List<ActivityTimeEntry> getActivity_times() {
        return activity_times;
    }

    public void setActivity_times(List<ActivityTimeEntry> activity_times) {
        this.activity_times = activity_times;
    }

    public List<ActivityResponsiblesEntry> getResponsibles() {
        return responsibles;
    }

    public void setResponsibles(List<ActivityResponsiblesEntry> responsibles) {
        this.responsibles = responsibles;
    }

    public List<PermissionEntry> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionEntry> permissions) {
        this.permissions = permissions;
    }

    /**
     * Gson uses this constructor when parsing; with no field initializers, every field not present
     * in the JSON stays null.
     */
    public ActivityEntry() {
    }

    /**
     * Stores only the arguments that have a matching field: facility_type_id, school_cycle_id,
     * registration_validity, term_registration_end, term_last_category_day, updated_at, created_at
     * and deleted_at are accepted but not kept. facility, registrations_count, the customer
     * fields, coordinates, favorites, address, the nested objects and every list but
     * activity_times are not set here and stay null.
     */
    private ActivityEntry(String id, String customer_id, String commune_id, String user_id, String activity_type_id, String name, String description, String banner, String publics, String code, String start, String end, String organizer_id, String activity_category_id, String complex_id, String field_id, String inscription, String facility_type_id, String school_cycle_id, String confirmation_required, String payment_required, String registration_validity, String term_registration_end, String term_last_category_day, String term_start_day, String updated_at, String created_at, String deleted_at, String updated_data_at, String online_payment, String limit, String waitlist, String list_public, String conditions_doc, String required_user_photo, String parents_access, List<ActivityTimeEntry> activity_times) {
        this.id = id;
        this.customer_id = customer_id;
        this.commune_id = commune_id;
        this.user_id = user_id;
        this.activity_type_id = activity_type_id;
        this.name = name;
        this.description = description;
        this.banner = banner;
        this.publics = publics;
        this.code = code;
        this.start = start;
        this.end = end;
        this.organizer_id = organizer_id;
        this.activity_category_id = activity_category_id;
        this.complex_id = complex_id;
        this.field_id = field_id;
        this.inscription = inscription;
        this.confirmation_required = confirmation_required;
        this.payment_required = payment_required;
        this.term_start_day = term_start_day;
        this.updated_data_at = updated_data_at;
        this.online_payment = online_payment;
        this.limit = limit;
        this.waitlist = waitlist;
        this.list_public = list_public;
        this.conditions_doc = conditions_doc;
        this.required_user_photo = required_user_photo;
        this.parents_access = parents_access;
        this.activity_times = activity_times;
    }

    /**
     * Builds a new Gson per call and writes every non-null field, recursing into nested objects
     * and lists; null fields are left out of the JSON.
     */
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Parses a JSON string into a new ActivityEntry; null input returns null, malformed JSON
     * throws JsonSyntaxException, and unknown keys are ignored.
     */
    public static ActivityEntry create (String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, ActivityEntry.class);
    }
}
