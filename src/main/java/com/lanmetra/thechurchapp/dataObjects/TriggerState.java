/*
 * Two values: NONE, or FIRED.
 */
package com.lanmetra.thechurchapp.dataObjects;

public enum TriggerState {
    NONE, FIRED
}
