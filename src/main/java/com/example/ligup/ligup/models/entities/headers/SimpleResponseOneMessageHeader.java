/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.example.ligup.ligup.models.entities.headers;

public class SimpleResponseOneMessageHeader {

}
