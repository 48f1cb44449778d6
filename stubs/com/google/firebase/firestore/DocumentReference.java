// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference (not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class DocumentReference {
    private final String collection;
    private final String document;

    DocumentReference(String collection, String document) {
        this.collection = collection;
        this.document = document;
    }

    // Reads the document from the data file: no file gives a failed task; no such document, a missing snapshot.
    public Task<DocumentSnapshot> get() {
        try {
            // This reads on the calling thread, unlike Firestore, which fetches asynchronously.
            JSONObject data = FirebaseFirestore.readData();
            JSONObject docs = data.optJSONObject(collection);
            JSONObject fields = docs == null ? null : docs.optJSONObject(document);
            return new Task<>(new DocumentSnapshot(fields), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
