/*
 * Holds one shared Firestore instance and one root reference to the Realtime Database, both
 * created when the class is first loaded.
 */
package com.ralretec.kittvoice;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

public class ServerSide
{
    public static FirebaseFirestore db= FirebaseFirestore.getInstance(); // firebase database
    public static DatabaseReference fdb= FirebaseDatabase.getInstance().getReference(); // firebase Real time database
}
