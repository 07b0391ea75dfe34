/*
 * Mutable holder of user account fields, readable only inside this package, with no methods.
 */
package com.mobile.kseb;

public final class UserProfile {

    String id;
    String name;
    String email;
    String address;
    String phone;
    String pin;
    boolean enabled;
}
