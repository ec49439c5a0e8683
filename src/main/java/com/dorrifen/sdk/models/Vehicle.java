/*
 * Holds a vehicle's id and free-text description as decoded, with no setters.
 */
package com.dorrifen.sdk.models;

/**
 * The customer's car for curbside pickup; info is its description as entered (e.g. "Blue sedan,
 * AB-123").
 */
public class Vehicle {

    private long id;
    private String info;

    public long getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }
}
