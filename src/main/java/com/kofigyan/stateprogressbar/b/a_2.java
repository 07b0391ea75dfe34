package com.kofigyan.stateprogressbar.b;

/**
 * Declares no members, so it serves only as a marker type.
 */
public interface a_2 {
}
