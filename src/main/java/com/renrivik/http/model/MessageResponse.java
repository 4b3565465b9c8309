/*
 * Declares a model type with no fields, so it carries no JSON values.
 */
package com.renrivik.http.model;

public class MessageResponse {
}
