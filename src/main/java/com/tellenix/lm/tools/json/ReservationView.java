/*
 * Marker types for Jackson views; Size and Nested each also include whatever Normal covers.
 */
package com.tellenix.lm.tools.json;

/**
 * Jackson views group.
 */
public interface ReservationView {

    interface Normal {}

    interface Size extends Normal {}

    interface Nested extends Normal {}
}
