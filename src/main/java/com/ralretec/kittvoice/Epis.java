/*
 * Lists the episodes stored under tvs/<extra> beneath GlobalDetails.server in the realtime
 * database, so the "tvs" extra must be present. A single read fills vset with one field map per
 * episode, ordered by key. The local adapter Eadapt renders each map as a row with title,
 * description and thumbnail. Tapping a row opens VideoP with the episode's url, or shows a
 * coming-soon toast when the episode has none.
 */
package com.ralretec.kittvoice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Lists the episodes of the show named by the "tvs" extra; a tap plays one in VideoP.
 */
public class Epis extends AppCompatActivity {
    /**
     * One map per episode, using the fields t (title), d (description), thumb (image URL) and url
     * (video path, possibly absent).
     */
    ArrayList<HashMap<String,String>> vset = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epis);
        ListView ls = findViewById(R.id.e_list);

        // Declared inside onCreate so it can use vset and the activity directly. It is a raw
        // ArrayAdapter over vset, so the row count follows vset once it is notified.
        class Eadapt extends ArrayAdapter {
            Eadapt() {
                super(Epis.this, R.layout.custom_video, vset);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row, ignoring convertView, and starts a new Picasso
                // load for that row's thumbnail.
                View cnv = getLayoutInflater().inflate(R.layout.custom_video, null);
                final HashMap<String,String> det = vset.get(position);
                ((TextView) cnv.findViewById(R.id.title)).setText(det.get("t"));
                ((TextView) cnv.findViewById(R.id.desc)).setText(det.get("d"));
                ((TextView) cnv.findViewById(R.id.v_count)).setText("");
                // The shared custom_video layout's free badge is hidden and its count text blanked
                // here, so neither shows for episodes.
                cnv.findViewById(R.id.free).setVisibility(View.INVISIBLE);
                ImageView img = cnv.findViewById(R.id.undd);
                final ProgressBar p = cnv.findViewById(R.id.ld_img);
                // The spinner is hidden on both success and error, so it never stays on screen
                // after a load ends.
                Picasso.get().load(Uri.parse(det.get("thumb"))).into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        p.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        p.setVisibility(View.INVISIBLE);
                    }
                });
                cnv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Episodes without a url stay in the list, but tapping them only shows the
                        // toast.
                        if (det.get("url") != null)
                            startActivity(new Intent(Epis.this, VideoP.class).putExtra("path", det.get("url")));
                        else Toast.makeText(Epis.this, R.string.coming_soon, Toast.LENGTH_SHORT).show();
                    }
                });
                return cnv;
            }
        }
        final Eadapt s = new Eadapt();
        ls.setAdapter(s);
        ServerSide.fdb.child(GlobalDetails.server).child("tvs").child(getIntent().getStringExtra("tvs")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The cast assumes each child is a map of strings. The TreeMap sorts episodes
                    // by key as text, so keys "1", "10" and "2" come out in the order 1, 10, 2.
                    HashMap<String,HashMap<String,String>> vvals = (HashMap<String,HashMap<String,String>>) dataSnapshot.getValue();
                    TreeMap<String,HashMap<String,String>> mp = new TreeMap<String,HashMap<String,String>>(vvals);
                    vset.addAll(mp.values());
                    // This runs only when the node exists; otherwise the list stays empty and
                    // nothing is logged.
                    s.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("epis", databaseError.toString());
            }
        });
    }
}
