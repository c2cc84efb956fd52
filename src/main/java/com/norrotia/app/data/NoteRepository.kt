/*
 * Maps note operations onto PostgREST requests against the notes table, all sent through Backend
 * with the current session's token. Reads return parsed rows, and writes return nothing from the
 * response. Backend's one-at-a-time ordering means a fetch made after a write sees that write.
 */
package com.norrotia.app.data

import org.json.JSONArray
import org.json.JSONObject

/** The current account's notes, through PostgREST's `notes` table. */
class NoteRepository {

    suspend fun fetchNotes(order: String): List<Note> {
        // The order value goes into the query unchanged, so it must already be a PostgREST order
        // expression, such as the one a SortMode supplies.
        val rows = JSONArray(Backend.call("GET", "/rest/v1/notes?select=*&order=$order"))
        return List(rows.length()) { i ->
            with(rows.getJSONObject(i)) {
                // Missing columns become empty strings or false; only a missing id throws.
                Note(
                    id = getString("id"),
                    title = optString("title"),
                    content = optString("content"),
                    pinned = optBoolean("pinned"),
                    createdAt = optString("created_at"),
                    updatedAt = optString("updated_at"),
                )
            }
        }
    }

    suspend fun addNote(title: String, content: String) {
        val row = JSONObject().put("title", title).put("content", content)
        Backend.call("POST", "/rest/v1/notes", row.put("user_id", SessionHolder.session?.user?.id))
    }

    suspend fun editNote(id: String, title: String, content: String) =
        patch(id, JSONObject().put("title", title).put("content", content))

    suspend fun setPinned(id: String, pinned: Boolean) = patch(id, JSONObject().put("pinned", pinned))

    suspend fun removeNote(id: String) {
        Backend.call("DELETE", "/rest/v1/notes?id=eq.$id")
    }

    private suspend fun patch(id: String, changes: JSONObject) {
        Backend.call("PATCH", "/rest/v1/notes?id=eq.$id", changes)
    }
}
