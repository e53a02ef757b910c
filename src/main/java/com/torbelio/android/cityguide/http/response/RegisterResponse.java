package com.torbelio.android.cityguide.http.response;

/**
 * 注册: only the status and the server's message are read.
 */
public class RegisterResponse extends QyerResponse {

}
