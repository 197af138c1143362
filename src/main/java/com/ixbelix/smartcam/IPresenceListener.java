/*
 * Callbacks for each contact's presence, the result of adding or removing a buddy, and incoming
 * subscription requests.
 */
package com.ixbelix.smartcam;

/**
 * Roster and presence events, delivered by CallManager's static cb* methods on the native thread.
 */
public interface IPresenceListener {
    void OnPresenceStatus(String subscriber, String show, String status, String privacyListName, boolean available,
            int priority, boolean isBuddy);
    void OnAddBuddyState(String id, String validity);
    void OnRemoveBuddyState(String id, String validity);
    void OnRecvSubscriptionRequest(String id);
}
