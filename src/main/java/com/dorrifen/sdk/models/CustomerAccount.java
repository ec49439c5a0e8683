/*
 * Gson fills the customer's profile, opt-in states and demographic answers from the server JSON.
 * findDemographicById walks the demographics list and returns the first entry whose demographic id
 * equals the one asked for.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in customer.
 */
public class CustomerAccount {

    private long id;
    /**
     * Maps "first_name" onto a field spelled firstname, so the getter is getFirstname, unlike
     * getLastName.
     */
    @SerializedName("first_name")
    private String firstname;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("optin_status_email")
    private OptinStatus optinStatusEmail;
    @SerializedName("optin_status_push_notifications")
    private OptinStatus optinStatusPushNotifications;
    /**
     * May be null when the JSON has no "demographics"; findDemographicById then returns null
     * without scanning.
     */
    private List<Demographic> demographics;

    public long getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public OptinStatus getOptinStatusEmail() {
        return optinStatusEmail;
    }

    public OptinStatus getOptinStatusPushNotifications() {
        return optinStatusPushNotifications;
    }

    public List<Demographic> getDemographics() {
        return demographics;
    }

    /**
     * The customer's answer to the brand demographic with this id, or null when there is none.
     */
    public Demographic findDemographicById(long brandDemographicId) {
        if (demographics == null) {
            return null;
        }
        for (Demographic demographic : demographics) {
            // The first matching entry wins, since the loop returns at once.
            if (demographic.getDemographicId() == brandDemographicId) {
                return demographic;
            }
        }
        return null;
    }
}
