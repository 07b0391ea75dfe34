/*
 * Plain mutable holder for the fields of one server reply, with no behaviour.
 */
package com.mobile.kseb;

public final class ApiResponse {
    public String status;
    public String message;
    public String data;
    public String token;

    public Integer code;
    public Boolean success;
}
