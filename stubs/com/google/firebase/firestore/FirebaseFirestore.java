// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (a cloud database, not served):
// its documents come from the JSON file that the system property firestore.data names,
// shaped {"collection": {"document": {"field": value}}}.
package com.google.firebase.firestore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        // This works without a FirebaseApp, unlike Firestore, which throws when none is
        // initialized.
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    // The whole database, read afresh on each call; throws when the property is unset or the file unreadable.
    static JSONObject readData() throws Exception {
        String path = System.getProperty("firestore.data");
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("firestore.data is not set");
        }
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }
}
