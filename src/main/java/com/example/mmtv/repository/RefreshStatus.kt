/*
 * Lists three refresh outcomes; RefreshResult treats only SUCCESS as complete success.
 */
package com.example.mmtv.repository

enum class RefreshStatus {
    SUCCESS,
    PARTIAL,
    FAILURE
}
