/*
 * Tells a first lookup apart from a follow-up refined lookup.
 */
package com.example.mmtv.repository

enum class TmdbLookupKind {
    INITIAL,
    REFINED
}
