package com.dorrifen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A customer account of the backend stand-in (not the real server) with everything the stand-in
 * keeps per customer. Plain fields: BackendServer reads and changes them on its one request thread.
 */
final class Customer {

    final long id;
    String email;
    String password;
    String firstName;
    String lastName;
    String phoneNumber;
    String optinEmail = "pending";
    String optinPush = "pending";
    String socialType;
    String socialId;
    JsonArray demographics = new JsonArray();
    int points;
    int termsVersion;
    String referralCode;
    long referredBy;
    String referralStatus;
    String emailCode;
    String phoneCode;
    String pendingEmail;
    String pendingPhone;
    String deviceToken;
    long lastActivity = System.currentTimeMillis();

    final List<JsonObject> paymentMethods = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final List<JsonObject> giftCards = new ArrayList<>();
    final List<JsonObject> richMessages = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> identificationCodes = new ArrayList<>();
    final Set<Long> foodspotIds = new HashSet<>();
    /** Promotions added with a promo code. */
    final Set<Long> promotionIds = new HashSet<>();
    /** Times each discount was used, in orders or redeemed in a venue. */
    final Map<Long, Integer> discountUses = new HashMap<>();
    JsonObject vehicle;

    Customer(long id) {
        this.id = id;
    }

    JsonObject accountJson() {
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("first_name", firstName);
        account.addProperty("last_name", lastName);
        account.addProperty("email", email);
        account.addProperty("phone_number", phoneNumber);
        account.addProperty("optin_status_email", optinEmail);
        account.addProperty("optin_status_push_notifications", optinPush);
        account.add("demographics", demographics.deepCopy());
        return account;
    }

    int uses(long discountId) {
        return discountUses.getOrDefault(discountId, 0);
    }

    /**
     * An order placed by a customer, with the receipt built from its calculation.
     */
    static final class Order {
        final long id;
        final String uuid;
        final long customerId;
        final long venueId;
        final long createdAt;
        final JsonObject orderType;
        final JsonObject receipt;
        final JsonObject request;
        String status = "sent";
        String paymentStatus;
        int pointsAccrued;
        int pointsSpent;
        boolean arrived;
        Double eta;

        Order(long id, String uuid, long customerId, long venueId, long createdAt, JsonObject orderType,
              JsonObject receipt, JsonObject request) {
            this.id = id;
            this.uuid = uuid;
            this.customerId = customerId;
            this.venueId = venueId;
            this.createdAt = createdAt;
            this.orderType = orderType;
            this.receipt = receipt;
            this.request = request;
        }
    }

    /**
     * A payment started for an order.
     */
    static final class Payment {
        final String hash;
        final long orderId;
        final long customerId;
        String status;

        Payment(String hash, long orderId, long customerId, String status) {
            this.hash = hash;
            this.orderId = orderId;
            this.customerId = customerId;
            this.status = status;
        }
    }
}
