/*
 * Fills the shared Memory collections that the assistant reads from: reply sentences grouped by a
 * numeric type field, a map from synonym to word, the songs this user may play, and a map from
 * artist name to image URL. init starts all four loads. The sentence and synonym loads register
 * Firestore snapshot listeners, so their collections are rebuilt after every change to the
 * collection. The song load reads the Realtime Database once. initOnce is a separate one-shot read
 * of the same sentence collection that shows a toast when it finishes. Every load except the
 * artist map fills its collections in asynchronous callbacks, each of which clears its collections
 * before refilling them.
 */
package com.ralretec.kittvoice;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Has only static methods and keeps no state of its own; every result is written into the static
 * collections of Memory.
 */
public class InitAI {

    /**
     * The call order does not set the order in which results arrive. Three of these calls only
     * register callbacks, so songArtist, which runs synchronously, is the only one whose data is
     * in place when init returns.
     */
    public static void init(){
        loadASen();
        loadSynonyms();
        loadOnlineSongs();
        songArtist();
    }

    /**
     * Each put replaces any earlier value for its key, so calling this again leaves the map with
     * the same entries.
     */
    public static void songArtist(){
        Memory.artists.put("BeeGee","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/images%2Fbeegees.jpg?alt=media&token=<DOWNLOAD_TOKEN_1>");
        Memory.artists.put("Bryan Adams","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/images%2Fbrayn_adams.jpg?alt=media&token=<DOWNLOAD_TOKEN_2>");
        Memory.artists.put("Michael Jackson","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/images%2Fmichael_jackson.jpg?alt=media&token=<DOWNLOAD_TOKEN_3>");
        Memory.artists.put("Survivor","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/images%2Fsurvivor.jpg?alt=media&token=<DOWNLOAD_TOKEN_4>");

        Memory.artists.put("Boney M","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/images%2Fsurvivor.jpg?alt=media&token=<DOWNLOAD_TOKEN_4>");
        Memory.artists.put("Survivor","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/images%2Fsurvivor.jpg?alt=media&token=<DOWNLOAD_TOKEN_4>");
    }

    public static void loadOnlineSongs(){
        // The list is cleared synchronously, before the read is requested, so it stays empty until
        // onDataChange runs.
        Memory.online_songs.clear();
        // A single-value read of the songs node under the current server node. It fires once and
        // does not follow later changes to the songs.
        ServerSide.fdb.child(GlobalDetails.server).child("songs").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                  // The snapshot is cast to a map from song key to a field map, and only the inner
                  // field maps are kept, so the song keys themselves are not stored. For non-VIP
                  // users, each inner map must hold a type entry before equals can be called on
                  // it.
                  for (HashMap<String, String> hashMap:((HashMap<String,HashMap<String,String>>)dataSnapshot.getValue()).values()) {
                      // Non-VIP users get only songs whose type is free, while VIP users get every
                      // song. vip_user is read when the data arrives, not when the load was
                      // requested.
                      if (!GlobalDetails.vip_user){
                          if (hashMap.get("type").equals("free")){
                              Memory.online_songs.add(hashMap);
                          }
                      }
                      else {
                          Memory.online_songs.add(hashMap);
                      }
                  }
                }
            }

            // Cancellation is not handled, so online_songs stays as it was cleared above.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * One-shot counterpart of loadASen. It takes a Context only for the completion toast and uses
     * the same type codes and name substitution.
     */
    public static void initOnce(Context c){
        ServerSide.db.collection("A_Sentences")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // If the read fails, nothing is cleared and no toast is shown, so the
                        // lists keep their earlier contents.
                        if (task.isSuccessful()) {
                            // All thirteen lists are emptied before refilling, so repeated calls,
                            // or a call made after loadASen has already filled the lists, do not
                            // add duplicate entries.
                            Memory.TeachingReqs.clear();
                            Memory.LearnConfirms.clear();
                            Memory.Refuse.clear();
                            Memory.Donts.clear();
                            Memory.AskToLearn.clear();
                            Memory.Approves.clear();
                            Memory.Denials.clear();
                            Memory.StartUps.clear();
                            Memory.Elses.clear();
                            Memory.MayI.clear();
                            Memory.Enough.clear();
                            Memory.Repeats.clear();
                            Memory.Youthere.clear();
                            // The text that gets stored is each document's id, not any of its
                            // fields.
                            for (DocumentChange documentChange : task.getResult().getDocumentChanges()) {
                                // Documents without a type field are skipped here; this check is
                                // what keeps the toString calls below from running on null.
                                if (documentChange.getDocument().getData().get("type")==null) continue;
                                // The type is compared as text, so a stored number 10 and a stored
                                // string "10" both match. Codes not tested in this chain, such as
                                // 11, 12, 21 or 22, fall through every branch, and the document is
                                // dropped.
                                if (documentChange.getDocument().getData().get("type").toString().equals("10")){
                                    // Two fixed name spellings, each in capitalised and lower-case
                                    // form, are replaced with GlobalDetails.myname. replaceAll
                                    // reads its replacement argument specially, so a dollar sign
                                    // or backslash inside myname is not inserted literally.
                                    Memory.TeachingReqs.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("13")){
                                    Memory.LearnConfirms.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("14")){
                                    Memory.Refuse.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("15")){
                                    Memory.Donts.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("16")){
                                    Memory.AskToLearn.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("17")){
                                    Memory.Approves.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("18")){
                                    Memory.Denials.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("19")){
                                    Memory.StartUps.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("20")){
                                    Memory.Elses.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("23")){
                                    Memory.MayI.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("24")){
                                    Memory.Enough.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("25")){
                                    Memory.Repeats.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (documentChange.getDocument().getData().get("type").toString().equals("26")){
                                    Memory.Youthere.add(documentChange.getDocument().getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                            }

                            // Runs only after a successful read, and after the lists are filled.
                            // The Context c passed in is used later, inside the callback, to show
                            // the toast.
                            Toast.makeText(c, "Memory initialized", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Live listener on the sentence collection. Every snapshot, including the first, rebuilds all
     * thirteen lists from scratch, so after each successful event Memory reflects the collection's
     * current documents, including removals.
     */
    private static void loadASen(){
        ServerSide.db.collection("A_Sentences")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        // On a listen error the method returns before clearing anything, so the
                        // lists keep whatever they held before.
                        if (e != null) {
                            Log.w("A_Sentences listen ", e.toString());
                            return;
                        }
                        Memory.TeachingReqs.clear();
                        Memory.LearnConfirms.clear();
                        Memory.Refuse.clear();
                        Memory.Donts.clear();
                        Memory.AskToLearn.clear();
                        Memory.Approves.clear();
                        Memory.Denials.clear();
                        Memory.StartUps.clear();
                        Memory.Elses.clear();
                        Memory.MayI.clear();
                        Memory.Enough.clear();
                        Memory.Repeats.clear();
                        Memory.Youthere.clear();
                        // Walks the full document list of the snapshot.
                        for (DocumentSnapshot document : value.getDocuments()) {
                            // A document with no data or no type field throws inside this try. The
                            // catch logs the document id and moves on, so one malformed document
                            // does not stop the others from loading.
                            try {
                                // Codes map to lists the same way as in initOnce. For example, a
                                // document whose type is 24 has its id, with the name substituted,
                                // added to Memory.Enough.
                                if (document.getData().get("type").toString().equals("10")){
                                    Memory.TeachingReqs.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("13")){
                                    Memory.LearnConfirms.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("14")){
                                    Memory.Refuse.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("15")){
                                    Memory.Donts.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("16")){
                                    Memory.AskToLearn.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("17")){
                                    Memory.Approves.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("18")){
                                    Memory.Denials.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("19")){
                                    Memory.StartUps.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("20")){
                                    Memory.Elses.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("23")){
                                    Memory.MayI.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("24")){
                                    Memory.Enough.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("25")){
                                    Memory.Repeats.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }
                                else if (document.getData().get("type").toString().equals("26")){
                                    Memory.Youthere.add(document.getId().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname));
                                }

                            }
                            catch (Exception ex){
                                // Only the id of the skipped document is logged; the exception
                                // itself is not.
                                Log.w("wrong word ",""+document.getId());
                            }

                        }

                    }
                });
    }

    /**
     * Builds a reverse lookup. The sim array of each Synonyms document lists words, and each of
     * those words is mapped to the document id. For example, a document with id big and sim
     * [large, huge] adds large→big and huge→big.
     */
    private static void loadSynonyms(){
        ServerSide.db.collection("Synonyms")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w("Synonyms listen ", e.toString());
                            return;
                        }
                        // Cleared on every snapshot, so words removed from the collection also
                        // leave the map.
                        Memory.Synonyms.clear();
                        for (DocumentSnapshot document : value.getDocuments()) {
                            // Every document must hold a sim list, because nothing here catches a
                            // failure in the cast or the loop. If two documents list the same
                            // word, the document visited later overwrites the earlier mapping.
                            for (String s: (ArrayList<String>)document.getData().get("sim")){
                                Memory.Synonyms.put(s,document.getId());
                            }

                        }
                    }
                });
    }
}
