// Stand-in for Cloud Firestore's com.google.firebase.firestore.CollectionReference (not served).
package com.google.firebase.firestore;

public class CollectionReference {
    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    public DocumentReference document(String documentPath) {
        // The path goes unchecked here; Firestore rejects null or empty ones.
        return new DocumentReference(name, documentPath);
    }
}
