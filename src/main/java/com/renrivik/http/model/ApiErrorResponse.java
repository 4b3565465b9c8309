package com.renrivik.http.model;

/**
 * Error body of the REST API: {"error": {"message": ...}}.
 */
public class ApiErrorResponse {
    public Error error;

    public static class Error {
        public String message;
    }
}
