/*
 * States a favorite timeline load reports; EMPTY is distinct from ERROR.
 */
package com.example.mmtv.ui

enum class FavoriteTimelineStatus {
    IDLE,
    LOADING,
    READY,
    EMPTY,
    ERROR,
}
