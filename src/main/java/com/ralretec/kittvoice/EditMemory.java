/*
 * Lets the signed-in user view, add and delete entries of their own memory. onCreate reads
 * U_Sentence<email> once into two parallel lists: sens holds the document ids and rows holds the
 * text shown by ad. Adding and deleting update those lists at once and send the Firestore writes
 * without waiting for them. teach and words are static, so MainActivity uses them too, passing ""
 * for the shared memory. words rewrites each word document with the sentence added or removed.
 */
package com.ralretec.kittvoice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user's own memory: sentences with their replies in U_Sentence<email> (id is the
 * converted sentence, field "rep"), each sentence also listed under "sen" of U_words<email>/<word>
 * for its words, where checkUDeep finds it. A tap on a row removes it.
 */
public class EditMemory extends AppCompatActivity {
    /**
     * sens and rows are kept index-aligned: index i in both is the same sentence. The list view
     * shows rows, so a clicked position also indexes sens.
     */
    ArrayList<String> sens = new ArrayList<>();
    ArrayList<String> rows = new ArrayList<>();
    ArrayAdapter<String> ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_memory);
        final EditText sen = findViewById(R.id.m_sen);
        final EditText rep = findViewById(R.id.m_rep);
        ListView ls = findViewById(R.id.m_list);
        ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ls.setAdapter(ad);

        ServerSide.db.collection("U_Sentence" + GlobalDetails.email).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // On a one-time get, every returned document appears as an added change, so
                    // this walks all stored sentences. A failed read leaves the list empty and
                    // only logs.
                    for (DocumentChange dc : task.getResult().getDocumentChanges()) {
                        sens.add(dc.getDocument().getId());
                        // Each row is "sentence\nreply"; if a document has no "rep" field, the
                        // text "null" is shown.
                        rows.add(dc.getDocument().getId() + "\n" + dc.getDocument().get("rep"));
                    }
                    ad.notifyDataSetChanged();
                } else Log.w("memory", "" + task.getException());
            }
        });

        findViewById(R.id.m_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed sentence goes through the same convertSen that MainActivity applies to
                // what it hears, so the stored id matches what checkSen looks up later. An input
                // that converts to empty text is rejected below.
                String s = AIActions.convertSen(sen.getText().toString());
                String r = rep.getText().toString().trim();
                if (s.isEmpty() || r.isEmpty()) {
                    Toast.makeText(EditMemory.this, R.string.write_something, Toast.LENGTH_SHORT).show();
                    return;
                }
                teach(GlobalDetails.email, s, r);
                // Teaching a sentence again overwrites its document, so its old row is removed and
                // the new one appended at the end, keeping one row per sentence.
                int i = sens.indexOf(s);
                if (i >= 0) {
                    sens.remove(i);
                    rows.remove(i);
                }
                sens.add(s);
                rows.add(s + "\n" + r);
                ad.notifyDataSetChanged();
                sen.setText("");
                rep.setText("");
                Toast.makeText(EditMemory.this, R.string.done, Toast.LENGTH_SHORT).show();
            }
        });

        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                AlertDialog.Builder build = new AlertDialog.Builder(EditMemory.this);
                build.setTitle(R.string.delete);
                build.setMessage(rows.get(pos));
                build.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both lists lose the same index so they stay aligned. The Firestore
                        // delete and the unlisting from word documents are started but not
                        // awaited.
                        String s = sens.remove(pos);
                        rows.remove(pos);
                        ad.notifyDataSetChanged();
                        ServerSide.db.collection("U_Sentence" + GlobalDetails.email).document(s).delete();
                        words(GlobalDetails.email, s, false);
                    }
                });
                build.setNegativeButton(R.string.no, null);
                build.show();
            }
        });
    }

    // Stores r as the reply of s in U_Sentence<who> and lists s under its words in U_words<who>;
    // who is the email for the user's own memory, "" for the shared one.
    static void teach(String who, String s, String r) {
        // set replaces the whole document, so any other field on it, such as the "spec" that
        // checkSen reads, is dropped.
        HashMap<String, Object> m = new HashMap<>();
        m.put("rep", r);
        ServerSide.db.collection("U_Sentence" + who).document(s).set(m);
        words(who, s, true);
    }

    // Adds the sentence to (or removes it from) the "sen" list of each of its words.
    static void words(String who, final String s, final boolean add) {
        // Splitting on runs of spaces gives one document per word; for example "how are you"
        // touches the documents how, are and you.
        for (String w : s.split(" +")) {
            final DocumentReference dr = ServerSide.db.collection("U_words" + who).document(w);
            dr.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    ArrayList<String> l = new ArrayList<>();
                    // A failed read, or a document without "sen", is treated as an empty list
                    // before the change is applied.
                    if (task.isSuccessful() && task.getResult().get("sen") != null)
                        l.addAll((List<String>) task.getResult().get("sen"));
                    // Removing before adding keeps each sentence at most once in a word's list,
                    // even when it is taught twice.
                    l.remove(s);
                    if (add) l.add(s);
                    HashMap<String, Object> m = new HashMap<>();
                    m.put("sen", l);
                    // The whole list is written back; when the removal empties it, the document
                    // stays with an empty "sen" list.
                    dr.set(m);
                }
            });
        }
    }
}
