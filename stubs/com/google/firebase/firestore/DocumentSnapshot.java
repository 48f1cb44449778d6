// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentSnapshot (not served).
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final JSONObject fields;

    DocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    // The field's value, or null when the document or the field is missing.
    public Object get(String field) {
        if (fields == null) {
            return null;
        }
        // JSON integers may come back as Integer, not Firestore's Long.
        Object value = fields.opt(field);
        return value == JSONObject.NULL ? null : value;
    }
}
