/*
 * Declares an empty class with no fields or methods beyond the default constructor.
 */
package com.example.ligup.ligup.models.entities.headers;

public class ValidateParticipantHeader {
}
