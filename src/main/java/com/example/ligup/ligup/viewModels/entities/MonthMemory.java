/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.example.ligup.ligup.viewModels.entities;

public class MonthMemory {

}
